/*
 * Static entry points for the game, each forwarding to the single instance returned by
 * SDK.getInstance(). initialize, login and loginDirect are posted to the activity's UI thread, so
 * they return before the SDK acts; every other call runs on the caller's thread. Results come back
 * through the EventHandler registered with setEventHandler, not through return values. The
 * lifecycle methods at the end only forward, so the host Activity has to call each one from its
 * own callback of the same name.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * 蓝猫游戏开放接口定义
 */
public class BrileBex {
    /**
     * Negative rc values used by the request tasks. ERROR_NETWORK means doPost threw something
     * other than JSONException, such as a timeout. ERROR_BAD_RESPONSE means the reply had no rc
     * field or JSON handling failed. An rc of 0 means success.
     */
    public static final int ERROR_NETWORK = -100;
    public static final int ERROR_BAD_RESPONSE = -101;

    /**
     * 获取当前APP信息
     * @return 返回当前APP信息
     */
    public static AppInfo getAppInfo() {
        return SDK.getInstance().getAppInfo();
    }

    /**
     * 初始化蓝猫SDK
     * @param activity 当前主要绑定的Activity
     * @param appParams 初始化所需的参数
     */
    public static void initialize(final Activity activity, final AppParams appParams) {
        // runOnUiThread runs the Runnable at once on the UI thread and otherwise queues it. When
        // called from another thread, initialization may therefore not have happened yet when this
        // method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDK.getInstance().initialize(activity, appParams);
            }
        });
    }

    /**
     * 设置事件处理回调
     */
    public static void setEventHandler(EventHandler eventHandler) {
        SDK.getInstance().setEventHandler(eventHandler);
    }

    /**
     * 调起登录窗; 同login(activiy, true)
     * @param activity 用于在UI线程调起登录界面
     */
    public static void login(final Activity activity) {
        login(activity, true);
    }

    /**
     * 调起登录窗
     * @param activity 用于在UI线程调起登录界面
     * @param cancelable 该登录窗口是否能被取消
     */
    public static void login(final Activity activity, final boolean cancelable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDK.getInstance().login(activity, cancelable);
            }
        });
    }

    /**
     * 直接使用指定的账户登录
     * @param activity 用于在UI线程执行登录
     * @param accountByJson 要登录的账户
     */
    public static void loginDirect(final Activity activity, final String accountByJson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDK.getInstance().loginDirect(activity, accountByJson);
            }
        });
    }

    /**
     * 登出
     */
    public static void logout() {
        SDK.getInstance().logout();
    }

    /**
     * 发起支付
     * @param activity 当前主要绑定的Activity
     * @param amount 金额
     * @param productId 商品 id
     * @param productName 商品名称
     * @param privateData 自定义数据
     */
    public static void pay(Activity activity, float amount, String productId, String productName, String privateData) {
        // Unlike login, this is not posted to the UI thread, so SDK.pay runs on whatever thread
        // the game calls from.
        SDK.getInstance().pay(activity, amount, productId, productName, privateData);
    }

    /**
     * 上报游戏内角色信息
     * @param characterInfo 要上报的角色信息
     */
    public static void reportCharacter(CharacterInfo characterInfo) {
        SDK.getInstance().reportCharacter(characterInfo);
    }

    /**
     * 跟踪指定的事件
     * @param eventName 要跟踪的事件名称
     */
    public static void trackEvent(final String eventName) {
        SDK.getInstance().trackEvent(eventName);
    }

    /**
     * 跟踪指定的事件，并附带事件参数
     * @param eventName 要跟踪的事件名称
     * @param eventParams 事件参数
     */
    public static void trackEvent(final String eventName, Map<String, Object> eventParams) {
        SDK.getInstance().trackEvent(eventName, eventParams);
    }

    /**
     * 调起用户中心窗口
     * @param activity 用于调起用户中心窗口的Activity
     */
    public static void openUserCenter(final Activity activity) {
        SDK.getInstance().openUserCenter(activity);
    }

    /**
     * 取消或显示悬浮按钮
     * @param visible 显示或者隐藏悬浮按钮
     */
    public static void toggleFloatBall(boolean visible) {
        SDK.getInstance().toggleFloatBall(visible);
    }

    // 生命周期管理：随Activity的生命周期转发给SDK
    public static void onCreate(Activity activity) { SDK.getInstance().onCreate(activity); }
    /**
     * Like onCreate, these only forward to the SDK instance on the caller's thread, passing the
     * Activity through unchanged.
     */
    public static void onPause(Activity activity) {
        SDK.getInstance().onPause(activity);
    }
    public static void onResume(Activity activity) { SDK.getInstance().onResume(activity); }
    public static void onDestroy(Activity activity) { SDK.getInstance().onDestroy(activity); }
    public static void onNewIntent(Activity activity, Intent intent) { SDK.getInstance().onNewIntent(activity, intent); }
    /**
     * requestCode, resultCode and data are passed through untouched, so the SDK receives the
     * results of activities it started from this Activity.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { SDK.getInstance().onActivityResult(activity, requestCode, resultCode, data); }

    /**
     * String permissions[] is the C-style form of String[]; both arrays are forwarded as they are.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        SDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
