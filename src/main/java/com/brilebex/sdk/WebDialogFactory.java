/*
 * Builds and shows the SDK's WebDialog screens, each pointing at a service page with its own query
 * parameters. Every call sets needAuth, so each page also receives the app, channel, session and
 * character parameters that WebDialog appends. Dialogs a caller may need to dismiss later are
 * returned; the login and payment-boot helpers return nothing.
 */
package com.brilebex.sdk;

import android.app.Activity;

import java.util.HashMap;

class WebDialogFactory {
    static void openLoginDialog(Activity activity, boolean cancelable) {
        HashMap<String, String> queries = new HashMap<String, String>();
        HistoryAccountInfo historyAccountInfo = SDK.getInstance().getHistoryAccountInfo();
        // A remembered account is prefilled on the login page only when it is available and is not
        // a guest account, recognised by its guest_ prefix.
        if (historyAccountInfo.isAvailable() && !historyAccountInfo.getAccount().startsWith("guest_")) {
            queries.put("historyAccount", historyAccountInfo.getAccount());
            queries.put("historyPassword", historyAccountInfo.getPassword());
        }

        String url = SDK.getServicePath("/static/login.html", false);
        WebDialog dialog = new WebDialog(activity, url, queries, true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    static WebDialog openPayDialog(Activity activity, float amount, String productID, String productName, String userData) {
        HashMap<String, String> queries = new HashMap<String, String>();
        // A float amount of 6 is sent as "6.0" through String.valueOf.
        queries.put("amount", String.valueOf(amount));
        queries.put("productID", productID);
        queries.put("productName", productName);
        queries.put("userdata", userData);

        String url = SDK.getServicePath("/static/pay.html", false);
        WebDialog dialog = new WebDialog(activity, url, queries, true);
        dialog.show();

        return dialog;
    }

    static WebDialog openUserCenter(Activity activity) {
        HashMap<String, String> queries = new HashMap<String, String>();
        // Uses the one-argument getServicePath, unlike the other pages here.
        String url = SDK.getServicePath("/uc");
        WebDialog dialog = new WebDialog(activity, url, queries, true);
        dialog.show();

        return dialog;
    }

    static void openPayBootWin(String type, Activity activity, String url) {
        WebMiddlePaymentDialog dialog = new WebMiddlePaymentDialog(type, activity, url );
        dialog.show();
    }

    static WebDialog openIDVerifyDialog(Activity activity, boolean cancelable, int onlineSeconds) {
        HashMap<String, String> queries = new HashMap<String, String>();

        // The flags are written into the address itself rather than the queries map, so they
        // precede the appended auth parameters; cancelable only governs the back key, since
        // touching outside never closes this dialog.
        String url = SDK.getServicePath("/static/id_verify.html?cancelable=" + cancelable + "&onlineSeconds=" + onlineSeconds, false);
        WebDialog dialog = new WebDialog(activity, url, queries, true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    static WebDialog openFCMNotice(Activity activity) {
        HashMap<String, String> queries = new HashMap<String, String>();

        String url = SDK.getServicePath("/static/fcm_notice.html", false);
        WebDialog dialog = new WebDialog(activity, url, queries, true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }
}
