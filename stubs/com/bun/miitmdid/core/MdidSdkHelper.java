package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the device id service (OAID), which no registry serves. It answers at once through
 * the listener with an id made from this device's facts, the same for every app on the device.
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes((Build.FINGERPRINT + androidID).getBytes()).toString();
        listener.OnSupport(isGetOAID, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        // Always 0 here; MSA's InitSdk answers error codes when the device is not supported.
        return 0;
    }
}
