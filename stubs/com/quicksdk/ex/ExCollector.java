package com.quicksdk.ex;

import android.util.Log;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  it collects the errors that a channel reports.
 */
public class ExCollector {
    public static void reportError(Throwable throwable, ExNode node) {
        Log.e("quicksdk", "error at " + node, throwable);
    }
}
