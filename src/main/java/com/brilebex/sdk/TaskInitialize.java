/*
 * Performs SDK start-up by posting app, build and device details to the setup service, retrying
 * once per second until a reply with rc 0 arrives. requestInit makes a single attempt and records
 * rc and message when it fails. doInBackground loops over it. onPostExecute then either passes the
 * parsed AppInfo and the stored activity to the SDK, or reports rc and message to the event
 * handler.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化任务，完成sdk的初始化和服务器检测
 */
class TaskInitialize extends AsyncTask<Void, Integer, AppInfo> {
    /**
     * Shared between requestInit on the worker thread and onPostExecute; holds the outcome of the
     * last attempt.
     */
    int rc; // 错误码
    String message; // 错误消息
    Activity activity; // activity，用于处理初始化结果

    /**
     * 构造函数
     */
    public TaskInitialize(Activity activity) {
        this.activity = activity;
    }

    /**
     * 请求初始化，失败时返回 null
     */
    private AppInfo requestInit() {
        String reqPath = SDK.getServicePath("/app/setup");
        DeviceInfo deviceInfo = SDK.getInstance().getDeviceInfo();
        try {

            JSONObject postJson = new JSONObject();
            postJson.put("versionCodeBuild", deviceInfo.getVersionBuild());
            postJson.put("version", deviceInfo.getVersionName());
            postJson.put("packageName", deviceInfo.getPackageName());
            postJson.put("debugMode", SDK.getInstance().isDebugMode());
            postJson.put("appSignature", deviceInfo.getAppSignature());
            postJson.put("sdkVersion", "1.4.0");
            postJson.put("sdkVersionCodeBuild", 140);

            RequestHelper.fillDeviceInfo(postJson);
            JSONObject json = RequestHelper.doPost(reqPath, postJson);
            // A reply lacking rc becomes ERROR_BAD_RESPONSE, so it leads to another retry.
            this.rc = json.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc == 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.setDisableAccount(json.optBoolean("disableAccount", false));
                appInfo.latestVersion = json.optString("latestVersion");
                appInfo.latestVersionName = json.optString("latestVersionName");
                appInfo.mandatoryUpgrade = json.optBoolean("mandatoryUpgrade");
                appInfo.actionUrl = json.optString("actionUrl");
                appInfo.action = json.optInt("action");
                appInfo.htmlVersion = json.optInt("htmlVersion", 0);
                appInfo.setEnableFCM(json.optBoolean("enableFCM", false));
                return appInfo;
            } else {
                this.message = json.optString("msg", "unknown error, no message field");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            this.rc = BrileBex.ERROR_BAD_RESPONSE;
            this.message = "错误的返回";
        } catch (Exception e) {
            e.printStackTrace();
            this.rc = BrileBex.ERROR_NETWORK;
            this.message = "网络异常";
        }

        return null;
    }

    @Override
    protected AppInfo doInBackground(Void... params) {
        AppInfo result = null;
        // 一直重试，直到初始化成功
        do {
            result = requestInit();
            if (result != null) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        } while (true);

        return result;
    }

    @Override
    protected void onPostExecute(AppInfo appInfo) {
        EventHandler eventHandler = SDK.getInstance().getEventHandler();

        // Branches on rc from the last attempt rather than on whether appInfo is non-null.
        if (rc == 0) {
            SDK.getInstance().handleInitializeResult(activity, appInfo);
        } else {
            eventHandler.onError(rc, message);
        }
    }
}
