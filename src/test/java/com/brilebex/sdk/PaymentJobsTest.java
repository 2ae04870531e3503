/*
 * Orders are placed through the pay adapter and settled in the way each pay type allows. Alipay
 * goes through PayTask's static flag, and the two H5 types through a middle dialog and an order
 * check when the pay page closes. WeChat goes through WXEntryActivity's answer, and a return
 * intent or an activity result leads to an order check. service.markPaid decides what an order
 * check answers, and cpOrders ties each order to the cp ID that the notifier reports.
 */
package com.brilebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class PaymentJobsTest extends HostTestBase {
    /**
     * Each openPayPage takes the next cp ID: cp-1 for a test's first order, cp-2 for its second.
     * Tests build the expected notifier entry from the current value.
     */
    private int cpOrders = 0;

    /** Logs in, reports the role and waits until the service keeps it; answers the open ID. */
    private String loginWithRole() throws Exception {
        final String openID = registerAndLogin("13900000001", "pay-pass");
        reportRole();
        await("role on the service", new Callable<Boolean>() {
            public Boolean call() {
                return service.character(Integer.parseInt(openID)) != null;
            }
        });
        return openID;
    }

    private WebDialog openPayPage() {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-" + (++cpOrders));
        order.setGoodsID("gem60");
        order.setGoodsName("60 Gems");
        order.setAmount(6.0);
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setGameRoleID("r1");
        factory.adtPay().pay(activity, "", "token", order, role);
        return latestWebDialog();
    }

    /** Plays the pay page: picks a pay type and answers the order ID that it was given. */
    private long payWith(WebDialog payPage, String payType) throws Exception {
        bridgeOn(payPage, "pay", payType, 6.0f, "gem60", "60 Gems", "cp", 7);
        String[] answer = pageCallback(payPage, 7);
        assertEquals(payType + " " + answer[1], "1", answer[0]);
        return Long.parseLong(answer[1]);
    }

    @Test
    public void roleIsReportedAndPayNeedsIt() throws Exception {
        String openID = registerAndLogin("13900000002", "pay-pass");
        // The entry is read at once without awaiting, so this refusal must be reported within the
        // pay call itself.
        factory.adtPay().pay(activity, "", "token", new OrderInfo(), new GameRoleInfo());
        assertTrue(calls.toString(), calls.get(calls.size() - 1).contains("rc=100"));

        reportRole();
        await("role on the service", new Callable<Boolean>() {
            public Boolean call() {
                return service.character(Integer.parseInt(openID)) != null;
            }
        });
        assertEquals("Hero", service.character(Integer.parseInt(openID)).getString("gameNickname"));
        assertEquals(7, service.character(Integer.parseInt(openID)).getInt("gameLevel"));
    }

    @Test
    public void alipayPaidOrLeftUnpaid() throws Exception {
        loginWithRole();
        WebDialog payPage = openPayPage();
        // The service answers the payments that are in both the app's list and the client's list,
        // and the page receives them in the last URL.
        bridge("querySupportedPayments", 1);
        assertEquals(0, awaitPageCallback(payPage, 1));
        assertTrue(shadowOf(payPage.webView).getLastLoadedUrl().contains("weipayH5"));

        // With PayTask's flag off, payV2 answers a cancel, so the order ends as pay.cancel cp-1
        // and the pay page closes.
        payWith(payPage, "alipay");
        awaitCall("pay.cancel cp-1");
        assertTrue(!payPage.isShowing());

        // Now payV2 answers success with the order's out_trade_no and total_amount, which the
        // service's Alipay sync matches against the stored order before marking it paid.
        PayTask.setPayForTest(true);
        payWith(openPayPage(), "alipay");
        awaitCall("pay.success cp-2");
    }

    @Test
    public void h5PaymentsAreCheckedWhenThePayPageCloses() throws Exception {
        loginWithRole();
        // Four rounds, cp-1 to cp-4: each H5 type first unpaid, then paid.
        for (String payType : new String[]{"alipayH5", "weipayH5"}) {
            for (boolean paid : new boolean[]{false, true}) {
                WebDialog payPage = openPayPage();
                long orderID = payWith(payPage, payType);
                WebMiddlePaymentDialog middle = (WebMiddlePaymentDialog) ShadowDialog.getLatestDialog();
                assertTrue(shadowOf(middle.webView).getLastLoadedUrl().contains("/pay/"));
                // the page hands an app's own scheme to that app, and keeps http(s) for itself
                WebViewClient client = shadowOf(middle.webView).getWebViewClient();
                assertFalse(client.shouldOverrideUrlLoading(middle.webView, "https://pay.example/next"));
                assertTrue(client.shouldOverrideUrlLoading(middle.webView, "weixin://wap/pay?prepay=1"));
                assertEquals("weixin://wap/pay?prepay=1", shadowOf(activity).getNextStartedActivity().getDataString());
                middle.dismiss();
                // The payment is recorded before the pay page closes, because closing the page is
                // what leads to the order check.
                if (paid) {
                    service.markPaid(orderID);
                }
                bridgeOn(payPage, "closeDialog");
                // A failure names the order ID; a success names the cp ID of the order just made.
                awaitCall(paid ? "pay.success cp-" + cpOrders : "pay.failed 订单支付失败, 订单号=" + orderID);
            }
        }
    }

    @Test
    public void weChatAnswerSettlesTheOrder() throws Exception {
        loginWithRole();
        // Every order is marked paid first, yet only ERR_OK ends in pay.success; the cancel and
        // error answers still end in cancel and failure.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
        String[] outcomes = {"pay.success cp-", "pay.cancel cp-", "pay.failed 订单支付失败, 订单号="};
        for (int i = 0; i < codes.length; i++) {
            long orderID = payWith(openPayPage(), "weipay");
            service.markPaid(orderID);
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
            awaitCall(outcomes[i] + (i == 2 ? String.valueOf(orderID) : String.valueOf(cpOrders)));
        }
    }

    @Test
    public void paymentReturnChecksTheOpenOrder() throws Exception {
        loginWithRole();
        long orderID = payWith(openPayPage(), "weipay");
        // Two return intents arrive for one open order. The assertion below requires the failure
        // to be reported once and to be the last call recorded, so only one intent may lead to a
        // report.
        BrileBex.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("brilebex-12-4://paid")));
        BrileBex.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("brilebex-12-3://paid")));
        awaitCall("pay.failed 订单支付失败, 订单号=" + orderID);
        assertEquals(1, calls.size() - calls.indexOf("pay.failed 订单支付失败, 订单号=" + orderID));

        orderID = payWith(openPayPage(), "weipay");
        service.markPaid(orderID);
        // An activity result with SDK.REQUEST_CODE_PAYMENT, result code 0 and no data also leads
        // to an order check, which now finds the order paid.
        factory.adtActivity().onActivityResult(activity, SDK.REQUEST_CODE_PAYMENT, 0, null);
        awaitCall("pay.success cp-2");
    }
}
