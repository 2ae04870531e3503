package com.quicksdk.apiadapter.lanmao;

import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.quicksdk.utility.AppConfig;

/**
 * Receives the device ID result requested by MdidSdkHelper.InitSdk.
 */
class ChannelApplication$1 implements IIdentifierListener {
    final ChannelApplication application;

    ChannelApplication$1(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier supplier) {
        // Stores the OAID whenever a supplier is given. The supported flag is not checked.
        if (supplier != null) {
            String oaid = supplier.getOAID();
            Log.e(application.logTag, "oaid is " + oaid);
            AppConfig.getInstance().addConfigValue("channel_oaid", oaid);
        }
    }
}
