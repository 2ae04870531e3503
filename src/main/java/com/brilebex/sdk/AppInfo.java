/*
 * Holds what the service sends about the app: the latest version and its name, whether upgrading
 * is mandatory, an action and its URL, the page version, and flags for disabling accounts and for
 * FCM. Only package code sets them.
 */
package com.brilebex.sdk;

/**
 * 服务端下发的APP信息
 */
public class AppInfo {
    String latestVersion = "";
    String latestVersionName = "";
    boolean mandatoryUpgrade = false;
    String actionUrl = "";
    int action = 0;
    int htmlVersion = 0;
    private boolean disableAccount = false;
    private boolean enableFCM = false;

    public boolean isDisableAccount() {
        return disableAccount;
    }

    void setDisableAccount(boolean disableAccount) {
        this.disableAccount = disableAccount;
    }

    public boolean isEnableFCM() {
        return enableFCM;
    }

    void setEnableFCM(boolean enableFCM) {
        this.enableFCM = enableFCM;
    }
}
