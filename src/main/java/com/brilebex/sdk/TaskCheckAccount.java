/*
 * Asks /user/check_account about the single account name passed to execute. Unlike the other
 * tasks, it adds no user session fields. rc and message are passed to the handler on the UI
 * thread.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询某个帐号是否被注册
 */
class TaskCheckAccount extends AsyncTask<String, Void, Void> {
    private TaskCompleteHandler completeHandler;
    private int rc;
    private String message;

    /**
     * AsyncTask 用来查询某个帐号是否被注册
     */
    public TaskCheckAccount(TaskCompleteHandler taskCompleteHandler) {
        this.completeHandler = taskCompleteHandler;
    }

    @Override
    protected Void doInBackground(String... args) {
        String account = args[0];
        try {
            JSONObject data = new JSONObject();
            data.put("account", account);
            JSONObject params = RequestHelper.doPost(SDK.getServicePath("/user/check_account"), data);

            // The task does not interpret rc. The handler receives the server's value as it is,
            // with msg taken only when rc is nonzero, or ERROR_BAD_RESPONSE when rc is absent.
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
        // data is always an empty string; callers decide from rc alone.
        completeHandler.onComplete(rc, message, "");
    }
}
