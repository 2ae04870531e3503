package com.quicksdk.apiadapter.lanmao;

/**
 * Holder class: the instance is built once, when getInstance() is first called.
 */
class ExtendAdapter$AdapterHolder {
    static ExtendAdapter instance;
    static {
        instance = new ExtendAdapter();
    }

    private ExtendAdapter$AdapterHolder() {
    }
}
