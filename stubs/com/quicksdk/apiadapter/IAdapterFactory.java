package com.quicksdk.apiadapter;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  the factory through which it loads a channel's adapters.
 */
public interface IAdapterFactory {
    IActivityAdapter adtActivity();

    IExtendAdapter adtExtend();

    IPayAdapter adtPay();

    ISdkAdapter adtSdk();

    IUserAdapter adtUser();
}
