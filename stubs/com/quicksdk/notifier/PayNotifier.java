package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  the game's listener for payment.
 */
public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String trace);
}
