/*
 * Connects host activity and application lifecycle calls to the BrileBex SDK for this channel, and
 * is used as a lazily created singleton. onApplicationInit must run first, because it stores the
 * application context that getResId needs and builds logTag. The other adapters copy logTag when
 * their own singletons are created. Create, pause, resume, destroy and activity-result calls are
 * logged and then passed on to BrileBex.
 */
package com.quicksdk.apiadapter.lanmao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brilebex.sdk.BrileBex;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;

/**
 * Forwards lifecycle calls to BrileBex where it has a hook. onNewIntent, onRestart, onStart and
 * onStop only log.
 */
public class ActivityAdapter implements IActivityAdapter {
    /**
     * Empty until onApplicationInit runs, so a copy taken before then stays empty.
     */
    public static String logTag = "";

    private static Context appContext;

    /**
     * The JVM initialises the holder class on the first getInstance call, which creates the single
     * instance exactly once without explicit locking.
     */
    private static class AdapterHolder {
        static ActivityAdapter instance = new ActivityAdapter();

        private AdapterHolder() {
        }
    }

    public static ActivityAdapter getInstance() {
        return AdapterHolder.instance;
    }

    /**
     * Looks up a resource id by name and type, for example ("app_name", "string"), in the app's
     * own package. Resources.getIdentifier returns 0 when nothing matches. It relies on
     * appContext, so it only works between onApplicationInit and onDestroy.
     */
    public static int getResId(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        Log.i(logTag, "onActivityResult");
        BrileBex.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onApplicationInit(Context context) {
        ActivityAdapter.appContext = context;
        // A configured channel name of lanmao gives channel.lanmao, and a missing value gives
        // channel.null.
        logTag = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.i(logTag, "onApplicationInit");
    }

    @Override
    public void onCreate(Activity activity) {
        Log.i(logTag, "onCreate");
        BrileBex.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(logTag, "onDestroy");
        // Cleared before the BrileBex call, so getResId cannot be used from here on.
        ActivityAdapter.appContext = null;
        BrileBex.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(logTag, "onNewIntent");
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(logTag, "onPause");
        BrileBex.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(logTag, "onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(logTag, "onResume");
        BrileBex.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(logTag, "onStart");
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(logTag, "onStop");
    }

}
