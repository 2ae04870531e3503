/*
 * Sends a name and ID-card number pair with the current user's info to the verification service on
 * a background thread. On the main thread, when rc is 0 it marks the current user as verified,
 * then calls the completion handler with no data object.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证任务
 */
class TaskIDVerify extends AsyncTask<String, Void, Void> {
    /**
     * Starts at 0, and every path through doInBackground overwrites it from the reply or from an
     * exception.
     */
    private int rc = 0;
    private String message;
    private TaskCompleteHandler taskCompleteHandler;

    /**
     * 构造函数
     * @param taskCompleteHandler 完成回调
     */
    public TaskIDVerify(TaskCompleteHandler taskCompleteHandler) {
        this.taskCompleteHandler = taskCompleteHandler;
    }

    @Override
    protected Void doInBackground(String... params) {
        String name = params[0];
        String idNum = params[1];

        JSONObject reqParams = new JSONObject();

        try {
            reqParams.put("realName", name);
            reqParams.put("idCardNum", idNum);

            RequestHelper.fillUserInfo(reqParams);

            String reqPath = SDK.getServicePath("/user/verify_id_card");
            JSONObject result = RequestHelper.doPost(reqPath, reqParams);
            this.rc = result.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc != 0) {
                this.message = result.optString("msg", "未知错误");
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
        if (rc == 0) {
            UserInfo current = SDK.getInstance().getCurrentUser();
            // Only the local user flag changes here; nothing is fetched again from the server.
            current.setIdCardVerified();
        }
        this.taskCompleteHandler.onComplete(rc, message, null);
    }
}
