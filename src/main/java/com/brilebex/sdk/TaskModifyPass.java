/*
 * Changes the logged-in user's password. The old and new passwords plus user info are posted on a
 * background thread, and a successful reply carries a password value. On the main thread that
 * value replaces the saved password of the current history account, keeping its account name, and
 * then the handler is called with rc and message.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码任务
 */
class TaskModifyPass extends AsyncTask<String, Void, Void> {
    private int rc;
    private String message;
    private TaskCompleteHandler completeHandler;
    private String password;

    /**
     * 构造函数
     * @param modifyPassHandler 完成回调
     */
    public TaskModifyPass(TaskCompleteHandler modifyPassHandler) {
        this.completeHandler = modifyPassHandler;
    }

    @Override
    protected Void doInBackground(String... params) {
        String oldPass = params[0];
        String newPass = params[1];

        JSONObject postParams = new JSONObject();
        try {
            postParams.put("OldPass", oldPass);
            postParams.put("NewPass", newPass);
            RequestHelper.fillUserInfo(postParams);

            String reqPath = SDK.getServicePath("/user/modify_pass");
            JSONObject json = RequestHelper.doPost(reqPath, postParams);

            this.rc = json.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc != 0) {
                this.message = json.optString("msg", "未知错误");
            } else {
                // The stored value comes from the reply, not from newPass. A reply without it
                // throws and is reported as a bad response, so nothing is saved.
                this.password = json.getString("password");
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
            HistoryAccountInfo historyAccountInfo = SDK.getInstance().getHistoryAccountInfo();
            historyAccountInfo.save(historyAccountInfo.getAccount(), password);
        }
        this.completeHandler.onComplete(this.rc, this.message, null);
    }
}
