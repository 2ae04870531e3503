/*
 * Collects the package name, version, signature and, on request, the OAID for the current app and
 * device. It serialises them together with build fields as JSON, either plain or encrypted for
 * sending. create fills everything except the OAID. initOAID fills the OAID asynchronously, so
 * toJson sends an empty OAID until it completes. The encryption key comes from the SDK's app key
 * and a time value, so the same time value must go along with the ciphertext.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前设备与应用信息
 */
class DeviceInfo {
    private static final int OAID_ASYNC = 1008614; // 结果将在回调中返回
    private int versionBuild;
    private String versionName = "";
    private String packageName;
    private String appSignature;
    private String oaid = "";

    /**
     * If the package lookup fails, the stack trace is printed and the version stays at 0 and the
     * empty name, while the package name and signature are still filled.
     */
    static DeviceInfo create(Activity activity) {
        DeviceInfo info = new DeviceInfo();
        info.packageName = activity.getPackageName();
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(info.packageName, 0);
            info.versionBuild = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.appSignature = Utils.getAppSignature(activity);
        return info;
    }

    /**
     * 获取OAID，handler只被调用一次：成功时rc为0，否则为设备标识服务的错误码
     */
    void initOAID(Activity activity, final TaskCompleteHandler handler) {
        // Both the listener and the immediate return code may report a result. Whichever claims
        // this flag first calls the handler, and the other is dropped, so the handler runs exactly
        // once.
        final AtomicBoolean done = new AtomicBoolean(false);
        int code = MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean supported, IdSupplier supplier) {
                // Covers a listener that fires before InitSdk returns, or fires again.
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                if (supported && supplier != null) {
                    oaid = supplier.getOAID();
                    // The oaid field is stored before the handler runs, so toJson called from the
                    // handler already includes it.
                    handler.onComplete(0, "", oaid);
                } else {
                    handler.onComplete(-1, "设备不支持OAID", null);
                }
            }
        });
        // A code of 0 or OAID_ASYNC means the answer comes through the listener. Any other code is
        // an immediate failure and goes to the handler with that code, unless the listener already
        // answered.
        if (code != 0 && code != OAID_ASYNC && done.compareAndSet(false, true)) {
            handler.onComplete(code, "获取OAID失败", null);
        }
    }

    int getVersionBuild() {
        return versionBuild;
    }

    String getVersionName() {
        return versionName;
    }

    String getPackageName() {
        return packageName;
    }

    String getAppSignature() {
        return appSignature;
    }

    /**
     * A JSONException is printed and the fields put before it are kept, so the result is always a
     * JSON string, possibly partial.
     */
    String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("oaid", oaid);
            json.put("packageName", packageName);
            json.put("versionCode", versionBuild);
            json.put("versionName", versionName);
            json.put("appSignature", appSignature);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 设备信息的JSON，以MD5(appKey + deviceTime)为AES密钥加密后Base64编码
     */
    String toEncryptedJson(long deviceTime) {
        try {
            // Example: app key "k" and deviceTime 12345 give the seed "k12345". Its MD5 digest is
            // 16 bytes, which makes an AES-128 key.
            String seed = SDK.getInstance().getAppKey() + deviceTime;
            byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("utf-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(toJson().getBytes("utf-8"));
            // NO_WRAP leaves out line breaks, so the result fits in a single string field.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, whether in the digest, the cipher or the encoding, is rethrown
            // unchecked, so callers get a string or an exception and never null.
            throw new RuntimeException(e);
        }
    }
}
