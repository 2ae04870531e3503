/*
 * Runs one whole host session as a JUnit test under Robolectric, with no device. It starts a local
 * SdkService, points the SDK at it through a system property, and gives the package a signature.
 * It fills AppConfig, then drives the channel adapters in the order a game would: application
 * init, activity lifecycle, init, login on the page, role, pay, logout and exit. Page steps go
 * through callPage and pageAnswer, which share the page field. Notifier answers are collected in
 * lines, and waitFor turns the asynchronous answers into steps in order by running the main looper
 * until a matching line appears.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.brilebex.sdk.R;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.lanmao.AdapterFactory;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkservice.SdkService;

/**
 * The start: plays the QuickSDK host's part (Android is Robolectric here) and runs init, login,
 * role, pay, logout and exit against the SDK service stand-in, printing what the host is told.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Every notifier answer lands here through print. waitFor scans it for a prefix, and the
     * timeout message in waitUntil lists it, so a stuck run shows everything that did arrive.
     */
    private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The web view of the latest dialog. callPage sets it and pageAnswer reads it, so a pageAnswer
     * must always follow the callPage it answers.
     */
    private WebView page;

    @Test
    public void run() throws Exception {
        SdkService service = new SdkService();
        service.addApp(1001, "example-app-key");
        // Set before any adapter is created, so anything that reads lmsdk.service.host sees the
        // address of the service started here.
        System.setProperty("lmsdk.service.host", service.start());

        // the host: its configuration, the application's init, and the game's notifiers
        Application application = RuntimeEnvironment.getApplication();
        // Gives the package info a signature, so reading the app's signature, as DeviceInfo.create
        // does through Utils.getAppSignature, finds one.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .signatures = new Signature[]{new Signature("0123456789abcdef")};
        // The app ID and key must match the pair registered with addApp above, or the service does
        // not know the app.
        AppConfig.getInstance().addConfigValue("app_id", "1001");
        AppConfig.getInstance().addConfigValue("app_key", "example-app-key");
        AppConfig.getInstance().addConfigValue("channel_id", "1");
        AppConfig.getInstance().addConfigValue("quicksdk_channel_name", "lanmao");
        // Read before onApplicationInit runs, so this shows only what an earlier application start
        // stored; it may print null.
        System.out.println("OAID: " + AppConfig.getInstance().getConfigValue("channel_oaid"));
        IAdapterFactory adapters = new AdapterFactory();
        IActivityAdapter lifecycle = adapters.adtActivity();
        lifecycle.onApplicationInit(application);
        // Registered before init, so the init answer and every later answer has a notifier to
        // reach.
        registerNotifiers();

        // setup() takes the activity through create, start and resume. The adapter's lifecycle
        // hooks are then called by hand, as a host would from its own activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        lifecycle.onCreate(game);
        lifecycle.onResume(game);

        adapters.adtSdk().init(game);
        // Init answers asynchronously. The wait ends on either "init: onSuccess" or "init:
        // onFailed".
        waitFor("init");

        adapters.adtUser().login(game);
        String phone = "13700000000";
        // The last argument of each page call is a callback number. pageAnswer(n) waits for the
        // page callback carrying that same n, so the numbers must match in pairs: 1 for the code,
        // 2 for register.
        callPage("acquireVerifyCode", phone, "register", 1);
        pageAnswer(1);
        callPage("register", phone, "example-pass", service.verifyCode(phone), 2);
        pageAnswer(2);
        // Closing the page is what lets the login answer reach the notifier, so waitFor("login")
        // comes after it.
        callPage("closeDialog");
        waitFor("login");
        System.out.println("open ID: " + adapters.adtUser().getUserInfo(game).getUID());

        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setGameRoleID("hero-1");
        role.setGameRoleName("Hero");
        role.setGameRoleLevel("10");
        adapters.adtUser().setGameRoleInfo(game, role, false);

        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-0001");
        order.setGoodsID("gem60");
        order.setGoodsName("60 Gems");
        order.setAmount(6.0);
        // Pay opens the page, and the bridge's pay call then acts for the player. The 6.0f is
        // passed as a Float, which invoke can unbox to a float parameter.
        adapters.adtPay().pay(game, "", "", order, role);
        callPage("pay", "alipay", 6.0f, "gem60", "60 Gems", "cp-0001", 3);
        System.out.println("order number: " + pageAnswer(3));
        // The prefix "pay" matches success, cancel and failure alike. The run goes on whichever
        // answer comes.
        waitFor("pay");

        adapters.adtUser().logout(game);
        adapters.adtSdk().exit(game);
        lifecycle.onPause(game);
        lifecycle.onDestroy(game);
        service.stop();
    }

    private void registerNotifiers() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() { print("init: onSuccess"); }
            public void onFailed(String message, String trace) { print("init: onFailed " + message); }
        }).setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo user) { print("login: onSuccess uid=" + user.getUID()); }
            public void onCancel() { print("login: onCancel"); }
            public void onFailed(String message, String trace) { print("login: onFailed " + message); }
        }).setPayNotifier(new PayNotifier() {
            public void onSuccess(String sdkOrderID, String cpOrderID, String extras) { print("pay: onSuccess " + cpOrderID); }
            public void onCancel(String cpOrderID) { print("pay: onCancel " + cpOrderID); }
            public void onFailed(String cpOrderID, String message, String trace) { print("pay: onFailed " + message); }
        }).setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() { print("logout: onSuccess"); }
            public void onFailed(String message, String trace) { print("logout: onFailed " + message); }
        }).setExitNotifier(new ExitNotifier() {
            public void onSuccess() { print("exit: onSuccess"); }
            public void onFailed(String message, String trace) { print("exit: onFailed " + message); }
        });
    }

    /**
     * Records the line before printing it, so a waiter never misses a line that was already shown.
     */
    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Plays the open page: calls its lmsdk bridge. */
    private void callPage(String name, Object... args) throws Exception {
        // Looked up fresh on every call, so a page opened by a later step, such as pay, is the one
        // that gets driven.
        page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.lmsdk_webview);
        Object bridge = shadowOf(page).getJavascriptInterface("lmsdk");
        // Invokes every public method with that name. The boxed arguments must fit the parameters:
        // an Integer 1 unboxes to an int parameter.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // setAccessible lets invoke reach a public method that is declared in a class
                // which isn't itself public.
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
    }

    /** Waits for the page's callback number no, prints it and answers its message. */
    private String pageAnswer(int no) throws Exception {
        // Example: for no=2 the prefix is "javascript:app.handleCallbackFromNative(2, ".
        // Subtracting 3 keeps "2, " and the rest. This holds only for single-digit numbers.
        String prefix = "javascript:app.handleCallbackFromNative(" + no + ", ";
        // String.valueOf turns a URL that has not loaded yet into "null", so the check does not
        // throw while waiting.
        waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(prefix));
        String answer = shadowOf(page).getLastLoadedUrl().substring(prefix.length() - 3);
        print("page callback " + answer);
        // Returns the first double-quoted text in the answer. If the answer were 3, 0, "X1") the
        // result would be X1; an answer with no quote throws.
        return answer.split("\"")[1];
    }

    /** Waits for a printed line that starts with what. */
    private void waitFor(String what) throws Exception {
        waitUntil(() -> lines.stream().anyMatch(line -> line.startsWith(what)));
    }

    /** Runs the game's main looper until the condition holds. */
    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // Allows 20 seconds in all, counted from the first check rather than per looper pass.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("nothing came in time after: " + lines);
            }
            // Idling runs the tasks posted to the main thread, where answers are delivered. The
            // short sleep gives work on other threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
