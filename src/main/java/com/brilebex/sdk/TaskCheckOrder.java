/*
 * Asks /order/check whether the order given to the constructor has really been paid. It sends
 * orderID together with the user session fields. execute takes no arguments. The outcome goes to
 * the handler on the UI thread as rc, 0 on success, plus a message.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核实订单是否真实完成支付
 */
class TaskCheckOrder extends AsyncTask<Void, Void, Void> {
    private TaskCompleteHandler completeHandler;
    private long orderID;
    private int rc;
    private String message;

    /**
     * AsyncTask 用来核实订单是否完成支付
     */
    public TaskCheckOrder(long orderID, TaskCompleteHandler taskCompleteHandler) {
        this.orderID = orderID;
        this.completeHandler = taskCompleteHandler;
    }

    @Override
    protected Void doInBackground(Void... args) {
        JSONObject data = new JSONObject();
        try {
            // orderID is sent as a JSON number. The user fields follow only when a user is
            // currently logged in.
            data.put("orderID", orderID);
            RequestHelper.fillUserInfo(data);

            JSONObject params = RequestHelper.doPost(SDK.getServicePath("/order/check"), data);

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
        // The handler gets the same rc and message mapping as the other tasks, with an empty
        // string as data.
        completeHandler.onComplete(rc, message, "");
    }
}
