/*
 * Before each test a new SdkService on a free local port is made known through lmsdk.service.host,
 * AppConfig gets the same app ID and key, and the package gets a signature. Recording notifiers
 * are then set, and a built activity is taken through onCreate and onResume; stopHost pauses and
 * destroys it, resets PayTask and stops the service. Tests act as both game and page: they call
 * the adapters, invoke the lmsdk bridge by reflection, and read the SDK's answers from the last
 * javascript: URL that the dialog's WebView loaded. Work posted to the main looper runs only while
 * await polls.
 */
package com.brilebex.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.lanmao.AdapterFactory;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import sdkservice.SdkService;

/**
 * Plays the QuickSDK host around each test: the SDK service stand-in with one app, the adapters from
 * AdapterFactory with the lifecycle handed to them, and notifiers that record what they receive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Passed both to addApp and to AppConfig's app_id; the service answers rc 404 to any request
     * whose appID it does not know.
     */
    static final int APP_ID = 12;
    final AdapterFactory factory = new AdapterFactory();
    /**
     * Each notifier adds one entry, such as "login.success 10001" or "pay.cancel cp-1", and tests
     * wait for exact entries; the list is synchronized so that notifier calls and await's polling
     * can share it across threads.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    SdkService service;
    SdkService.App app;
    Activity activity;

    @Before
    public void startHost() throws Exception {
        service = new SdkService();
        // The same key is given to AppConfig as app_key; the service compares every request's
        // x-lmsdk-signature with the SHA-1 hex of body plus this key and answers rc 401 on a
        // mismatch.
        app = service.addApp(APP_ID, "secret-key");
        System.setProperty("lmsdk.service.host", service.start());
        AppConfig config = AppConfig.getInstance();
        config.addConfigValue("app_id", String.valueOf(APP_ID));
        config.addConfigValue("app_key", "secret-key");
        config.addConfigValue("channel_id", "3");
        Application application = RuntimeEnvironment.getApplication();
        // an installed app is signed; Robolectric's package has no signature until it is given one
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .signatures = new Signature[]{new Signature("30820122300d06092a864886f70d0101")};
        factory.adtActivity().onApplicationInit(application);
        // QuickSDK holds these in one static instance, so each setup replaces the previous test's
        // notifiers. A pay failure records its message rather than the cp ID, so tests wait for
        // the failure text that carries the order number.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() { calls.add("init.success"); }
            public void onFailed(String message, String trace) { calls.add("init.failed " + message); }
        }).setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo userInfo) { calls.add("login.success " + userInfo.getUID()); }
            public void onCancel() { calls.add("login.cancel"); }
            public void onFailed(String message, String trace) { calls.add("login.failed " + message); }
        }).setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() { calls.add("logout.success"); }
            public void onFailed(String message, String trace) { calls.add("logout.failed " + message); }
        }).setExitNotifier(new ExitNotifier() {
            public void onSuccess() { calls.add("exit.success"); }
            public void onFailed(String message, String trace) { calls.add("exit.failed " + message); }
        }).setPayNotifier(new PayNotifier() {
            public void onSuccess(String sdkOrderID, String cpOrderID, String extras) { calls.add("pay.success " + cpOrderID); }
            public void onCancel(String cpOrderID) { calls.add("pay.cancel " + cpOrderID); }
            public void onFailed(String cpOrderID, String message, String trace) { calls.add("pay.failed " + message); }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IActivityAdapter lifecycle = factory.adtActivity();
        lifecycle.onCreate(activity);
        lifecycle.onResume(activity);
    }

    @After
    public void stopHost() {
        factory.adtActivity().onPause(activity);
        factory.adtActivity().onDestroy(activity);
        // The flag is static; resetting it keeps one test's Alipay payments from succeeding in the
        // next.
        PayTask.setPayForTest(false);
        service.stop();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    void await(String what, Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper, checks the condition, then sleeps 10 ms so that
        // background threads can progress. The deadline is tested after the first try, so the
        // condition runs at least once. On timeout the message lists all calls, which shows any
        // failure that arrived instead.
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        fail("timed out waiting for " + what + "; calls: " + calls);
    }

    /**
     * Entries are compared whole: "pay.success cp-2" does not match "pay.success cp-20".
     */
    void awaitCall(final String call) throws Exception {
        await(call, new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains(call);
            }
        });
    }

    void initialize() throws Exception {
        factory.adtSdk().init(activity);
        awaitCall("init.success");
    }

    WebDialog latestWebDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a web dialog is open", dialog instanceof WebDialog && dialog.isShowing());
        return (WebDialog) dialog;
    }

    /** Plays the page's part: calls the lmsdk bridge of the latest web dialog. */
    Object bridge(String name, Object... args) throws Exception {
        return bridgeOn(latestWebDialog(), name, args);
    }

    /**
     * The first method of that name that getMethods lists is taken, whatever its parameters, and
     * args must fit those parameters exactly, such as a float and an int for pay. setAccessible
     * lets the call through when the bridge's class is not public.
     */
    Object bridgeOn(WebDialog dialog, String name, Object... args) throws Exception {
        Object js = shadowOf(dialog.webView).getJavascriptInterface("lmsdk");
        for (Method method : js.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits for the page's callback number no and answers the rc it was given. */
    int awaitPageCallback(WebDialog dialog, int no) throws Exception {
        return Integer.parseInt(pageCallback(dialog, no)[0]);
    }

    /** Waits for the page's callback number no and answers its rc and message. */
    String[] pageCallback(final WebDialog dialog, int no) throws Exception {
        // The trailing comma and space keep callback 1 from matching callback 12.
        final String prefix = "javascript:app.handleCallbackFromNative(" + no + ", ";
        // Only the last loaded URL is checked, so a callback that a later load overwrites before a
        // poll sees it is missed.
        await("page callback " + no, new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(dialog.webView).getLastLoadedUrl();
                return url != null && url.startsWith(prefix);
            }
        });
        String rest = shadowOf(dialog.webView).getLastLoadedUrl().substring(prefix.length());
        // For a rest of 1, "20000001") the rc is "1", the text before the first comma, and the
        // message is "20000001", the text between the first two quotes; a message without quotes
        // throws.
        return new String[]{rest.substring(0, rest.indexOf(',')), rest.split("\"")[1]};
    }

    /** Init, then register a new account on the login page; answers the open ID. */
    String registerAndLogin(String phone, String password) throws Exception {
        initialize();
        factory.adtUser().login(activity);
        WebDialog page = latestWebDialog();
        bridge("acquireVerifyCode", phone, "register", 1);
        awaitPageCallback(page, 1);
        bridge("register", phone, password, service.verifyCode(phone), 2);
        awaitPageCallback(page, 2);
        bridge("closeDialog");
        awaitCall("login.success " + SDK.getInstance().getCurrentUser().getOpenID());
        return String.valueOf(SDK.getInstance().getCurrentUser().getOpenID());
    }

    /**
     * Nothing waits here; callers poll service.character. The service stores the name as
     * gameNickname, and the level "7" reads back as the int 7.
     */
    void reportRole() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setGameRoleID("r1");
        role.setGameRoleName("Hero");
        role.setGameRoleLevel("7");
        factory.adtUser().setGameRoleInfo(activity, role, false);
    }
}
