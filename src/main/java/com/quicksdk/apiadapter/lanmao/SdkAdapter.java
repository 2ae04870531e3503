package com.quicksdk.apiadapter.lanmao;

import android.app.Activity;
import android.util.Log;

import com.brilebex.sdk.AppParams;
import com.brilebex.sdk.BrileBex;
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
	 * Static, so it copies ActivityAdapter.logTag once, when this class is first loaded.
	 */
	private static String logTag = ActivityAdapter.logTag;
	/**
	 * Never set to true here, so isShowExitDialog always returns false.
	 */
	private boolean showExitDialog = false;
    
    public static SdkAdapter getInstance() {
        return SdkAdapter$AdapterHolder.instance;
    }

    @Override
    public void checkUpdate(Activity activity) 
    {
    	
    }

    @Override
    public void exit(Activity activity) 
    {
    	Log.d(logTag, "exit");
		try 
		{
			// Exit is reported as successful at once. No channel call is made.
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
			// Registered before initialize so that the init result callbacks reach this adapter.
			BrileBex.setEventHandler(new SdkAdapter$1(this, activity));

			final AppParams appParams = new AppParams();
			// Integer.valueOf throws on a missing or non-numeric value, and the catch reports that
			// as an init failure.
			appParams.setAppID(Integer.valueOf(AppConfig.getInstance().getConfigValue("app_id")));
			appParams.setAppKey(AppConfig.getInstance().getConfigValue("app_key"));
			appParams.setChannelID(Integer.valueOf(AppConfig.getInstance().getConfigValue("channel_id")));
			appParams.setDebugMode(true);

			BrileBex.initialize(activity, appParams);

		}
		catch(Exception e)
		{
			ExCollector.reportError(e, ExNode.INIT);
			initFailed(e);
		}


	}
    
    /**
     * Called from the channel event handler when onInitSuccess fires.
     */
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
    
    /**
     * Used for channel error callbacks. A null message is passed on as an empty string.
     */
    public void initFailed(String msg)
    {
    	Log.e(logTag, "init failed:" + msg);
    	if(QuickSDK.getInstance().getInitNotifier() !=null)
    	{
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
     * Logs the whole stack trace as one entry between begin and end markers.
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

}
