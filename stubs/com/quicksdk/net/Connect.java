package com.quicksdk.net;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  its sign-in check, which hands a channel's user to the game.
 */
public class Connect {
    private static final Connect instance = new Connect();

    public static Connect getInstance() {
        return instance;
    }

    public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
        if (notifier == null) {
            return;
        }
        if (userInfo == null || userInfo.getUID() == null || userInfo.getUID().isEmpty()) {
            notifier.onFailed("no user", "");
        } else {
            notifier.onSuccess(userInfo);
        }
    }
}
