package com.quicksdk.apiadapter.lanmao;

/**
 * Holder class: the instance is built once, when getInstance() is first called.
 */
class ActivityAdapter$AdapterHolder {
    static ActivityAdapter instance;
    static {
        instance = new ActivityAdapter();
    }

    private ActivityAdapter$AdapterHolder() {
    }
}
