/*
 * Posts the current user, character and device info to the character-report service. There is no
 * callback, so rc and message stay on the task.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 角色上报任务
 */
class TaskReportCharacter extends AsyncTask<Void, Integer, Void> {
    int rc; // 错误码
    String message; // 错误消息

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONObject reqParams = new JSONObject();
            RequestHelper.fillUserInfo(reqParams);
            RequestHelper.fillCharacterInfo(reqParams, true);
            RequestHelper.fillDeviceInfo(reqParams);

            String reqPath = SDK.getServicePath("/user/report_character");
            JSONObject json = RequestHelper.doPost(reqPath, reqParams);

            this.rc = json.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc != 0) {
                this.message = json.optString("msg", "未知错误");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.rc = BrileBex.ERROR_NETWORK;
            this.message = "网络错误";
        }

        return null;
    }
}
