/*
 * Dialog hosting a WebView that loads SDK service pages and exposes JSInterface to their script
 * under the name lmsdk. The constructor clears the web cache when the app's html version differs
 * from the stored one, then, when needAuth is set, appends app, channel, user session and
 * character parameters to the address. Script calls into JSInterface start background tasks or UI
 * work, and each result returns through invokeJSCallback, which calls app.handleCallbackFromNative
 * in the page with the caller's callback number. Links to other hosts leave the dialog through
 * openOutside.
 */
package com.brilebex.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

class WebDialog extends Dialog {
    WebView webView;
    private Activity activity;
    private RelativeLayout layout;

    WebDialog(Activity context, String url, HashMap<String, String> queries, boolean needAuth) {
        super(context);
        activity = context;
        // The title feature has to be requested before setContentView, otherwise Dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view are looked up by name, so both resources must exist in the host app; a
        // missing name yields id 0.
        setContentView(Utils.getResourceLayout(activity, "lmsdk_web_dialog"));
        webView = (WebView) findViewById(Utils.getResourceID(activity, "lmsdk_webview"));

        // Comparing with the stored version and then saving the new one clears the cache once per
        // version change, not every time a dialog opens.
        if(SDK.getInstance().getAppInfo().htmlVersion != SDK.getInstance().getHistoryAccountInfo().getHtmlVersion()) {
            webView.clearCache(true);
            SDK.getInstance().getHistoryAccountInfo().updateHtmlVersion(SDK.getInstance().getAppInfo().htmlVersion);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge is registered before the first loadUrl so the page's script can reach it from
        // its first load.
        webView.addJavascriptInterface(jsInterface, "lmsdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openOutside(Uri.parse(url));   //false : 使用内部webview打开   true : 不用webview打开
            }

            // This request form is used from API level 24 on; both forms go through openOutside so
            // the host rule is the same on every version.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }
        });

        // With no signed-in user the openID and session parameters are simply left out.
        UserInfo userInfo = SDK.getInstance().getCurrentUser();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Without needAuth the queries map is ignored as well, and only the given address is
        // loaded.
        if (needAuth) {
            if (queries != null) {
                for (Map.Entry<String, String> item : queries.entrySet()) {
                    builder.appendQueryParameter(item.getKey(), item.getValue());
                }
            }

            // Caller queries come first, in HashMap iteration order, which is unspecified,
            // followed by appID and channelID.
            builder.appendQueryParameter("appID", String.valueOf(SDK.getInstance().getAppID()))
                    .appendQueryParameter("channelID", String.valueOf(SDK.getInstance().getChannelID()));

            if(userInfo != null) {
                // A fresh session and time are derived for every dialog, so each page load carries
                // a digest tied to its own second.
                userInfo.generateSession();
                builder.appendQueryParameter("openID", String.valueOf(userInfo.getOpenID()))
                        .appendQueryParameter("session", userInfo.getSession())
                        .appendQueryParameter("sessionTime", String.valueOf(userInfo.getSessionTime()));
            }

            CharacterInfo chara = SDK.getInstance().getCurrentCharacter();

            if(chara != null) {
                builder.appendQueryParameter("gameUID", chara.getGameUID())
                        .appendQueryParameter("serverID", chara.getServerID());
            }

        }

        url = builder.build().toString();
        webView.loadUrl(url);
    }

    // Only the SDK service's own pages stay in this web view, which holds the lmsdk bridge; any
    // other address is handed to the system.
    private boolean openOutside(Uri target) {
        // Only scheme and encoded authority (host and port) are compared with the service base, so
        // any path on the service host stays inside this web view.
        Uri service = Uri.parse(SDK.getServicePath("", false));
        if (service.getScheme().equals(target.getScheme()) && service.getEncodedAuthority().equals(target.getEncodedAuthority())) {
            return false;
        }
        // When no installed app can handle the address, the exception is reported through
        // SDK.error; true is returned either way, so the web view never loads it itself.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
        } catch (Exception e) {
            SDK.error("无法打开:" + target);
        }
        return true;
    }

    /**
     * Example: no 3, rc 0, message "ok" and data "" produce
     * javascript:app.handleCallbackFromNative(3, 0, "ok", ""), which runs in the current page.
     */
    private void invokeJSCallback(int no, int rc, String message, String data) {
        String js = String.format("javascript:app.handleCallbackFromNative(%d, %d, \"%s\", \"%s\")", no, rc,
                escapeJS(message), escapeJS(data));
        webView.loadUrl(js);
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJS(String s) {
        // Null becomes the text null, which the format wraps in quotes, so the page receives the
        // string "null" rather than a null value.
        if (s == null) {
            return "null";
        }
        // Backslashes are doubled first; doing it later would double the backslashes just added
        // before quotes and line breaks. Example: a"b becomes a\"b.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Field initialisers run before the constructor body, so this object already exists when
     * addJavascriptInterface is called.
     */
    JSInterface jsInterface = new JSInterface();
    /**
     * Page script calls these methods on a WebView background thread, not the UI thread, which is
     * why logout, pay and openFCMNotice move their work onto it through runOnUiThread.
     */
    private class JSInterface {
        @JavascriptInterface
        public void toast(String message, int duration) {
            // Any non-zero duration becomes 1, so script chooses only between Toast's short (0)
            // and long (1) lengths.
            if(duration != 0) {
                duration = 1;
            }

            if(SDK.getInstance().isDebugMode()) {
                Log.e("lmsdk", message);
            }
            Toast.makeText(activity, message, duration).show();
        }

        @JavascriptInterface
        public void closeDialog() {
            WebDialog.this.dismiss();
        }

        @JavascriptInterface
        public void login(String account, String password, final int callbackNo) {
            TaskLogin task = new TaskLogin(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute(new String[]{account, password});
        }

        @JavascriptInterface
        public void logout() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrileBex.logout();
                }
            });
        }

        @JavascriptInterface
        public void checkAccount(String account, final int callbackNo) {
            TaskCheckAccount task = new TaskCheckAccount(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute(new String[]{account});
        }

        @JavascriptInterface
        public void register(String account, String password, String verifyCode, final int callbackNo) {
            TaskRegister task = new TaskRegister(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute(new String[]{account, password, verifyCode});
        }

        @JavascriptInterface
        public void modifyPass(String oldPass, String newPass, final int callbackNo) {
            TaskModifyPass task = new TaskModifyPass(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute(new String[]{oldPass, newPass});
        }

        @JavascriptInterface
        public void resetPass(String phoneNumber, String verifyCode, String newPass, final int callbackNo) {
            TaskResetPass task = new TaskResetPass(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute(new String[]{phoneNumber, verifyCode, newPass});
        }

        @JavascriptInterface
        public void acquireVerifyCode(String phoneNumber, String template, final int callbackNo) {
            TaskAcquireVerifyCode task = new TaskAcquireVerifyCode(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute(new String[]{phoneNumber, template});
        }

        @JavascriptInterface
        public void bindPhoneNumber(String phoneNumber, String verifyCode, final int callbackNo) {
            TaskBindPhoneNumber task = new TaskBindPhoneNumber(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute(new String[]{phoneNumber, verifyCode});
        }

        @JavascriptInterface
        public void querySupportedPayments(final int callbackNo) {
            TaskQuerySupportedPayments task = new TaskQuerySupportedPayments(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    // Only this callback returns the task's data, cast to String, so that task
                    // must deliver a String or null as its result data.
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, (String) data);
                }
            });
            task.execute();
        }

        @JavascriptInterface
        public void pay(final String payType, final float amount,
                        final String productID, final String productName, final String userData,
                        final int callbackNo) {
            // 需要在UI线程中打开支付dialog。
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDK.getInstance().doPay(WebDialog.this.activity, payType, amount, productID, productName, userData,
                            new TaskCompleteHandler() {
                                @Override
                                public void onComplete(int rc, String message, Object data) {
                                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                                }
                            });
                }
            });
        }

        @JavascriptInterface
        public void checkOrder(String orderIDStr, final int callbackNo) {
            // Parsing from text keeps all 64 bits of the id, which a script number could not
            // carry; a non-numeric string throws NumberFormatException here and no callback is
            // sent.
            long orderID = Long.parseLong(orderIDStr);
            TaskCheckOrder task = new TaskCheckOrder(orderID, new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute();
        }

        /*
         * 实名认证相关接口
         */
        @JavascriptInterface
        public void doIDVerify(String realName, String idCardNum, final int callbackNo) {
            TaskIDVerify task = new TaskIDVerify(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String message, Object data) {
                    WebDialog.this.invokeJSCallback(callbackNo, rc, message, "");
                }
            });
            task.execute(new String[]{realName, idCardNum});
        }

        @JavascriptInterface
        public void openFCMNotice() {
            // Opens a second WebDialog over this one; this dialog stays open underneath.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebDialogFactory.openFCMNotice(activity);
                }
            });
        }
    }
}
