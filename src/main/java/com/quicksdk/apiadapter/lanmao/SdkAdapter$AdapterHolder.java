package com.quicksdk.apiadapter.lanmao;

/**
 * Holder class: the instance is built once, when getInstance() is first called.
 */
class SdkAdapter$AdapterHolder {
    static SdkAdapter instance;
    static {
        instance = new SdkAdapter();
    }

    private SdkAdapter$AdapterHolder() {
    }
}
