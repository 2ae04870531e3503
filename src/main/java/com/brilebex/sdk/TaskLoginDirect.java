/*
 * Logs in with only an account name through the direct-login service on a background thread and
 * builds a UserInfo from the reply. On the main thread it returns early if the SDK is unavailable.
 * Otherwise, a success stores the account with the password carried in the returned user record
 * and passes the user to the SDK. The optional completion handler then receives rc and message,
 * without the user object.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直接登陆
 */
class TaskLoginDirect extends AsyncTask<String, Integer, UserInfo> {
    int rc; // 错误码
    String message; // 错误消息
    private TaskCompleteHandler completeHandler; // 完成回调

    /**
     * 构造函数
     * @param completionHandler 完成回调
     */
    public TaskLoginDirect(TaskCompleteHandler completionHandler) {
        completeHandler = completionHandler;
    }

    @Override
    protected UserInfo doInBackground(String... params) {
        String username = params[0];

        try {
            JSONObject postParams = new JSONObject();
            postParams.put("account", username);

            RequestHelper.fillDeviceInfo(postParams);

            String reqPath =  SDK.getServicePath("/user/login_direct");
            JSONObject json = RequestHelper.doPost(reqPath, postParams);
            this.rc = json.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            // getJSONObject throws when userInfo is absent, which moves rc from 0 to
            // ERROR_BAD_RESPONSE in the catch below.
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

        if (this.rc == 0) {
            // No password was sent with this login, so the stored one comes from the server's user
            // record.
            SDK.getInstance().saveHistoryAccount(userInfo.getAccount(), userInfo.getPassword());
            SDK.getInstance().handleLoginSuccess(userInfo);
        }

        if (completeHandler != null) {
            completeHandler.onComplete(this.rc, this.message, null);
        }
    }
}
