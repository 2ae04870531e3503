package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  the game's listener for a switch of account, told as a login is.
 */
public interface SwitchAccountNotifier extends LoginNotifier {
}
