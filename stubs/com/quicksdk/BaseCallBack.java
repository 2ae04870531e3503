package com.quicksdk;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  the callback a game hands to a channel's extra functions.
 */
public interface BaseCallBack {
}
