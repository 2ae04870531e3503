package com.quicksdk.ex;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  where in the channel an error was caught.
 */
public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
