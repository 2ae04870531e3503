/*
 * Resets a password by phone number and verification code, posting them with the new password and
 * user info on a background thread. On success, the main thread saves the phone number and new
 * password as the history account, then calls the handler with rc and message.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码任务
 */
class TaskResetPass extends AsyncTask<String, Void, Void> {
    private TaskCompleteHandler completeHandler;
    private int rc;
    private String message;
    /**
     * phoneNumber and newPass are kept as fields because onPostExecute needs them after the
     * request completes.
     */
    private String phoneNumber;
    private String newPass;

    /**
     * 构造函数
     * @param completeHandler 完成回调
     */
    TaskResetPass(TaskCompleteHandler completeHandler) {
        this.completeHandler = completeHandler;
    }

    @Override
    protected Void doInBackground(String... params) {
        phoneNumber = params[0];
        String verifyCode = params[1];
        newPass = params[2];

        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("PhoneNumber", phoneNumber);
            reqParams.put("VerifyCode", verifyCode);
            reqParams.put("NewPass", newPass);
            RequestHelper.fillUserInfo(reqParams);

            String reqPath = SDK.getServicePath("/user/reset_pass");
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
            SDK.getInstance().saveHistoryAccount(phoneNumber, newPass);
        }
        this.completeHandler.onComplete(this.rc, this.message, null);
    }
}
