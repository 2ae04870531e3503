package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Alipay's PayTask, a billing service that can't be had here. It answers that nothing
 * was paid (6001, cancelled by the user) unless a test's own call to setPayForTest(true) makes it
 * pay; then it answers 9000 with a result that names the order and its amount from the order string.
 */
public class PayTask {
    private static volatile boolean payForTest = false;

    public PayTask(Activity activity) {
    }

    public static void setPayForTest(boolean pay) {
        payForTest = pay;
    }

    /**
     * Never opens a payment screen and ignores showPayLoading; Alipay's payV2 shows its cashier
     * and waits for the user to finish.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (!payForTest) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        Uri order = Uri.parse("?" + orderInfo);
        Map<String, String> response = new HashMap<String, String>();
        response.put("out_trade_no", order.getQueryParameter("out_trade_no"));
        response.put("total_amount", order.getQueryParameter("total_amount"));
        response.put("code", "10000");
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", new JSONObject(response).toString());
        return result;
    }
}
