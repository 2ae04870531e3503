/*
 * Static helpers shared across the SDK: hex digests of bytes and text, a digest of the app's
 * signing certificate, and run-time lookup of resource ids by name, so the library needs no
 * compiled R references. The digest helpers wrap any failure in RuntimeException, so callers see
 * only unchecked errors.
 */
package com.brilebex.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

class Utils {
    final static char[] HEX_DIGITS = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Each byte becomes two lowercase hex characters, high nibble first; the & 0x0F after the
     * shift drops sign-extended bits, so byte -91 (0xA5) gives "a5". Empty input gives an empty
     * string.
     */
    static String hexEncode(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            hex.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]);
            hex.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return hex.toString();
    }

    static String md5hex(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            return hexEncode(digest.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null input returns null instead of throwing; other text is hashed as its UTF-8 bytes.
     */
    static String sha1hex(String in) {
        if(in == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(in.getBytes("utf-8"));
            return hexEncode(digest.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the first signing certificate is digested; if the package cannot be found, an empty
     * string is returned rather than an error.
     */
    static String getAppSignature(Context context) {
        PackageManager pm = context.getPackageManager();
        String sign;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            sign = Utils.md5hex(signature.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            sign = "";
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Returns 0 when the app package has no resource of that name and type.
     */
    static int getResourceIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    static int getResourceDrawable(Context context, String id) {
        return getResourceIdentifier(context, id, "drawable");
    }

    static int getResourceString(Context context, String id) {
        return getResourceIdentifier(context, id, "string");
    }

    static int getResourceLayout(Context context, String id) {
        return getResourceIdentifier(context, id, "layout");
    }

    static int getResourceID(Context context, String id) {
        return getResourceIdentifier(context, id, "id");
    }
}
