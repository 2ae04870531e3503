/*
 * Shows a payment page in a dialog whose WebView has JavaScript and DOM storage turned on. The
 * page's own http and https navigation stays in the WebView. A jump to any other scheme is handed
 * to the system as a view intent, so an app registered for that scheme opens it. If nothing can
 * open it, the failure is reported through SDK.error together with the pay type.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * H5支付的中间页：在WebView中打开支付页面，页面跳转到支付App的scheme时交给该App处理
 */
class WebMiddlePaymentDialog extends Dialog {
    private String payType;
    WebView webView;

    WebMiddlePaymentDialog(String payType, final Activity activity, String url) {
        super(activity);
        this.payType = payType;
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lmsdk_web_dialog);
        webView = (WebView) findViewById(R.id.lmsdk_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the page itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // 支付宝、微信等App的scheme
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    SDK.error(WebMiddlePaymentDialog.this.payType + "无法打开:" + url);
                }
                // Returns true even when the launch failed, so the WebView never tries to load a
                // scheme it cannot show.
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
