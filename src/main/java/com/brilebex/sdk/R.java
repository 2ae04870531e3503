package com.brilebex.sdk;

import com.quicksdk.apiadapter.lanmao.ActivityAdapter;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int lmsdk_float_ball       = ActivityAdapter.getResId("lmsdk_float_ball", "drawable");
        public static final int lmsdk_float_ball_bg    = ActivityAdapter.getResId("lmsdk_float_ball_bg", "drawable");
    }

    public static final class id {
        public static final int lmsdk_webview        = ActivityAdapter.getResId("lmsdk_webview", "id");
        public static final int imageView2           = ActivityAdapter.getResId("imageView2", "id");
    }

    public static final class layout {
        public static final int lmsdk_web_dialog     = ActivityAdapter.getResId("lmsdk_web_dialog", "layout");
        public static final int lmsdk_floatball      = ActivityAdapter.getResId("lmsdk_floatball", "layout");
    }

    public static final class string {
        public static final int lmsdk_account_digits        = ActivityAdapter.getResId("lmsdk_account_digits", "string");
        public static final int lmsdk_upgrade_title         = ActivityAdapter.getResId("lmsdk_upgrade_title", "string");
        public static final int lmsdk_upgrade_message       = ActivityAdapter.getResId("lmsdk_upgrade_message", "string");
        public static final int lmsdk_upgrade_message_force = ActivityAdapter.getResId("lmsdk_upgrade_message_force", "string");
        public static final int lmsdk_upgrade_ok            = ActivityAdapter.getResId("lmsdk_upgrade_ok", "string");
        public static final int lmsdk_upgrade_cancel        = ActivityAdapter.getResId("lmsdk_upgrade_cancel", "string");
    }
}
