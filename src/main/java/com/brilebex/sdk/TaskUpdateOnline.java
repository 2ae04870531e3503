/*
 * Reports the user as online, with user and device info, and passes the server's count of online
 * seconds to the completion handler on the main thread.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 更新在线时长任务
 *
 */
public class TaskUpdateOnline extends AsyncTask<Void, Integer, Void> {
    private int rc = 0;
    private String message;
    private int onlineSeconds;
    private TaskCompleteHandler taskCompleteHandler;

    public TaskUpdateOnline(TaskCompleteHandler taskCompleteHandler) {
        this.taskCompleteHandler = taskCompleteHandler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        JSONObject params = new JSONObject();
        try {
            RequestHelper.fillUserInfo(params);
            RequestHelper.fillDeviceInfo(params);
            String reqPath = SDK.getServicePath("/user/update_online");
            JSONObject result = RequestHelper.doPost(reqPath, params);
            this.rc = result.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc != 0) {
                this.message = result.optString("msg", "未知错误");
            } else {
                // A success reply without onlineSeconds yields 0, and every failure path also
                // leaves the field at 0.
                this.onlineSeconds = result.optInt("onlineSeconds", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.rc = BrileBex.ERROR_BAD_RESPONSE;
            this.message = "错误的返回";
        } catch (Exception e) {
            e.printStackTrace();
            this.rc = BrileBex.ERROR_NETWORK;
            this.message = "网络错误";
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The handler receives 0 seconds whenever the call failed, so rc must be checked to tell a
        // real zero from an error.
        this.taskCompleteHandler.onComplete(rc, message, onlineSeconds);
    }
}
