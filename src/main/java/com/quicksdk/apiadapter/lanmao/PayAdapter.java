/*
 * Starts BrileBex payments and reports their outcome to QuickSDK's pay notifier. pay stores the
 * order and the SDK order id on the singleton before handing the order to BrileBex. The success,
 * failure and cancel methods are called from SdkAdapter's event handler and read that stored
 * state, so each result is reported against the most recently started order.
 */
package com.quicksdk.apiadapter.lanmao;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.brilebex.sdk.BrileBex;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

public class PayAdapter implements IPayAdapter {
    /**
     * Copied from ActivityAdapter.logTag at the moment this singleton is built.
     */
    private String logTag = ActivityAdapter.logTag;

    /**
     * Holds the last order passed to pay and is read by every result report. It stays set until
     * the next pay replaces it.
     */
    private OrderInfo orderInfo;
    private String sdkOrderId;
    private static class AdapterHolder {
        static PayAdapter instance = new PayAdapter();

        private AdapterHolder() {
        }
    }

    public static PayAdapter getInstance() {
        return AdapterHolder.instance;
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

    }

    @Override
    public String getPayParams() {
        return null;
    }

    @Override
    public void pay(Activity activity, String sdkOrderId, String accessToken, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(logTag, "pay");
        if (orderInfo == null) {
            Log.e(logTag, "pay orderInfo is null error, return");
            payFailed("没有订单信息");
            return;
        }
        // Stored before BrileBex.pay so that getOrderId and the result callbacks see this order.
        this.sdkOrderId = sdkOrderId;
        this.orderInfo = orderInfo;
        try {
            BrileBex.toggleFloatBall(true);

            CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
            // The amount is cast to float. The id passed on comes from getOrderId, so the SDK
            // order id is used in preference to the game's own order id.
            BrileBex.pay(activity,(float)orderInfo.getAmount(),orderInfo.getGoodsID(),orderInfo.getGoodsName(),getOrderId());
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.PAY);
            payFailed(e);
        }
    }

    public String getOrderId() {
        // Uses the SDK order id when it is non-empty. For null or an empty string it falls back to
        // the game's order id, so a null sdkOrderId with cpOrderID A1 gives A1.
        return TextUtils.isEmpty(sdkOrderId) ? orderInfo.getCpOrderID() : sdkOrderId;
    }

    public String getGoodsDes() {
        // The conditional mixes a String and an int, so the prefix is either nothing or the count.
        // Count 1 with name Gems gives Gems, and count 3 gives 3Gems.
        return (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
    }

    public String getCallbackURL() {
        // Joins the fixed callback base, the channel type and the product code with slashes, so
        // channel type 12 and product code abc produce a URL ending in /callback/12/abc.
        StringBuilder buffer = new StringBuilder();
        buffer.append("http://callback.sdk.quicksdk.net/callback/" + AppConfig.getInstance().getChannelType());
        buffer.append("/");

        buffer.append(AppConfig.getInstance().getProductCode());
        return buffer.toString();
    }

    public void paySuccessed() {
        Log.d(logTag, "pay success");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // sdkOrderId and orderInfo come from the latest pay call, not from the order id that
            // BrileBex reports.
            QuickSDK.getInstance().getPayNotifier().onSuccess(sdkOrderId, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        }
    }

    public void payFailed(Throwable throwable) {
        Log.e(logTag, "pay failed");
        // Logs the full stack trace before notifying, and the notifier receives only the
        // throwable's message.
        SdkAdapter.printThrowableInfo(throwable);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), throwable.getMessage(), "");
        }
    }

    public void payFailed(String message) {
        Log.e(logTag, "pay failed: " + message);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // pay() reports a missing order through here before any order is stored
            String cpOrderId = orderInfo == null ? "" : orderInfo.getCpOrderID();
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderId, message == null ? "" : message, "");
        }
    }

    public void payCanceled() {
        Log.d(logTag, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
        }
    }
}
