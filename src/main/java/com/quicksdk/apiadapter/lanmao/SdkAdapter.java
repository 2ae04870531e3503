/*
 * Initialises the BrileBex SDK from AppConfig values and turns its events into QuickSDK init,
 * exit, pay and login notifications. init registers a ChannelEventHandler and then calls
 * BrileBex.initialize. Success is reported only when the SDK calls back onInitSuccess, while
 * failure comes either from an exception thrown during setup or from the SDK's onError event. exit
 * reports success at once without calling the SDK. The handler sends pay results to the PayAdapter
 * singleton and login results to UserAdapter.
 */
package com.quicksdk.apiadapter.lanmao;

import android.app.Activity;
import android.util.Log;

import com.brilebex.sdk.AppParams;
import com.brilebex.sdk.BrileBex;
import com.brilebex.sdk.EventHandler;
import com.brilebex.sdk.UserInfo;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter 
{
	/**
	 * Because the field is static, its value is copied from ActivityAdapter.logTag when this class
	 * is first loaded.
	 */
	private static String logTag = ActivityAdapter.logTag;
	/**
	 * Nothing here ever changes it, so isShowExitDialog always returns false.
	 */
	private boolean showExitDialog = false;
    
    private static class AdapterHolder {
        static SdkAdapter instance = new SdkAdapter();

        private AdapterHolder() {
        }
    }

    public static SdkAdapter getInstance() {
        return AdapterHolder.instance;
    }

    @Override
    public void checkUpdate(Activity activity) 
    {
    	
    }

    @Override
    public void exit(Activity activity) 
    {
    	Log.d(logTag, "exit");
		// exitSuccessed only logs and notifies, so this catch handles an exception thrown by the
		// exit notifier itself.
		try 
		{
			exitSuccessed();
		} catch (Exception e) 
		{
			ExCollector.reportError(e, ExNode.EXIT);
			exitFailed(e);
		}
    	
    }

    @Override
    public String getChannelSdkVersion() {
    	return "1.4.0";
    }

    @Override
    public String getSdkSubVersion() {
    	
    	return "5";
    }

    @Override
    public void init(Activity activity) {

		Log.d(logTag, "init");
		try
		{
			// Registered before initialize so that events the SDK raises during or after
			// initialisation reach this adapter.
			BrileBex.setEventHandler(new ChannelEventHandler(this, activity));

			final AppParams appParams = new AppParams();
			// Integer.valueOf throws NumberFormatException when app_id or channel_id is missing or
			// not a number, and the catch turns that into an init failure.
			appParams.setAppID(Integer.valueOf(AppConfig.getInstance().getConfigValue("app_id")));
			appParams.setAppKey(AppConfig.getInstance().getConfigValue("app_key"));
			appParams.setChannelID(Integer.valueOf(AppConfig.getInstance().getConfigValue("channel_id")));
			appParams.setDebugMode(true);

			BrileBex.initialize(activity, appParams);

		}
		catch(Exception e)
		{
			// Any exception from setup, including one from initialize, is recorded under the INIT
			// node and then reported through initFailed.
			ExCollector.reportError(e, ExNode.INIT);
			initFailed(e);
		}


	}
    
    public void initSuccessed()
    {
    	Log.d(logTag, "init successed");
		if (QuickSDK.getInstance().getInitNotifier() != null)
		{
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
    }
    
    public void initFailed(Throwable throwable)
    {
    	Log.e(logTag, "init failed");
    	printThrowableInfo(throwable);
    	if(QuickSDK.getInstance().getInitNotifier() !=null)
    	{
    		QuickSDK.getInstance().getInitNotifier().onFailed(throwable.getMessage(), "");
    	}
    }
    
    public void initFailed(String msg)
    {
    	Log.e(logTag, "init failed:" + msg);
    	if(QuickSDK.getInstance().getInitNotifier() !=null)
    	{
    		// A null message is sent as an empty string so the notifier receives text.
    		QuickSDK.getInstance().getInitNotifier().onFailed(msg == null ? "" : msg, "");
    	}
    }
    public void exitSuccessed()
    {
		Log.d(logTag, "exit successed");
		if (QuickSDK.getInstance().getExitNotifier() != null)
		{
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
    }
    
    public void exitFailed(Throwable throwable)
    {
		Log.e(logTag, "exit failed");
		printThrowableInfo(throwable);
		if (QuickSDK.getInstance().getExitNotifier() != null)
		{
			QuickSDK.getInstance().getExitNotifier().onFailed(throwable.getMessage(), "");
		}
    }
    
    public void exitFailed(String message)
    {
    	Log.e(logTag, "exit failed :" + message);
		if (QuickSDK.getInstance().getExitNotifier() != null)
		{
			QuickSDK.getInstance().getExitNotifier().onFailed(message == null ? "" : message, "");
		}
    }
    
    /**
     * Writes the stack trace into an in-memory buffer so it appears as a single log entry between
     * the begin and end markers. PayAdapter uses this method too.
     */
    public static void printThrowableInfo(Throwable throwable)
    {
    	Log.e(logTag, "====printThrowableInfo begin====");
    	StringWriter stringWriter = new StringWriter();
    	PrintWriter printWriter = new PrintWriter(stringWriter);
    	throwable.printStackTrace(printWriter);
    	Log.e(logTag, stringWriter.toString());
    	Log.e(logTag, "====printThrowableInfo end====");
    }

    @Override
    public boolean isShowExitDialog()
	{
    	return showExitDialog;
    }

    /**
     * Routes BrileBex events to the adapter singletons. It keeps the activity from init for login
     * reporting.
     */
    private static class ChannelEventHandler implements EventHandler {

        private final Activity activity;
        final SdkAdapter sdkAdapter;

        ChannelEventHandler(SdkAdapter adapter, Activity activity) {
            this.sdkAdapter = adapter;
            this.activity = activity;
        }

        @Override
        public void onInitSuccess() {
            sdkAdapter.initSuccessed();
        }

        @Override
        public void onError(int rc, String msg) {
            // Every SDK error, whenever it happens, is reported as an init failure carrying the
            // code and message. For example, rc 5 with message timeout gives text ending in rc=5,
            // message=timeout.
            sdkAdapter.initFailed("发生错误, rc=" + rc + ", message=" + msg);
        }


        @Override
        public void onOrderCreateSuccess(long orderID) {
            Log.d("myApp", "订单创建成功, 订单号=" + orderID);
        }

        @Override
        public void onOrderPaySuccess(long orderID) {
            // orderID is not passed on, because PayAdapter reports the order it stored during its
            // last pay call.
            PayAdapter.getInstance().paySuccessed();
        }


        @Override
        public void onOrderPayFail(long orderID, int rc, String msg) {
            // rc and msg are not passed on, so the failure text carries only the order number.
            PayAdapter.getInstance().payFailed("订单支付失败, 订单号=" + orderID);
        }

        @Override
        public void onOrderCancel() {
            PayAdapter.getInstance().payCanceled();
        }

        @Override
        public void onUserLoginSuccess(UserInfo userInfo) {
            BrileBex.toggleFloatBall(true);
            // The open id, converted with String.valueOf, is passed as both of the first two
            // string arguments and the token as the third. The activity is the one that was given
            // to init.
            UserAdapter.getInstance().loginSuccessed(activity, String.valueOf(userInfo.getOpenID()), String.valueOf(userInfo.getOpenID()), userInfo.getToken());
        }

        @Override
        public void onUserLoginCancel() {
            UserAdapter.getInstance().loginCanceled();
        }

        @Override
        public void onUserLogout() {
            // Hides the floating ball that login and pay turn on, then reports the logout.
            BrileBex.toggleFloatBall(false);
            UserAdapter.getInstance().logoutSuccessed();
        }
    }
}
