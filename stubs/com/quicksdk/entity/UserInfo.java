package com.quicksdk.entity;

/**
 * Stand-in for the QuickSDK host, which no registry serves: the channel's user, as the game receives it.
 */
public class UserInfo {
    private String uid;
    private String userName;
    private String token;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    /**
     * No getUserName or getToken here, unlike QuickSDK's UserInfo.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
