/*
 * Remembers the last logged-in account, its password, a logout flag and the page version in
 * private SharedPreferences. Fields are cached in memory and reloaded by read. save and
 * setInLogoutMode update the cache at once and write it out with apply, which does not block.
 */
package com.brilebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 历史登录账号，保存在SharedPreferences中
 */
class HistoryAccountInfo {
    private static final String PREFS_NAME = "lmsdk_history";
    private SharedPreferences prefs;
    private String account = "";
    private String password = "";
    private boolean inLogoutState = false;

    HistoryAccountInfo(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        read();
    }

    /**
     * Missing keys read as an empty account and password and no logout, which makes isAvailable
     * false.
     */
    void read() {
        this.account = prefs.getString("account", "");
        this.password = prefs.getString("password", "");
        this.inLogoutState = prefs.getBoolean("logout", false);
    }

    /**
     * 保存账号会清除登出标记
     */
    void save(String account, String password) {
        // Null is stored as empty, so isAvailable treats a saved null account as no account.
        this.account = account == null ? "" : account;
        this.password = password == null ? "" : password;
        this.inLogoutState = false;
        prefs.edit().putString("account", this.account).putString("password", this.password)
                .putBoolean("logout", false).apply();
    }

    boolean isAvailable() {
        return !account.isEmpty();
    }

    boolean isInLogoutState() {
        return inLogoutState;
    }

    /**
     * Keeps the account and password and only sets the flag, so isAvailable stays true while
     * isInLogoutState reports the logout.
     */
    void setInLogoutMode() {
        this.inLogoutState = true;
        prefs.edit().putBoolean("logout", true).apply();
    }

    String getAccount() {
        return account;
    }

    String getPassword() {
        return password;
    }

    /**
     * Read straight from the preferences rather than cached, and 0 when never stored.
     */
    int getHtmlVersion() {
        return prefs.getInt("htmlVersion", 0);
    }

    void updateHtmlVersion(int htmlVersion) {
        prefs.edit().putInt("htmlVersion", htmlVersion).apply();
    }
}
