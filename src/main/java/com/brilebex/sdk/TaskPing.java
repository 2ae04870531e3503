/*
 * Reports a ping of a given type to the event service with no completion callback; rc and message
 * are only recorded on the task.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ping 上报任务
 */
class TaskPing extends AsyncTask<Integer, Integer, Void> {
    int rc; // 错误码
    String message; // 错误消息
    JSONObject pingParams;

    /**
     * User and character info are captured when the task is constructed, not when it runs. A
     * failure here is only logged, so the ping still goes out with fewer fields.
     */
    public TaskPing() {
        pingParams = new JSONObject();
        try {
            RequestHelper.fillUserInfo(pingParams);
            RequestHelper.fillCharacterInfo(pingParams, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // params[0] is the ping type.
        int pingType = params[0];

        try {
            pingParams.put("pingType", pingType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String reqPath = SDK.getServicePath("/event/ping");
            JSONObject json = RequestHelper.doPost(reqPath, pingParams);
            this.rc = json.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc != 0) {
                this.message = json.optString("msg", "未知错误");
            } else {
                this.message = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.rc = BrileBex.ERROR_NETWORK;
            this.message = "网络错误";
        }

        return null;
    }
}
