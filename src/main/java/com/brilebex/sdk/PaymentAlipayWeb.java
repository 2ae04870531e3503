/*
 * Opens the server-provided alipayWebUrl in the in-app payment web window, tagged with this
 * component's name. If the URL is missing, the exception is only logged and nothing opens.
 */
package com.brilebex.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝H5支付
 */
class PaymentAlipayWeb extends PaymentBase {
    final static String NAME = "alipayH5";

    PaymentAlipayWeb() {
        super(NAME);
    }

    @Override
    public void pay(final Activity activity, long orderID, JSONObject params, float amount, String productID, String productName) {
        try {
            String url = params.getString("alipayWebUrl");
            WebDialogFactory.openPayBootWin(componentName, activity, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
