package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  the game's listener for exit.
 */
public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
