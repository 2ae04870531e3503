/*
 * Asks the server which payment channels it supports, sending the client's own supported list. The
 * server's list field is passed as a string to the completion handler on the main thread.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 查询支付渠道任务
 *
 */
class TaskQuerySupportedPayments extends AsyncTask<Void, Void, Void> {
    private int rc;
    private String message;
    /**
     * Set only on success; it stays null on every failure path.
     */
    private String list;
    private TaskCompleteHandler completeHandler;

    /**
     * 构造函数
     * @param completeHandler 完成回调
     */
    public TaskQuerySupportedPayments(TaskCompleteHandler completeHandler) {
        this.completeHandler = completeHandler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONObject reqParams = new JSONObject();
            JSONArray supportPayments = new JSONArray(SDK.getInstance().getSupportedPayments());
            reqParams.put("clientSupportedPayments", supportPayments);

            String reqPath = SDK.getServicePath("/app/query_supported_payments");
            JSONObject result = RequestHelper.doPost(reqPath, reqParams);

            this.rc = result.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc != 0) {
                this.message = result.optString("msg", "未知错误");
            } else {
                // getString throws if list is missing, so a success reply without it ends as
                // ERROR_BAD_RESPONSE with list still null.
                this.list = result.getString("list");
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
        // The handler gets list only when rc is 0; on failure it should read message instead.
        this.completeHandler.onComplete(this.rc, this.message, this.list);
    }
}
