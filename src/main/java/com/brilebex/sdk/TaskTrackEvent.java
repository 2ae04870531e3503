/*
 * Sends a named event with its parameter map, plus user and character info, to the event-tracking
 * service. The result stays in rc and message, with no callback.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * 事件追踪任务
 */
class TaskTrackEvent extends AsyncTask<Object, Integer, Void> {
    /**
     * Starts at -1, so the task does not read as successful before a reply arrives.
     */
    private int rc = -1;
    private String message;
    private String eventName;
    private Map<String, Object> eventParams;

    /**
     * 构造函数
     * @param eventName 事件名称
     * @param eventParams 事件参数
     */
    public TaskTrackEvent(String eventName, Map<String, Object> eventParams) {
        this.eventName = eventName;
        this.eventParams = eventParams;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        try {
            JSONObject postParams = new JSONObject();
            postParams.put("eventName", eventName);
            // The map is converted to a nested JSON object, so its values must be types that
            // JSONObject can wrap.
            postParams.put("eventParams", new JSONObject(this.eventParams));
            RequestHelper.fillUserInfo(postParams);
            RequestHelper.fillCharacterInfo(postParams, false);

            String reqPath = SDK.getServicePath("/event/track");
            JSONObject json = RequestHelper.doPost(reqPath, postParams);
            this.rc = json.optInt("rc", BrileBex.ERROR_BAD_RESPONSE);
            if (this.rc != 0) {
                this.message = json.optString("msg", "未知错误");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.rc = BrileBex.ERROR_NETWORK;
            this.message = "网络错误";
        }
        return null;
    }
}
