/*
 * Starts the device identifier (OAID) lookup when the application process is created and logs the
 * result code it returns straight away. When the SDK later delivers an identifier supplier, the
 * listener stores its OAID in AppConfig under channel_oaid. Nothing is stored if the supplier is
 * null.
 */
package com.quicksdk.apiadapter.lanmao;

import android.app.Application;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.quicksdk.utility.AppConfig;

public class ChannelApplication extends Application {
    String logTag = "channel.lanmao";

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // The listener gets this application only so it can reuse its log tag. Any exception
            // from InitSdk is printed and swallowed, so application startup continues.
            int errorCode = MdidSdkHelper.InitSdk(this, true, new OaidListener(this));

            // Each listed code selects its own log message, and any other value falls through to
            // the last branch. The raw code is logged afterwards in every case.
            if (errorCode == 1008612) {
                Log.e(logTag, "获取OAID：不支持的设备");
            } else if (errorCode == 1008613) {
                Log.e(logTag, "获取OAID：加载配置文件出错");
            } else if (errorCode == 1008611) {
                Log.e(logTag, "获取OAID：不支持的设备厂商");
            } else if (errorCode == 1008614) {
                Log.e(logTag, "获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (errorCode == 1008615) {
                Log.e(logTag, "获取OAID：反射调用出错");
            } else {
                Log.e(logTag, "获取OAID：获取成功");
            }
            Log.e(logTag, "oaid is " + errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static class OaidListener implements IIdentifierListener {
        final ChannelApplication application;

        OaidListener(ChannelApplication application) {
            this.application = application;
        }

        @Override
        public void OnSupport(boolean supported, IdSupplier supplier) {
            if (supplier != null) {
                String oaid = supplier.getOAID();
                Log.e(application.logTag, "oaid is " + oaid);
                AppConfig.getInstance().addConfigValue("channel_oaid", oaid);
            }
        }
    }
}
