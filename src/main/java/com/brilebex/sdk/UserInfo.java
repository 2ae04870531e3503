/*
 * Holds the signed-in user's credentials and flags as parsed by fromJson, and derives a
 * short-lived session digest from the openID, token and current time in seconds. generateSession
 * must run before getSession or getSessionTime return anything but null and 0; WebDialog calls it
 * each time it builds an authenticated address.
 */
package com.brilebex.sdk;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String account;
    private int openID;
    private String token;
    private String password;
    private long timestamp;
    private String signature;
    private boolean bindPhone;

    private long sessionTime = 0;
    private String session;

    private boolean idCardVerified = false;
    private int onlineSeconds = 0;

    public UserInfo() {
    }

    /*
     * Public APIs
     */

    public int getOpenID() {
        return openID;
    }

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public int getOnlineSeconds() {
        return onlineSeconds;
    }

    public void setOnlineSeconds(int seconds) {
        this.onlineSeconds = seconds;
    }

    public boolean isIdCardVerified() {
        return idCardVerified;
    }

    public void setIdCardVerified() {
        this.idCardVerified = true;
    }

    /*
     * Package APIs
     */

    String getAccount() {
        return account;
    }

    String getPassword() {
        return this.password;
    }

    /**
     * Every key is read with a strict get method, so a missing or mistyped key throws
     * JSONException partway through, and fields assigned before that key keep their new values.
     */
    void fromJson(JSONObject j) throws JSONException {
        this.account = j.getString("account");

        this.password = j.getString("password");
        this.openID = j.getInt("openID");
        this.token = j.getString("token");
        this.timestamp = j.getLong("timestamp");
        this.signature = j.getString("signature");
        this.bindPhone = j.getBoolean("bindPhone");
        this.idCardVerified = j.getBoolean("idCardVerified");
        this.onlineSeconds = j.getInt("onlineSeconds");
    }

    String getSession() {
        return session;
    }

    long getSessionTime() {
        return sessionTime;
    }

    void generateSession() {
        this.sessionTime = (new Date()).getTime()/1000;
        // Example: openID 42, token "abc" and sessionTime 1700000000 join as "42abc1700000000"
        // before hashing; a null token is appended as the text "null".
        String s = this.getOpenID() + this.getToken() + this.sessionTime;
        this.session = Utils.sha1hex(s);
    }

}
