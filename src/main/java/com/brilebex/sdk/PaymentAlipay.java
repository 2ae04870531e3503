/*
 * Pays through the Alipay app SDK on an AsyncTask. pay() takes the order string built by the
 * server from params, and TaskAlipay calls PayTask.payV2 in the background. On status 9000 the raw
 * result is posted to /notify/alipay/sync, and the server's rc decides whether the payment
 * succeeded; other statuses are mapped to rc codes. onPostExecute runs on the UI thread and routes
 * rc to the SDK's handleClientPay* methods, and AsyncTask makes the fields written in the
 * background visible there.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付
 */
class PaymentAlipay extends PaymentBase {
    PaymentAlipay() {
        super("alipay");
    }

    @Override
    public void pay(Activity activity, long orderID, JSONObject params, float amount, String productID, String productName) {
        // If params has no orderStr, the method logs and returns, so no payment starts and no
        // callback is ever made.
        String orderStr = "";
        try {
            orderStr = params.getString("orderStr");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // A new task is created for every payment, because an AsyncTask instance can only be
        // executed once.
        TaskAlipay task = new TaskAlipay(activity, orderID);
        task.execute(orderStr);
    }

    private class TaskAlipay extends AsyncTask<String, Void, Void> {
        Activity activity;
        private long orderID;
        /**
         * Outcome code: 0 after a confirmed sync; the Alipay status number for 8000, 4000, 6001
         * and 6002; 5000 for any other status; or an ERROR_* value when the sync request fails.
         */
        private int rc;
        private String message = "";

        TaskAlipay(Activity activity, long orderID) {
            this.activity = activity;
            this.orderID = orderID;
        }

        @Override
        protected Void doInBackground(String... args) {
            String orderInfo = args[0];

            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the Alipay flow ends, which is why it is called inside
            // doInBackground rather than on the UI thread.
            Map<String, String> result = alipay.payV2(orderInfo, true);

            String resultStatus = result.get("resultStatus");
            if (resultStatus.equals("9000")) {
                // 成功，将结果同步给服务端确认
                String resultRaw = result.get("result");
                String url = SDK.getServicePath("/notify/alipay/sync", false);
                JSONObject data = new JSONObject();
                try {
                    data.put("result", resultRaw);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // JSONException is caught before the general Exception. Parse failures from doPost
                // therefore become ERROR_BAD_RESPONSE, and connection or I/O failures become
                // ERROR_NETWORK.
                try {
                    JSONObject reply = RequestHelper.doPost(url, data);
                    // A reply without rc counts as ERROR_BAD_RESPONSE, and only rc 0 counts as
                    // success. Example: {"rc":3,"msg":"x"} leaves rc 3 and message x, which is
                    // later reported through handleClientPayError.
                    rc = reply.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
                    if (rc != 0) {
                        message = reply.optString("msg", "未知错误");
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
            } else if (resultStatus.equals("8000")) {
                // 支付处理中
                rc = 8000;
                message = "处理支付中，请等待";
            } else if (resultStatus.equals("4000")) {
                rc = 4000;
            } else if (resultStatus.equals("6001")) {
                // 用户取消
                rc = 6001;
            } else if (resultStatus.equals("6002")) {
                rc = 6002;
                message = "支付宝网络错误";
            } else {
                // other
                rc = 5000;
            }

            // The whole Alipay result map goes to the debug log for every status, not only on
            // success.
            JSONObject alipayInfo = new JSONObject(result);
            SDK.debug("alipay:" + alipayInfo.toString());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If the paying activity is finishing, no callback is delivered at all; the outcome
            // only appears as a warning in the log.
            if (activity.isFinishing()) {
                Log.w("lmsdk", "调起支付的activity已被回收，因此无法触发回调");
                return;
            }

            EventHandler handler = SDK.getInstance().getEventHandler();
            // Nothing is delivered when no EventHandler is set. 6001 becomes cancel, 8000 becomes
            // a server check, and every other nonzero rc (including 4000, 6002 and 5000) becomes
            // an error carrying rc and message.
            if (handler != null) {
                if (rc == 0) {
                    SDK.getInstance().handleClientPaySuccess();
                } else if (rc == 6001) {
                    SDK.getInstance().handleClientPayCancel();
                } else if (rc == 8000) {
                    SDK.getInstance().handleClientPayCheck();
                } else {
                    SDK.getInstance().handleClientPayError(rc, message);
                }
            }
        }
    }
}
