/*
 * Builds and sends signed JSON POST requests to the service. Callers first use the fill* helpers
 * to copy device, user session and character fields from the SDK's current state into the request
 * object. doPost then adds appID, channelID and a timestamp in seconds, signs the exact serialized
 * body and returns the reply parsed as JSON. doPost blocks on network I/O, so callers run it off
 * the UI thread, as the tasks do in doInBackground.
 */
package com.brilebex.sdk;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求实现
 */
class RequestHelper {
    /**
     * 整理当前设备信息
     * @param data 要填充的请求数据
     * @throws JSONException 写入失败时抛出
     */
    public static void fillDeviceInfo(JSONObject data) throws JSONException {
        DeviceInfo deviceInfo = SDK.getInstance().getDeviceInfo();
        // When there is no device info, nothing is added and no exception is thrown.
        if (deviceInfo != null) {
            // The same seconds value goes into deviceTime and into toEncryptedJson, so both
            // describe the same instant.
            long deviceTime = new Date().getTime() / 1000; // 当前客户端时间，精确到秒
            data.put("deviceTime", deviceTime);
            data.put("deviceHash", deviceInfo.toEncryptedJson(deviceTime));
            if (SDK.getInstance().isDebugMode()) {
                SDK.debug(deviceInfo.toJson());
            }
        }
    }

    /**
     * 整理当前用户信息
     * @param data 要填充的请求数据
     * @throws JSONException 写入失败时抛出
     */
    public static void fillUserInfo(JSONObject data) throws JSONException {
        UserInfo user = SDK.getInstance().getCurrentUser();
        if (user != null) {
            // generateSession runs on every fill, before the session getters are read, so the
            // fields below are read after it.
            user.generateSession();
            data.put("openID", user.getOpenID());
            data.put("session", user.getSession());
            data.put("sessionTime", user.getSessionTime());
        }
    }

    /**
     * 整理当前所选择的人物
     * @param data 要填充的请求数据
     * @throws JSONException 写入失败时抛出
     */
    public static void fillCharacterInfo(JSONObject data, boolean fillExtra) throws JSONException {
        CharacterInfo character = SDK.getInstance().getCurrentCharacter();
        if (character != null) {
            data.put("serverID", character.getServerID());
            data.put("gameUID", character.getGameUID());
            // fillExtra adds nickname, level and extraData. PaymentBase passes false, so payment
            // requests carry only serverID and gameUID.
            if (fillExtra) {
                data.put("gameNickname", character.getGameNickname());
                data.put("gameLevel", character.getGameLevel());
                data.put("extraData", character.getExtraData());
            }
        }
    }

    public static JSONObject doPost(String targetURL, JSONObject data) throws Exception {
        SDK.debug("request:" + targetURL);

        SDK sdk = SDK.getInstance();
        long appID = sdk.getAppID();
        int channelID = sdk.getChannelID(); // 渠道编号
        String appKey = sdk.getAppKey();

        // These puts change the caller's object and overwrite any keys of the same name that the
        // caller already set.
        data.put("appID", appID);
        data.put("channelID", channelID);

        long timestamp = new Date().getTime() / 1000; // 时间戳;
        data.put("timestamp", timestamp);

        String text = data.toString();
        SDK.debug("requestBody:" + text);

        // The signature is sha1hex of the body text with appKey appended. The body is serialized
        // once, and that same string is both signed and sent, so the header always matches the
        // bytes on the wire.
        String signature = Utils.sha1hex(text + appKey);

        URL url = new URL(targetURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("x-lmsdk-signature", signature);
        conn.setRequestProperty("x-lmsdk-appID", String.valueOf(appID));

        // Connect and read each time out after 9000 ms. The resulting exception is not a
        // JSONException, so the tasks report it as ERROR_NETWORK.
        conn.setConnectTimeout(9000);
        conn.setReadTimeout(9000);

        conn.setRequestMethod("POST");
        conn.setDoOutput(true);

        // getInputStream throws for HTTP status 400 and above, so error statuses reach the caller
        // as exceptions rather than as parsed JSON.
        try {
            conn.getOutputStream().write(text.getBytes("utf-8"));
            conn.getOutputStream().flush();
            conn.getOutputStream().close();

            // read
            InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "utf-8");
            final StringBuilder response = new StringBuilder();
            final char[] buffer = new char[256];
            int count;
            // Reads 256 chars at a time until read returns -1 at the end of the stream.
            while ((count = reader.read(buffer)) > 0) {
                response.append(buffer, 0, count);
            }
            reader.close();

            String responseBody = response.toString();
            SDK.debug("responseBody:" + responseBody);

            // A body that is not JSON throws JSONException, which callers map to
            // ERROR_BAD_RESPONSE. The finally block disconnects on both the success and the
            // failure path.
            return new JSONObject(responseBody);
        } finally {
            conn.disconnect();
        }
    }
}
