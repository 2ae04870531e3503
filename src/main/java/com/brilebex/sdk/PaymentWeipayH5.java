/*
 * Pays through WeChat H5. It reads wxWebUrl from params and opens the URL found in that URL's
 * redirect query parameter inside the in-app payment window, tagged with this component's name.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信H5支付
 */
class PaymentWeipayH5 extends PaymentBase {
    public PaymentWeipayH5() {
        super("weipayH5");
    }

    private boolean isWeixinPaySupport(Activity activity) {
        return true;
    }

    @Override
    public void pay(Activity activity, long orderID, JSONObject params, float amount, String productID, String productName) {
        // If wxWebUrl is missing, getString throws; the exception is only logged, no page opens
        // and no callback is made.
        try {
            String wxmweb = params.getString("wxWebUrl");

            if (isWeixinPaySupport(activity)) {
                // 在内置页面中打开redirect参数指向的地址
                Uri url = Uri.parse(wxmweb);
                // getQueryParameter returns the percent-decoded value of redirect, which becomes
                // the page address passed to openPayBootWin.
                String redirect = url.getQueryParameter("redirect");
                WebDialogFactory.openPayBootWin(componentName, activity, redirect);
            } else {
                Uri uri = Uri.parse(wxmweb);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Bundle b = new Bundle();
                b.putString("Referer", "http://api.game-sdk.example");
                intent.putExtra(Browser.EXTRA_HEADERS , b);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
