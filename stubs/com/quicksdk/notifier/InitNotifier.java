package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  the game's listener for init.
 */
public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
