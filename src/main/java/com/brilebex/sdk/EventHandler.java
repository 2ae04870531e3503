/*
 * Callbacks the SDK makes into the game for init, login or its cancel, logout, order creation,
 * cancel and payment outcome, and errors that carry a code and message.
 */
package com.brilebex.sdk;

/**
 * 蓝猫SDK事件回调接口，由游戏实现并通过BrileBex.setEventHandler注册
 */
public interface EventHandler {
    void onInitSuccess();

    void onUserLoginSuccess(UserInfo userInfo);

    void onUserLoginCancel();

    void onUserLogout();

    void onOrderCreateSuccess(long orderID);

    void onOrderCancel();

    void onOrderPaySuccess(long orderID);

    void onOrderPayFail(long orderID, int rc, String msg);

    void onError(int rc, String msg);
}
