/*
 * Registers an account with a password and verification code on a background thread and parses the
 * returned user record. On the main thread, a success is first passed to the SDK. The completion
 * handler then always receives rc, message and the user, which is null on any failure.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 注册任务
 *
 */
class TaskRegister extends AsyncTask<String, Integer, UserInfo> {
    int rc; // 错误码
    String message; // 错误消息
    TaskCompleteHandler completeHandler; // 完成回调

    /**
     * 构造函数
     * @param completionHandler 完成回调
     */
    public TaskRegister(TaskCompleteHandler completionHandler) {
        this.completeHandler = completionHandler;
    }

    @Override
    protected UserInfo doInBackground(String... params) {
        // Exactly three string params are required: account, password and verification code, in
        // that order. Any other count fails with rc 999 without contacting the server.
        if (params.length != 3) {
            this.rc = 999;  // 注册参数错误
            this.message = "错误的参数数量";
            return null;
        }

        String account = params[0];
        String password = params[1];
        String verifyCode = params[2];

        JSONObject reqParams = new JSONObject();

        try {
            reqParams.put("account", account);
            reqParams.put("password", password);
            reqParams.put("verifyCode", verifyCode);
            RequestHelper.fillDeviceInfo(reqParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String reqPath = SDK.getServicePath("/user/register");
            JSONObject result = RequestHelper.doPost(reqPath, reqParams);
            this.rc = result.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            // Returns a user only when rc is 0 and the reply holds a userInfo object. A missing
            // object turns rc into ERROR_BAD_RESPONSE.
            if (this.rc == 0) {
                UserInfo user = new UserInfo();
                JSONObject json = result.getJSONObject("userInfo");
                user.fromJson(json);
                return user;
            } else {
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
    protected void onPostExecute(UserInfo userInfo) {
        super.onPostExecute(userInfo);

        if (this.rc == 0) {
            SDK.getInstance().handleRegisterSuccess(userInfo);
        }

        this.completeHandler.onComplete(this.rc, this.message, userInfo);
    }
}
