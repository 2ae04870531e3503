/*
 * Carries what the game supplies to start the SDK: app ID and key, channel ID, debug and OAID
 * switches, and payment components. Each value is read back as stored. getPaymentComponents hands
 * out the list itself, so changes made through it change these params.
 */
package com.brilebex.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化蓝猫SDK所需的参数
 */
public class AppParams {
    private int appID;
    private String appKey;
    private int channelID;
    private boolean debugMode = false;
    private boolean disableOAID = false;
    /**
     * Starts empty and never null. addPaymentComponent appends in call order and rejects neither
     * duplicates nor null.
     */
    private List<PaymentBase> paymentComponents = new ArrayList<PaymentBase>();

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDisableOAID() {
        return disableOAID;
    }

    public List<PaymentBase> getPaymentComponents() {
        return paymentComponents;
    }

    /**
     * 添加支付组件
     * @param component 要添加的支付组件
     */
    public void addPaymentComponent(PaymentBase component) {
        paymentComponents.add(component);
    }
}
