/*
 * Abstract base for payment channels. Each subclass passes its channel name to the constructor and
 * implements pay() using the server-supplied params for an order. The name is kept in
 * componentName, which subclasses also pass to WebDialogFactory when they open web payment
 * windows.
 */
package com.brilebex.sdk;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 支付方式的基础实现类
 */
public abstract class PaymentBase {
    protected String componentName;

    /**
     * 构造支付组件
     * @param name 该支付组件的名称
     */
    public PaymentBase(String name) {
        componentName = name;
    }

    /**
     * 获取该支付组件的名称
     * @return 返回该支付组件的名称
     */
    public String getComponentName() {
        return componentName;
    }

    /**
     * 发起支付请求
     * @param activity 调起支付的activity
     * @param orderID 要支付的订单id
     * @param params 支付参数
     * @param amount 金额
     * @param productID 商品 id
     * @param productName 商品名称
     */
    public abstract void pay(Activity activity, long orderID, JSONObject params, float amount, String productID, String productName);

    /**
     * 附带用户与角色信息后发送POST请求
     * @param url 目标服务地址
     * @param params 请求参数
     * @return 服务端返回的JSON
     * @throws Exception 请求或解析失败时抛出
     */
    protected JSONObject doPost(String url, JSONObject params) throws Exception {
        // Both calls modify params in place. They add the user session fields and serverID and
        // gameUID (fillExtra is false), and then RequestHelper.doPost adds the app fields and
        // signs the body.
        RequestHelper.fillUserInfo(params);
        RequestHelper.fillCharacterInfo(params, false);

        // send
        return RequestHelper.doPost(url, params);
    }
}
