package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QuickSDK host, which no registry serves:  the channel's configuration, which the host fills.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private final Map<String, String> values = new HashMap<String, String>();
    private final int channelType = 0;
    private final String productCode = "";

    public static AppConfig getInstance() {
        return instance;
    }

    public synchronized String getConfigValue(String key) {
        return values.get(key);
    }

    public synchronized void addConfigValue(String key, String value) {
        values.put(key, value);
    }

    public int getChannelType() {
        return channelType;
    }

    public String getProductCode() {
        return productCode;
    }
}
