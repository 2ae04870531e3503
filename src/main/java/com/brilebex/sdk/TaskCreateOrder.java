/*
 * Builds an order-creation request on a background thread, posts it to the order service and hands
 * the outcome to a completion handler on the main thread. The constructor only stores the order
 * fields. doInBackground merges device, user and character info with those fields, the client's
 * supported payment list and the app signature, then turns the reply into rc, message and, on
 * success, an OrderInfo. onPostExecute always calls the handler with these three values, so rc
 * decides whether message or orderInfo is the one to read.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单任务
 */
class TaskCreateOrder extends AsyncTask<Void, Integer, Void> {
    private String payType;
    private float amount;
    private String productID;
    private String productName;
    private String userData;
    private String message;
    /**
     * Zero means the server accepted the order. Any other value is either the server's own code or
     * one of the local ERROR_BAD_RESPONSE or ERROR_NETWORK codes set in doInBackground.
     */
    private int rc;
    private TaskCompleteHandler taskCompleteHandler;
    private OrderInfo orderInfo;
    /**
     * Holds the server-assigned order id, the pay type as returned in the reply rather than the
     * requested one, and the parameters needed to start that payment.
     */
    class OrderInfo {
        public long orderID;
        public String payType;
        public JSONObject payParams;
    }

    /**
     * 构造函数
     * @param payType 支付类型
     * @param amount 支付金额
     * @param productID 产品 ID
     * @param productName
     *           产品名称，
     *           注意：游戏提供内购币（元宝）作为产品，这个时候请填真实购买的产品名称，而不是内购币的名称
     *           例如：包月卡，月卡，月卡 + 8888 元宝，原价值 15000 元宝等等
     * @param userData
     *           自定义数据
     *           这个字段不会修改，支付完成后，会通过支付回调的接口原样返回，游戏用此字段来区分这个支付到底是属于什么产品。例如可能需要区分月卡和星卡。
     * @param completeHandler 完成通知回调
     */
    public TaskCreateOrder(String payType, float amount, String productID, String productName, String userData, TaskCompleteHandler completeHandler) {
        this.payType = payType;
        this.amount = amount;
        this.productID = productID;
        this.productName = productName;
        this.userData = userData;
        taskCompleteHandler = completeHandler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject reqParams = new JSONObject();
        try {
            RequestHelper.fillDeviceInfo(reqParams);
            RequestHelper.fillUserInfo(reqParams);
            RequestHelper.fillCharacterInfo(reqParams, false);

            reqParams.put("os", "android");
            reqParams.put("payType", payType);
            reqParams.put("amount", amount);
            reqParams.put("productID", productID);
            reqParams.put("productName", productName);
            reqParams.put("userData", userData);
            JSONArray payments = new JSONArray(SDK.getInstance().getSupportedPayments());
            reqParams.put("supportPayments", payments);
            reqParams.put("appSignature", SDK.getInstance().getDeviceInfo().getAppSignature());

            String reqURL = SDK.getServicePath("/order/create");
            JSONObject result = RequestHelper.doPost(reqURL, reqParams);

            // A reply without an rc field counts as a bad response, not as success.
            this.rc = result.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);

            if (this.rc != 0) {
                this.message = result.optString("msg", "未知错误");
            } else {
                // orderInfo is assigned before its fields are read. If any of the three getters
                // throws, the handler receives a partly filled object together with a non-zero rc,
                // so callers check rc first.
                orderInfo = new OrderInfo();
                orderInfo.orderID = result.getLong("orderID");
                orderInfo.payType = result.getString("payType");
                orderInfo.payParams = result.getJSONObject("payParams");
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

        this.taskCompleteHandler.onComplete(rc, message, orderInfo);
    }
}
