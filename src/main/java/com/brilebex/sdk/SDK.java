/*
 * Acts as the single process-wide controller for an Android game SDK: it initializes device data,
 * payment components and app settings, then drives login, identity verification, payment dialogs,
 * a floating ball widget and permission requests. Initialization runs as a chain: initialize (with
 * optional OAID lookup), then initializeStep2, then a background TaskInitialize, and finally
 * handleInitializeResult marks the SDK available. Host activity lifecycle hooks must be forwarded
 * in order: onCreate creates the stored history account used by login, onResume records the
 * activity that dialogs attach to, and onDestroy wipes state through cleanup. Results reach the
 * app only through EventHandlerWrapper, which drops callbacks while no app handler is set. The pay
 * flow shares currentOrderID and dialogPay across the dialog's dismiss listener and the
 * handleClientPay* methods.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Singleton holding all SDK state; every async task runs on the shared cached thread pool, while
 * dialogs and the floating ball are driven from the calling or UI thread.
 */
class SDK {

    private  static final String SDK_SERVICE_HOST = "https://api.sdkservice.example";
    private  static final String SDK_SERVICE_VERSION = "/v1";
    /**
     * Used both as the initial delay and the period of the online-time timer, so the first online
     * update runs 50000 ms after the first login success.
     */
    private  static final int ONLINE_TIMER_INTERVAL_MS = 50000;
    /**
     * At login, a user whose online seconds are below this value gets a cancelable identity
     * dialog; at or above it the dialog cannot be cancelled.
     */
    private  static final int FCM_LOGIN_CHECK_SECONDS = 3600;
    /**
     * The periodic online check forces a non-cancelable identity dialog once online seconds exceed
     * this value.
     */
    private  static final int FCM_UPDATE_CHECK_SECONDS = 3600;
    /**
     * Payment components are expected to start activities with this code; onActivityResult turns
     * it into a client-side order check.
     */
    static final int REQUEST_CODE_PAYMENT = 5225;
    /**
     * Passed when the upgrade link is opened; onActivityResult has no case for it, so its result
     * is ignored.
     */
    private static final int REQUEST_CODE_UPGRADE = 5224;
    private boolean debugMode = false;
    private int channelID;
    private String appKey;

    /**
     * Set to true only in handleInitializeResult and cleared at the start of initialize and in
     * cleanup; preCheckInitializeState reads it.
     */
    private boolean initialized = false;
    private int appID;
    /**
     * Keyed by component name so that the payType returned when an order is created can pick the
     * component; refilled on every initializeStep2.
     */
    private HashMap<String, PaymentBase> paymentComponents = new HashMap<String, PaymentBase>();
    private UserInfo currentUser;
    private CharacterInfo currentCharacter;
    /**
     * The app's wish to show the ball; showFloatBall still also requires a logged-in user and no
     * open pay or user-center dialog.
     */
    private boolean floatBallVisible = true;
    private CuteCat cuteCat;
    private DeviceInfo deviceInfo;
    /**
     * Created once and never replaced, so setEventHandler only swaps the inner target and every
     * internal reference stays valid.
     */
    private EventHandlerWrapper eventHandler = new EventHandlerWrapper();
    private HistoryAccountInfo historyAccountInfo;
    private AppInfo appInfo;
    /**
     * Updated on every onResume and cleared in onDestroy only if that same activity is destroyed;
     * openIDVerifyDialog attaches to it.
     */
    private Activity latestActivity = null;

    Activity getLatestActivity () {
        return this.latestActivity;
    }

    /**
     * Shorthand that always includes the version segment.
     */
    static String getServicePath(String path) {
        return getServicePath(path, true);
    }

    /**
     * Builds an absolute service URL; for example, path "user/login" with includeVersion true
     * gives the host followed by "/v1/user/login".
     */
    static String getServicePath(String path, boolean includeVersion) {
        StringBuilder sb = new StringBuilder();
        // The host can be overridden through the "lmsdk.service.host" system property; otherwise
        // the built-in host is used.
        sb.append(System.getProperty("lmsdk.service.host", SDK_SERVICE_HOST));
        if(includeVersion) {
            sb.append(SDK_SERVICE_VERSION);
        }
        if(path != null && !path.isEmpty()) {
            // A slash is inserted only when the path lacks one, so "/user" and "user" produce the
            // same URL; a null or empty path yields just the host and optional version.
            if(path.charAt(0) != '/') {
                sb.append("/");
            }
            sb.append(path);
        }
        return sb.toString();
    }

    /**
     * Logging depends on debugMode, which is only set in initializeStep2, so messages before the
     * first initialization are dropped.
     */
    static void debug(String message) {
        if(SDK.getInstance().isDebugMode()) {
            Log.d("lmsdk", message);
        }
    }

    static void error(String message) {
        if(SDK.getInstance().isDebugMode()) {
            Log.e("lmsdk", message);
        }
    }

    /**
     * Shared by every task started here; a cached pool grows as needed, so concurrent tasks do not
     * wait on each other.
     */
    private Executor executor = Executors.newCachedThreadPool();
    Executor getExecutor() {
        return this.executor;
    }

    /**
     * The holder class is loaded on first access, so the instance is created lazily and exactly
     * once by the class loader.
     */
    static SDK getInstance() {
        return SDK.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static final SDK instance = new SDK();
    }

    private SDK() {}

    DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    UserInfo getCurrentUser() {
        return this.currentUser;
    }

    CharacterInfo getCurrentCharacter() {
        return this.currentCharacter;
    }

    boolean isDebugMode() {
        return this.debugMode;
    }

    int getAppID() {
        return this.appID;
    }

    int getChannelID() {
        return this.channelID;
    }

    String getAppKey() {
        return this.appKey;
    }

    AppInfo getAppInfo() {
        return this.appInfo;
    }

    // 接口回调接口
    EventHandler getEventHandler() {
        return this.eventHandler;
    }
    void setEventHandler(EventHandler handler) {
        this.eventHandler.setInternalHandler(handler);
    }

    HistoryAccountInfo getHistoryAccountInfo() {
        return this.historyAccountInfo;
    }

    /**
     * Returns the map's live key view, so the set changes when initializeStep2 refills or cleanup
     * clears the components.
     */
    Set<String> getSupportedPayments() {
        return this.paymentComponents.keySet();
    }

    /**
     * Guards public entry points: when not initialized it reports error 100, naming the calling
     * interface, and returns false so the caller can stop.
     */
    private boolean preCheckInitializeState(String source) {
        if(!isAvailable()) {
            this.eventHandler.onError(100, "SDK尚未初始化,无法当前接口(" + source +")无法调用");
            return false;
        }
        return true;
    }

    public boolean isAvailable() {
        return this.initialized;
    }

    /**
     * Clears the available flag first so no interface works until a new initialization finishes;
     * OAID failure is only logged and does not stop the chain.
     */
    void initialize(Activity activity, AppParams params) {
        this.initialized = false;
        this.deviceInfo = DeviceInfo.create(activity);
        if(!params.isDisableOAID()) {
            // 如果没有设置不获取OAID,则进行初始化操作
            this.deviceInfo.initOAID(activity, new TaskCompleteHandler() {
                @Override
                public void onComplete(final int rc, final String msg, Object data) {
                    // Sends the rest of the initialization to the UI thread no matter which thread
                    // reports OAID completion.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(rc != 0) {
                                debug(String.format("初始化OAID失败:rc=%d, msg=%s", rc, msg));
                            }

                            // 继续处理其他事务
                            initializeStep2(activity, params);
                        }
                    });
                }
            });
        } else {
            initializeStep2(activity, params);
        }
    }

    private void initializeStep2(Activity activity, AppParams params) {
        // The four built-in components are added to the app's params before the list is read, so
        // the map holds them together with any app-supplied ones; if two share a name, the one
        // iterated later replaces the earlier.
        params.addPaymentComponent(new PaymentAlipay());
        params.addPaymentComponent(new PaymentAlipayWeb());
        params.addPaymentComponent(new PaymentWeipay());
        params.addPaymentComponent(new PaymentWeipayH5());

        this.appID = params.getAppID();
        this.appKey = params.getAppKey();
        this.channelID = params.getChannelID();
        this.debugMode = params.isDebugMode();

        // A new floating ball is created on every initialization and bound to the given activity.
        this.cuteCat = new CuteCat(activity);
        // Cleared before refilling so components from an earlier initialization do not remain.
        this.paymentComponents.clear();
        for(PaymentBase component: params.getPaymentComponents()) {
            this.paymentComponents.put(component.getComponentName(), component);
        }

        // 验证微信支付所需Activity是否存在
        String packageName = activity.getPackageName();
        // For example, package "com.example.game" requires the activity
        // "com.example.game.wxapi.WXPayEntryActivity" to be declared.
        String activityName = packageName +".wxapi.WXPayEntryActivity";
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        // When the activity cannot be resolved, error 999 is reported and TaskInitialize is never
        // started, so the SDK stays unavailable.
        if(activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            this.eventHandler.onError(999, "不存在微信支付回调所需Activity,请参考文档创建:" + activityName);
        } else {
            // 执行初始化
            TaskInitialize task = new TaskInitialize(activity);
            // Runs in the background; the SDK only becomes available once handleInitializeResult
            // is called.
            task.executeOnExecutor(this.executor);
        }
    }

    /**
     * Account-based login: apps with accounts disabled must use loginDirect instead, and a stored
     * account that was not logged out is tried silently before any dialog is shown.
     */
    void login(final Activity activity, final boolean loginDialogCancelable) {
        if(!preCheckInitializeState("login")) {
            return;
        }

        if(this.appInfo.isDisableAccount()) {
            this.eventHandler.onError(500, "当前App不支持帐号注册,请使用loginDirect接口");
            return;
        }

        // 获取历史登录数据
        this.historyAccountInfo.read();
        if(this.historyAccountInfo.isAvailable() && !this.historyAccountInfo.isInLogoutState()) {
            // Only a failed silent login acts here, by falling back to the login dialog; a zero rc
            // causes no action in this handler.
            TaskLogin task = new TaskLogin(new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String msg, Object data) {
                    if(rc != 0) {
                        WebDialogFactory.openLoginDialog(activity, loginDialogCancelable);
                    }
                }
            });
            // The stored account and password are passed as the task's two parameters, in that
            // order.
            task.executeOnExecutor(this.executor, this.historyAccountInfo.getAccount(), this.historyAccountInfo.getPassword());
        } else {
            WebDialogFactory.openLoginDialog(activity, loginDialogCancelable);
        }
    }

    /**
     * Account-free login, the mirror image of login: it is allowed only when the app has accounts
     * disabled, and its completion handler does nothing.
     */
    void loginDirect(Activity activity, String account) {
        if(!preCheckInitializeState("login")) {
            return;
        }

        if(!this.appInfo.isDisableAccount()) {
            this.eventHandler.onError(500, "当前App不支持免注册,请使用login接口");
            return;
        }

        // 执行登录操作
        TaskLoginDirect task = new TaskLoginDirect(new TaskCompleteHandler() {
            @Override
            public void onComplete(int rc, String msg, Object data) {

            }
        });
        task.executeOnExecutor(this.executor, account);
    }

    /**
     * Logging out marks the stored account as logged out, so the next login call shows the dialog
     * instead of logging in silently.
     */
    void logout() {
        if(this.currentUser == null) {
            this.eventHandler.onError(100, "当前未登录，无法调用登出接口");
        } else {
            debug("执行登出逻辑");
            this.historyAccountInfo.setInLogoutMode();
            this.currentUser = null;
            this.currentCharacter = null;
            this.eventHandler.onUserLogout();
            hideFloatBall();
        }
    }

    /**
     * Non-null only while the user center is open; it blocks a second instance and keeps the
     * floating ball hidden.
     */
    private WebDialog dialogUserCenter;
    void openUserCenter(final Activity activity) {
        if(this.currentUser == null) {
            this.eventHandler.onError(100, "未登录，无法打开用户中心");
        } else if(this.dialogUserCenter == null) {
            hideFloatBall();
            this.dialogUserCenter = WebDialogFactory.openUserCenter(activity);
            // The field is cleared before showFloatBall runs because showFloatBall refuses to show
            // the ball while dialogUserCenter is set.
            this.dialogUserCenter.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogUserCenter = null;
                    showFloatBall();
                }
            });
        }
    }

    /**
     * The preference is stored even when the SDK is not ready; it is applied now only if
     * initialized and logged in, and otherwise later by onResume or login success.
     */
    void toggleFloatBall(boolean visibility) {
        this.floatBallVisible = visibility;
        if(preCheckInitializeState("toggleFloatBall") && this.currentUser != null) {
            updateFloatBall();
        }
    }

    private void updateFloatBall() {
        if(this.floatBallVisible) {
            showFloatBall();
        } else {
            hideFloatBall();
        }
    }

    /**
     * Shows the ball only when the app wants it, a user is logged in, neither the pay nor the
     * user-center dialog is open, and a ball exists.
     */
    private void showFloatBall() {
        if(this.floatBallVisible && this.currentUser != null && this.dialogPay == null && this.dialogUserCenter == null && this.cuteCat != null) {
            this.cuteCat.show();
        }
    }

    private void hideFloatBall() {
        if(this.cuteCat != null) {
            this.cuteCat.hide();
        }
    }

    /**
     * Non-null only while the pay dialog is open; pay ignores new calls until it is dismissed.
     */
    private WebDialog dialogPay;
    /**
     * Order state: 0 means no pay flow, -1 means the pay dialog is open but no order exists yet,
     * and a positive value is the id of the created order awaiting a result.
     */
    private long currentOrderID = 0;
    private void payImpl(final Activity activity, final float fee, final String externalOrderID, final String productName, final String productInfo) {
        hideFloatBall();
        // Marks "dialog open, nothing chosen" so that closing the dialog without an order counts
        // as a cancel.
        this.currentOrderID = -1;
        this.dialogPay = WebDialogFactory.openPayDialog(activity, fee, externalOrderID, productName, productInfo);
        // On close, -1 reports a cancel and a positive id starts a client check; the state is
        // reset to 0 and the ball may show again.
        this.dialogPay.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogPay = null;
                if(currentOrderID == -1) {
                    // 说明用户没有选择支付方式就直接取消了(关闭)
                    eventHandler.onOrderCancel();
                } else if(currentOrderID > 0) {
                    // 说明部分发起了支付流程,但没有确定是否支付成功，尝试客户端主动校验
                    handleClientPayCheck();
                }
                currentOrderID = 0;

                showFloatBall();
            }
        });
    }
    /**
     * Requires a logged-in user and a reported character; while a pay dialog is open further calls
     * are silently ignored.
     */
    void pay(final Activity activity, final float fee, final String externalOrderID, final String productName, final String productInfo) {
        if(this.currentUser == null) {
            this.eventHandler.onError(100, "未登录，无法调用支付接口");
        } else if (this.currentCharacter == null) {
            this.eventHandler.onError(100, "未上报角色信息，无法调用支付接口");
        } else if(this.dialogPay == null) {
            // 判断是否开启实名认证
            if(this.appInfo.isEnableFCM() && !this.currentUser.isIdCardVerified()) {
                this.openIDVerifyDialog(true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The verification flag is read again after the dialog closes; only a
                        // verified user proceeds to the pay dialog, otherwise error 101 is
                        // reported.
                        if(currentUser.isIdCardVerified()) {
                            payImpl(activity, fee, externalOrderID, productName, productInfo);
                        } else {
                            // 用户取消实名认证
                            eventHandler.onError(101, "未实名认证，无法调用支付接口");
                        }
                    }
                });
            } else {
                payImpl(activity, fee, externalOrderID, productName, productInfo);
            }
        }
    }

    /**
     * Asks the server for the result of the pending order: the id is copied and currentOrderID
     * zeroed before dismissing, so the dismiss listener sees 0 and neither reports a cancel nor
     * starts a second check.
     */
    void handleClientPayCheck() {
        // 客户端主动校验需要确任是否发起过支付订单
        if(this.currentOrderID > 0) {
            final long orderID = this.currentOrderID;
            this.currentOrderID = 0;
            TaskCheckOrder task = new TaskCheckOrder(orderID, new TaskCompleteHandler() {
                @Override
                public void onComplete(int rc, String msg, Object data) {
                    // rc 0 from the check reports success; any other rc, including network errors,
                    // reports a failure with that rc and message.
                    if(rc == 0) {
                        eventHandler.onOrderPaySuccess(orderID);
                    } else {
                        // 支付失败/网络错误等发生错误
                        eventHandler.onOrderPayFail(orderID, rc , msg);
                    }
                }
            });
            task.executeOnExecutor(this.executor);
        }
        // Dismissing runs the pay dialog's listener, which clears dialogPay and may show the ball
        // again.
        if(this.dialogPay != null) {
            this.dialogPay.dismiss();
        }
    }

    /**
     * Reports a cancel only for a created order; if no order exists yet (-1), the dismiss listener
     * reports the cancel instead, so it is reported once either way.
     */
    void handleClientPayCancel() {
        // 用户主动取消订单
        if(this.currentOrderID > 0) {
            this.eventHandler.onOrderCancel();
            this.currentOrderID = 0;
        }
        if(this.dialogPay != null) {
            this.dialogPay.dismiss();
        }
    }

    /**
     * Reports the stored order as paid and zeroes the id before dismissing, so the dismiss
     * listener does not also start a server check.
     */
    void handleClientPaySuccess() {
        if(this.currentOrderID > 0) {
            this.eventHandler.onOrderPaySuccess(this.currentOrderID);
            this.currentOrderID = 0;
        }
        if(this.dialogPay != null) {
            this.dialogPay.dismiss();
        }
    }

    /**
     * Reports the failure for the stored order with the given rc and message, then zeroes the id
     * so dismissing does not start a check.
     */
    void handleClientPayError(int rc, String msg) {
        if(this.currentOrderID > 0) {
            this.eventHandler.onOrderPayFail(this.currentOrderID, rc ,msg);
            this.currentOrderID = 0;
        }
        if(this.dialogPay != null) {
            this.dialogPay.dismiss();
        }
    }

    /**
     * Creates a server order, then hands it to the component named by the returned payType;
     * completeHandler receives 1 with the order id as message when payment started, -100 for an
     * unknown component, or -101 when creation failed.
     */
    void doPay(final Activity activity, final String payType, final float fee, final String externalOrderID
            , final String productName, final String productInfo, final TaskCompleteHandler completeHandler) {
        // 创建订单
        TaskCreateOrder task = new TaskCreateOrder(payType, fee, externalOrderID, productName, productInfo
                , new TaskCompleteHandler() {
            @Override
            public void onComplete(int rc, String msg, Object data) {
                if(rc == 0) {
                    // 成功创建订单
                    TaskCreateOrder.OrderInfo orderInfo = (TaskCreateOrder.OrderInfo) data;
                    // Stored before the component lookup, so even with an unknown component the id
                    // stays positive and a later dismiss of the pay dialog runs a client check for
                    // it.
                    currentOrderID = orderInfo.orderID;
                    eventHandler.onOrderCreateSuccess(orderInfo.orderID);
                    PaymentBase component = paymentComponents.get(orderInfo.payType);
                    if(component == null) {
                        // 支付组件不支持
                        eventHandler.onError(-100, "不支持的支付组件:" + orderInfo.payType);
                        completeHandler.onComplete(-100, "不支持的支付方式", "");
                    } else {
                        // 触发支付方式
                        component.pay(activity, orderInfo.orderID, orderInfo.payParams, fee, externalOrderID, productName);
                        // 通知等待支付成功
                        completeHandler.onComplete(1, String.valueOf(orderInfo.orderID), "");
                    }
                } else {
                    // 创建订单失败
                    eventHandler.onError(rc, "创建订单失败:" + msg);
                    // The server's rc goes to the app's onError, while completeHandler always
                    // receives -101 with that rc only inside the message.
                    completeHandler.onComplete(-101, "创建订单失败:" + rc, "");
                }
            }
        });
        task.executeOnExecutor(this.executor);
    }

    // 与登录有关的处理
    void handleInitializeResult(Activity activity, AppInfo initInfo) {
        this.initialized = true;
        this.appInfo = initInfo;
        this.floatBallVisible = !this.appInfo.isDisableAccount();

        // 处理版本问题
        if(initInfo.latestVersion != null && !initInfo.latestVersion.isEmpty()) {
            doUpgrade(activity);
            // 如果不是强制升级，则触发初始化完成的接口回调
            if(!initInfo.mandatoryUpgrade) {
                this.eventHandler.onInitSuccess();
            }
        } else {
            // 触发初始化完成的接口回调
            this.eventHandler.onInitSuccess();
        }
    }

    /**
     * Non-null while a verification dialog is open; a second request is ignored along with its
     * dismiss handler, so that handler never runs.
     */
    private WebDialog idVerifyDialog = null;
    private void openIDVerifyDialog(boolean cancelable, final DialogInterface.OnDismissListener dismissHandler) {
        if(this.idVerifyDialog == null) {
            // Attaches to the activity seen in the last onResume and passes the user's online
            // seconds to the dialog.
            this.idVerifyDialog = WebDialogFactory.openIDVerifyDialog(this.latestActivity, cancelable, this.currentUser.getOnlineSeconds());
            this.idVerifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    idVerifyDialog = null;
                    dismissHandler.onDismiss(dialog);
                }
            });
        }
    }

    /**
     * currentUser is set before any dialog opens, so the dismiss handler can tell whether the user
     * is still logged in.
     */
    private void setUserLoggedIn(final UserInfo userInfo) {
        this.currentUser = userInfo;
        // 判断是否需要进行实名认证
        if(this.appInfo.isEnableFCM() && !userInfo.isIdCardVerified()) {
            // For example, 1200 online seconds gives a cancelable dialog and 4000 gives one that
            // cannot be cancelled.
            this.openIDVerifyDialog(userInfo.getOnlineSeconds() < FCM_LOGIN_CHECK_SECONDS, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Success is reported whenever a user is still set when the dialog closes; a
                    // cancel is reported only if currentUser was cleared meanwhile, for instance
                    // by logout or cleanup.
                    if(currentUser != null) {
                        // 用户完成了实名认证
                        eventHandler.onUserLoginSuccess(userInfo);
                    } else {
                        // 用户取消了实名认证
                        eventHandler.onUserLoginCancel();
                    }
                }
            });
        } else {
            this.eventHandler.onUserLoginSuccess(this.currentUser);
        }
    }

    /**
     * Stores the new credentials first, so a later login call can sign in silently with them.
     */
    void handleRegisterSuccess(final UserInfo userInfo) {
        // 注册完成后保存历史账号
        this.saveHistoryAccount(userInfo.getAccount(), userInfo.getPassword());
        // 接口回调
        this.setUserLoggedIn(userInfo);
    }

    void handleLoginSuccess(UserInfo userInfo) {
        this.setUserLoggedIn(userInfo);
    }

    /**
     * Before onCreate or after cleanup there is no history store and nothing is saved.
     */
    void saveHistoryAccount(String account, String password) {
        if(this.historyAccountInfo != null) {
            this.historyAccountInfo.save(account, password);
        }
    }

    /**
     * Builds and shows the dialog on the UI thread, reading appInfo when it runs, so it uses the
     * settings stored by handleInitializeResult.
     */
    private void doUpgrade(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 构造对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Texts come from string resources found by name; the version name is put into the
                // message format.
                builder.setTitle(activity.getString(Utils.getResourceString(activity, "lmsdk_upgrade_title")));
                String msg = "";
                if(appInfo.mandatoryUpgrade) {
                    msg = activity.getString(Utils.getResourceString(activity, "lmsdk_upgrade_message_force"), appInfo.latestVersionName);
                } else {
                    msg = activity.getString(Utils.getResourceString(activity, "lmsdk_upgrade_message"), appInfo.latestVersionName);
                }
                builder.setMessage(msg);

                builder.setPositiveButton(activity.getString(Utils.getResourceString(activity, "lmsdk_upgrade_ok"))
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 跳转到uri
                                Uri uri = Uri.parse(appInfo.actionUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivityForResult(intent, REQUEST_CODE_UPGRADE);
                                dialog.dismiss();
                            }
                        });
                // 判断是否为必然升级
                if(!appInfo.mandatoryUpgrade) {
                    builder.setNegativeButton(activity.getString(Utils.getResourceString(activity, "lmsdk_upgrade_cancel"))
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                }
                // 设置对话框属性
                builder.setCancelable(false);

                Dialog noticeDialog = builder.create();
                //显示对话框
                noticeDialog.show();
            }
        });
    }

    /**
     * Requires initialization, a logged-in user, and non-empty serverID and gameUID; the character
     * is stored before the task starts, and the task is created without arguments.
     */
    void reportCharacter(CharacterInfo characterInfo) {
        if(!preCheckInitializeState("reportCharacter")) {
            return;
        }
        if(this.currentUser != null) {
            if(!characterInfo.getServerID().isEmpty() && !characterInfo.getGameUID().isEmpty()) {
                this.currentCharacter = characterInfo;
                // 提交更新任务
                TaskReportCharacter task = new TaskReportCharacter();
                task.executeOnExecutor(this.executor);
            } else {
                this.eventHandler.onError(100, "错误的角色信息，缺少必要字段:serverID, gameUID");
            }
        } else {
            this.eventHandler.onError(100, "未登录，无法调用上报角色接口");
        }
    }

    void trackEvent(String event) {
        if(!preCheckInitializeState("trackEvent")) {
            return;
        }

        // The single-argument form sends an empty parameter map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        TaskTrackEvent task = new TaskTrackEvent(event, params);
        task.executeOnExecutor(this.executor);
    }

    void trackEvent(String event, Map<String, Object> params) {
        if(!preCheckInitializeState("trackEvent")) {
            return;
        }

        TaskTrackEvent task = new TaskTrackEvent(event, params);
        task.executeOnExecutor(this.executor);
    }

    /**
     * Creates the history store only once, from the application context; login and saving
     * credentials need it.
     */
    void onCreate(Activity activity) {
        if(this.historyAccountInfo == null) {
            this.historyAccountInfo = new HistoryAccountInfo(activity.getApplicationContext());
        }
        debug("执行onCreate逻辑");

    }

    /**
     * Counts resumed minus paused activities; it goes up in onResume and down in onPause.
     */
    private int activeCount = 0;
    int  getActiveCount() {
        return this.activeCount;
    }
    void onPause(Activity activity) {
        activeCount--;

        hideFloatBall();
    }

    void onResume(final Activity activity) {
        this.latestActivity = activity;
        activeCount++;

        updateFloatBall();
    }

    /**
     * Only the payment request code is handled; it triggers a server check of the pending order.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case REQUEST_CODE_PAYMENT:
            {
                handleClientPayCheck();
                break;
            }
        }
    }

    /**
     * cleanup runs on the destruction of any activity, not just the latest, so the whole SDK state
     * is reset and must be initialized again.
     */
    void onDestroy(Activity activity) {
        if(activity == this.latestActivity) {
            this.latestActivity = null;
        }
        debug("执行onDestroy逻辑");
        cleanup();
    }

    void onNewIntent(Activity activity, Intent intent) {
        if(intent != null) {
            debug("执行onNewIntent逻辑");
            // A payment app returning through a deep link delivers its data here.
            String dataStr = intent.getDataString();
            // 判断是否属于是一个第三方支付的回调
            if(dataStr != null && !dataStr.isEmpty()) {
                // For example, appID 12 and channel 3 give the prefix "brilebex-12-3".
                String prefix = String.format("brilebex-%d-%d", this.appID, this.channelID);
                // Only links that start with this app's and channel's prefix count as a payment
                // return and start a server order check.
                if(dataStr.startsWith(prefix)) {
                    handleClientPayCheck();
                }
            }
        }
    }

    /**
     * Resets the SDK to the uninitialized state: the ball is destroyed, the timer stopped, user,
     * character, components and device data cleared, and the app handler detached so no further
     * callbacks are delivered.
     */
    private void cleanup() {
        if (this.cuteCat != null) {
            this.cuteCat.destroy();
            this.cuteCat = null;
        }
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.currentUser = null;
        this.currentCharacter = null;
        this.initialized = false;
        this.historyAccountInfo = null;
        this.paymentComponents.clear();
        this.deviceInfo = null;
        this.dialogPay = null;
        this.eventHandler.setInternalHandler(null);
    }

    /**
     * Created on the first login success and cancelled only in cleanup; logout leaves it running,
     * but each tick does nothing without a user.
     */
    private Timer timer = null;
    /**
     * Forwards each callback to the app's handler if one is set; onUserLoginSuccess also shows the
     * ball and starts the online timer.
     */
    private class EventHandlerWrapper implements EventHandler {
        private EventHandler internalHandler = null;

        void setInternalHandler(EventHandler handler) {
            this.internalHandler = handler;
        }

        @Override
        public void onInitSuccess() {
            if(this.internalHandler != null) {
                this.internalHandler.onInitSuccess();
            }
        }

        @Override
        public void onUserLoginSuccess(final UserInfo userInfo) {
            // The ball is shown before the app is told, subject to the checks in showFloatBall.
            showFloatBall();

            // Only one timer exists, so repeated logins do not add more online updates.
            if(timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (currentUser != null) {
                            TaskUpdateOnline task = new TaskUpdateOnline(new TaskCompleteHandler() {
                                @Override
                                public void onComplete(int rc, String msg, Object data) {
                                    if (rc == 0 && currentUser != null) {
                                        // The task's data is expected to be a boxed integer
                                        // holding the user's total online seconds.
                                        int onlineSeconds = (int) data;
                                        currentUser.setOnlineSeconds(onlineSeconds);
                                        // 检查是否需要实名认证
                                        if (appInfo.isEnableFCM() && !currentUser.isIdCardVerified()
                                                && onlineSeconds > FCM_UPDATE_CHECK_SECONDS) {
                                            openIDVerifyDialog(false, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    // 未进行实名认证,无需处理
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            task.executeOnExecutor(executor);
                        }
                    }
                }, ONLINE_TIMER_INTERVAL_MS, ONLINE_TIMER_INTERVAL_MS);
            }

            if(this.internalHandler != null) {
                this.internalHandler.onUserLoginSuccess(userInfo);
            }
        }

        @Override
        public void onUserLoginCancel() {
            if(this.internalHandler != null) {
                this.internalHandler.onUserLoginCancel();
            }
        }

        @Override
        public void onUserLogout() {
            if(this.internalHandler != null) {
                this.internalHandler.onUserLogout();
            }
        }

        @Override
        public void onOrderCreateSuccess(long orderID) {
            if(this.internalHandler != null) {
                this.internalHandler.onOrderCreateSuccess(orderID);
            }
        }

        @Override
        public void onOrderCancel() {
            if(this.internalHandler != null) {
                this.internalHandler.onOrderCancel();
            }
        }

        @Override
        public void onOrderPaySuccess(long orderID) {
            if(this.internalHandler != null) {
                this.internalHandler.onOrderPaySuccess(orderID);
            }
        }

        @Override
        public void onOrderPayFail(long orderID, int rc, String msg) {
            if(this.internalHandler != null) {
                this.internalHandler.onOrderPayFail(orderID, rc, msg);
            }
        }

        @Override
        public void onError(int rc, String msg) {
            if(this.internalHandler != null) {
                this.internalHandler.onError(rc, msg);
            }
        }
    }

    /**
     * Maps a request code to the handler waiting for it; entries stay after use and a new request
     * with the same code replaces the handler.
     */
    private HashMap<Integer, TaskCompleteHandler> requestPermissionHandlers = new HashMap<Integer, TaskCompleteHandler>();

    /**
     * The host activity must forward its permission results here; codes without a stored handler
     * are ignored.
     */
    void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults){
        // 如果是由系统触发的
        TaskCompleteHandler handler = this.requestPermissionHandlers.get(requestCode);
        if(handler != null) {
            boolean success = false;
            // Success requires at least one result and every result granted; an empty result
            // array, such as from an interrupted request, reports -1.
            if(grantResults.length > 0) {
                success = true;
                for(int code : grantResults) {
                    if(code != PackageManager.PERMISSION_GRANTED) {
                        success = false;
                        break;
                    }
                }
            }
            handler.onComplete(success ? 0 : -1, "", null);
        }
    }

    /**
     * Below Android 6 permissions are granted at install, so 0 is reported at once; from Android 6
     * a permission already granted also reports 0 at once, and otherwise the handler waits for
     * onRequestPermissionsResult.
     */
    public void requestPermission(Activity activity, String permission, int requestCode, TaskCompleteHandler handler){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCode = activity.checkPermission(permission, Process.myPid(), Process.myUid());
            if(checkCode == PackageManager.PERMISSION_GRANTED) {
                // 已授权
                handler.onComplete(0, "", null);
            } else {
                // 以下检测如果为false是永远不再提示还是第一次请求授权
                this.requestPermissionHandlers.put(requestCode, handler);
                if(activity.shouldShowRequestPermissionRationale(permission)){
                    activity.requestPermissions(new String[]{permission},requestCode);
                } else {
                    activity.requestPermissions(new String[]{permission},requestCode);
                }
            }
        } else { // 小于android 6的手机，不需要检查权限
            // 已授权
            handler.onComplete(0, "", null);
        }
    }
}
