/*
 * Runs the account flows end to end against the service held by HostTestBase, through the adapter
 * factory and the page bridge. It covers the init and upgrade prompts, register and login,
 * saved-account login, direct login, event tracking, the float ball's user center, and the
 * real-name check. Each bridge call ends with a callback number, and awaitPageCallback waits for
 * the answer with that number and returns its code. calls records what the host was told, in
 * order. Tests clear calls and ShadowDialog before a step, so later checks see only that step.
 */
package com.brilebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebViewClient;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AccountJobsTest extends HostTestBase {

    @Test
    public void initAnswersSuccess() throws Exception {
        initialize();
        assertTrue(BrileBex.getAppInfo() != null && SDK.getInstance().isAvailable());
        // No alert dialog means the default app info reports no newer version, so no upgrade
        // prompt appeared.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionShowsTheUpgradeDialog() throws Exception {
        app.latestVersion = 141;
        app.latestVersionName = "1.4.1";
        initialize();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.4.1"));
    }

    @Test
    public void mandatoryUpgradeHoldsInitBack() throws Exception {
        app.latestVersion = 141;
        app.latestVersionName = "1.4.1";
        app.mandatoryUpgrade = true;
        // Calls init directly and waits only for the dialog, because a mandatory upgrade should
        // never let init success through.
        factory.adtSdk().init(activity);
        await("upgrade dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertFalse(calls.contains("init.success"));
    }

    @Test
    public void registerOnTheLoginPageLogsIn() throws Exception {
        String openID = registerAndLogin("13800000001", "pass-1");
        assertEquals(openID, factory.adtUser().getUserInfo(activity).getUID());

        // a wrong password answers the page with the service's rc
        factory.adtUser().logout(activity);
        factory.adtUser().login(activity);
        // The page number count starts again at 1 for this page, because numbers only have to be
        // unique among the answers awaited on one page.
        WebDialog page = latestWebDialog();
        // a link away from the service's pages leaves the web view that holds the bridge
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page.webView, SDK.getServicePath("/static/pay.html", false)));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://outside.example/x"));
        assertEquals("https://outside.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        bridge("checkAccount", "13800000001", 1);
        // An answer of 1 means the account exists; the wrong password then answers 3.
        assertEquals(1, awaitPageCallback(page, 1));
        bridge("login", "13800000001", "wrong", 2);
        assertEquals(3, awaitPageCallback(page, 2));

        // a forgotten password is reset with a code sent to the phone
        bridge("acquireVerifyCode", "13800000001", "reset", 3);
        awaitPageCallback(page, 3);
        // The code is read from the service for the number it was sent to, so the reset passes.
        // The new password then logs in with 0.
        bridge("resetPass", "13800000001", service.verifyCode("13800000001"), "reset-pass", 4);
        assertEquals(0, awaitPageCallback(page, 4));
        bridge("login", "13800000001", "reset-pass", 5);
        assertEquals(0, awaitPageCallback(page, 5));
    }

    @Test
    public void savedAccountLogsInAtOnceUntilLogout() throws Exception {
        String openID = registerAndLogin("13800000002", "pass-2");
        calls.clear();
        // Reset so that a null latest dialog afterwards proves the saved account logged in with no
        // page shown.
        ShadowDialog.reset();
        factory.adtUser().login(activity);
        awaitCall("login.success " + openID);
        assertEquals(null, ShadowDialog.getLatestDialog());

        factory.adtUser().logout(activity);
        assertTrue(calls.contains("logout.success"));
        // Logout clears the current user. The next login must then show the page, because the
        // account was left in the logout state.
        assertEquals(null, factory.adtUser().getUserInfo(activity));
        factory.adtUser().login(activity);
        await("login page", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof WebDialog;
            }
        });

        // logging in on the page saves the account again, so the next login is at once
        bridge("login", "13800000002", "pass-2", 1);
        assertEquals(0, awaitPageCallback(latestWebDialog(), 1));
        bridge("closeDialog");
        ShadowDialog.reset();
        calls.clear();
        factory.adtUser().login(activity);
        awaitCall("login.success " + openID);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountsDisabledAppLogsInDirectly() throws Exception {
        app.disableAccount = true;
        initialize();
        factory.adtUser().login(activity);
        // The second entry is the login answer, after init's. With accounts disabled, the normal
        // login answers rc=500, and loginDirect is the way in.
        assertTrue(calls.toString(), calls.get(1).contains("rc=500"));

        BrileBex.loginDirect(activity, "device-123");
        await("direct login", new Callable<Boolean>() {
            public Boolean call() {
                return SDK.getInstance().getCurrentUser() != null;
            }
        });
        awaitCall("login.success " + SDK.getInstance().getCurrentUser().getOpenID());
    }

    @Test
    public void trackEventReachesTheService() throws Exception {
        initialize();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("level", 3);
        BrileBex.trackEvent("level_up", params);
        BrileBex.trackEvent("tutorial_done");
        await("two events", new Callable<Boolean>() {
            public Boolean call() {
                return service.events().size() == 2;
            }
        });
        List<JSONObject> events = service.events();
        // The two events may reach the service in either order, so the one named level_up is found
        // by name before its params are checked.
        JSONObject withParams = events.get(0).getString("eventName").equals("level_up") ? events.get(0) : events.get(1);
        assertEquals(3, withParams.getJSONObject("eventParams").getInt("level"));
    }

    @Test
    public void floatBallOpensUserCenterWhereModifyPassWorks() throws Exception {
        registerAndLogin("13800000003", "old-pass");
        final View ball = activity.findViewById(R.id.imageView2);
        assertTrue(ball.isShown());
        BrileBex.toggleFloatBall(false);
        // Toggling changes visibility only. The same view object is checked again after it is
        // shown.
        assertFalse(ball.isShown());
        BrileBex.toggleFloatBall(true);
        assertTrue(ball.isShown() && ball.performClick());
        WebDialog center = latestWebDialog();
        assertTrue(shadowOf(center.webView).getLastLoadedUrl().contains("/v1/uc?"));
        // The ball hides while the user center is open.
        assertFalse(ball.isShown());
        bridge("modifyPass", "old-pass", "new-pass", 1);
        assertEquals(0, awaitPageCallback(center, 1));
        bridge("acquireVerifyCode", "13800000013", "bind", 2);
        awaitPageCallback(center, 2);
        // Binds a second number with a code sent to that number. The later login with this number
        // and the new password proves that both the bind and the password change took effect.
        bridge("bindPhoneNumber", "13800000013", service.verifyCode("13800000013"), 3);
        assertEquals(0, awaitPageCallback(center, 3));
        bridge("logout");
        awaitCall("logout.success");
        bridge("closeDialog");

        factory.adtUser().login(activity);
        WebDialog page = latestWebDialog();
        // After logout, login opens a new page rather than reusing the user center dialog.
        assertNotSame(center, page);
        bridge("login", "13800000013", "new-pass", 1);
        assertEquals(0, awaitPageCallback(page, 1));

        // a game that sets no handler of its own gets the ball back after logging out and in again
        BrileBex.setEventHandler(null);
        BrileBex.logout();
        assertFalse(ball.isShown());
        BrileBex.login(activity);
        bridge("login", "13800000013", "new-pass", 1);
        await("the ball", new Callable<Boolean>() {
            public Boolean call() {
                return ball.isShown();
            }
        });
    }

    @Test
    public void realNameCheckCompletesTheLogin() throws Exception {
        app.enableFCM = true;
        initialize();
        factory.adtUser().login(activity);
        WebDialog page = latestWebDialog();
        bridge("acquireVerifyCode", "13800000004", "register", 1);
        awaitPageCallback(page, 1);
        bridge("register", "13800000004", "pass-4", service.verifyCode("13800000004"), 2);
        awaitPageCallback(page, 2);

        // With the real-name check enabled, registering opens a second page that loads
        // id_verify.html in place of finishing the login.
        WebDialog verify = latestWebDialog();
        assertNotSame(page, verify);
        assertTrue(shadowOf(verify.webView).getLastLoadedUrl().contains("id_verify.html"));
        // in the first hour the check may be closed: the player stays logged in, unverified
        bridge("closeDialog");
        final String openID = String.valueOf(SDK.getInstance().getCurrentUser().getOpenID());
        awaitCall("login.success " + openID);
        assertFalse(SDK.getInstance().getCurrentUser().isIdCardVerified());
        // and pay asks again; closed, it answers error 101
        reportRole();
        // reportRole runs first, so pay reaches the real-name check. The empty OrderInfo and
        // GameRoleInfo are enough, because the check comes first.
        factory.adtPay().pay(activity, "", "token", new OrderInfo(), new GameRoleInfo());
        assertTrue(shadowOf(latestWebDialog().webView).getLastLoadedUrl().contains("id_verify.html"));
        bridge("closeDialog");
        await("error 101", new Callable<Boolean>() {
            public Boolean call() {
                return calls.get(calls.size() - 1).contains("rc=101");
            }
        });

        // the saved account logs in again and is asked again; a logout on the page cancels the login
        final Dialog closed = ShadowDialog.getLatestDialog();
        factory.adtUser().login(activity);
        await("verify page", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != closed && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        bridge("logout");
        awaitCall("logout.success");
        bridge("closeDialog");
        awaitCall("login.cancel");

        // the next login is on the page; verified, the login completes
        calls.clear();
        factory.adtUser().login(activity);
        final WebDialog loginPage = latestWebDialog();
        bridge("login", "13800000004", "pass-4", 1);
        assertEquals(0, awaitPageCallback(loginPage, 1));
        await("verify page", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != loginPage;
            }
        });
        verify = latestWebDialog();
        // Login success stays held back after the page login until the check is passed.
        assertFalse(calls.toString().contains("login.success"));
        bridge("doIDVerify", "Zhang San", "11010519491231002X", 1);
        assertEquals(0, awaitPageCallback(verify, 1));
        bridge("closeDialog");
        awaitCall("login.success " + openID);
        // The same open ID as before, so verifying completes the login of the account that
        // registered.
        assertSame(true, SDK.getInstance().getCurrentUser().isIdCardVerified());
    }
}
