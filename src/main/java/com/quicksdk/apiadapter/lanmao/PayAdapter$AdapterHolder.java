package com.quicksdk.apiadapter.lanmao;

/**
 * Holder class: the instance is built once, when getInstance() is first called.
 */
class PayAdapter$AdapterHolder {
    static PayAdapter instance;
    static {
        instance = new PayAdapter();
    }

    private PayAdapter$AdapterHolder() {
    }
}
