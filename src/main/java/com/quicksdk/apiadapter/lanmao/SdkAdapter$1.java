package com.quicksdk.apiadapter.lanmao;

import android.app.Activity;
import android.util.Log;

import com.brilebex.sdk.EventHandler;
import com.brilebex.sdk.BrileBex;
import com.brilebex.sdk.UserInfo;

/**
 * Routes BrileBex events to the adapter singletons. It keeps the activity from init for login
 * reporting.
 */
class SdkAdapter$1 implements EventHandler {

    private final Activity activity;
    final SdkAdapter sdkAdapter;

    SdkAdapter$1(SdkAdapter adapter, Activity activity) {
        this.sdkAdapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onInitSuccess() {
        sdkAdapter.initSuccessed();
    }

    @Override
    public void onError(int i, String s) {
        // Every channel error is reported as an init failure, whenever it occurs.
        sdkAdapter.initFailed("发生错误, rc=" + i + ", message=" + s);
    }


    @Override
    public void onOrderCreateSuccess(long l) {
        Log.d("myApp", "订单创建成功, 订单号=" + l);
    }

    @Override
    public void onOrderPaySuccess(long l) {
        PayAdapter.getInstance().paySuccessed();
    }


    @Override
    public void onOrderPayFail(long l, int i, String s) {
        // Only the order number reaches the failure message. The error code and text are dropped.
        PayAdapter.getInstance().payFailed("订单支付失败, 订单号=" + l);
    }

    @Override
    public void onOrderCancel() {
        PayAdapter.getInstance().payCanceled();
    }

    @Override
    public void onUserLoginSuccess(UserInfo userInfo) {
        BrileBex.toggleFloatBall(true);
        // The open ID is used as both the user ID and the user name.
        UserAdapter.getInstance().loginSuccessed(activity, String.valueOf(userInfo.getOpenID()), String.valueOf(userInfo.getOpenID()), userInfo.getToken());
    }

    @Override
    public void onUserLoginCancel() {
        UserAdapter.getInstance().loginCanceled();
    }

    @Override
    public void onUserLogout() {
        BrileBex.toggleFloatBall(false);
        UserAdapter.getInstance().logoutSuccessed();
    }
}
