/*
 * Logs in with an account and password on a background thread and parses the returned user JSON
 * into a UserInfo. On the main thread, a successful login saves the account with the typed
 * password as the history account and hands the user to the SDK. The optional completion handler
 * then gets rc and message. If the SDK is no longer available when the task finishes, nothing is
 * saved and no handler is called.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录任务
 */
class TaskLogin extends AsyncTask<String, Integer, UserInfo> {
    int rc; // 错误码
    String message; // 错误消息
    /**
     * Kept from params[1] so that onPostExecute can store it with the account after success.
     */
    String password; // 密码
    private TaskCompleteHandler completeHandler; // 完成回调

    /**
     * 构造函数
     * @param completionHandler 完成回调
     */
    TaskLogin(TaskCompleteHandler completionHandler) {
        completeHandler = completionHandler;
    }

    @Override
    protected UserInfo doInBackground(String... params) {
        String username = params[0];
        password = params[1];

        try {
            JSONObject postParams = new JSONObject();
            postParams.put("account", username);
            postParams.put("password", password);

            RequestHelper.fillDeviceInfo(postParams);

            String reqPath =  SDK.getServicePath("/user/login");
            JSONObject json = RequestHelper.doPost(reqPath, postParams);
            this.rc = json.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc == 0) {
                UserInfo user = new UserInfo();
                JSONObject userJson = json.getJSONObject("userInfo");
                user.fromJson(userJson);
                return user;
            } else {
                this.message = json.optString("msg", "未知错误");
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

        if (!SDK.getInstance().isAvailable()) {
            Log.e("sdk", "callback when lcatsdk is not availabie");
            return;
        }

        // userInfo is non-null here because doInBackground returns a user exactly when rc is 0 and
        // no exception followed.
        if (this.rc == 0) {
            SDK.getInstance().saveHistoryAccount(userInfo.getAccount(), this.password);
            SDK.getInstance().handleLoginSuccess(userInfo);
        }

        if (completeHandler != null) {
            completeHandler.onComplete(this.rc, this.message, null);
        }
    }
}
