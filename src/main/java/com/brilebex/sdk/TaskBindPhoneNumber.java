/*
 * Binds a phone number to the current user through /user/bind_phone. doInBackground takes the
 * phone number and then the verification code, adds the user session fields and posts them.
 * onPostExecute gives rc and message to the completion handler on the UI thread.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号
 */
class TaskBindPhoneNumber extends AsyncTask<String, Void, Void> {
    private TaskCompleteHandler completeHandler;
    private int rc;
    private String message;

    /**
     * AsyncTask 用来绑定手机号
     */
    public TaskBindPhoneNumber(TaskCompleteHandler taskCompleteHandler) {
        this.completeHandler = taskCompleteHandler;
    }

    @Override
    protected Void doInBackground(String... args) {
        String phoneNumber = args[0];
        String verifyCode = args[1];
        JSONObject data = new JSONObject();
        try {
            data.put("phoneNumber", phoneNumber);
            data.put("verifyCode", verifyCode);
            RequestHelper.fillUserInfo(data);

            JSONObject params = RequestHelper.doPost(SDK.getServicePath("/user/bind_phone"), data);

            // Example: a reply of {"rc":0} gives rc 0 with message still null. A reply of {"rc":7}
            // with no msg gives rc 7 and the default unknown-error text.
            rc = params.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (rc != 0) {
                message = params.optString("msg", "未知错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rc = BrileBex.ERROR_BAD_RESPONSE;
            message = "错误的返回";
        } catch (Exception e) {
            e.printStackTrace();
            rc = BrileBex.ERROR_NETWORK;
            message = "网络错误";
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The handler always receives an empty string as data.
        completeHandler.onComplete(rc, message, "");
    }
}
