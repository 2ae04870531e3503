/*
 * Provides this channel's extension entry points as a singleton that supports none of them.
 * isFunctionSupported returns false for every code, and callFunction only logs the code it was
 * given.
 */
package com.quicksdk.apiadapter.lanmao;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.apiadapter.IExtendAdapter;

public class ExtendAdapter implements IExtendAdapter {
	/**
	 * Taken from ActivityAdapter.logTag when the singleton is created.
	 */
	private String logTag = ActivityAdapter.logTag;
	
	private static class AdapterHolder {
		static ExtendAdapter instance = new ExtendAdapter();

		private AdapterHolder() {
		}
	}

	public static ExtendAdapter getInstance() {
		return AdapterHolder.instance;
	}
	
	@Override
	public void callFunctionWithParams(Activity activity, int funcCode,
			Object... params) {
		
	}

	@Override
	public String callFunction(Activity activity, int funcCode) {
		Log.d(logTag, "callFunction:" + funcCode);
		return "";
	}

	@Override
	public boolean isFunctionSupported(int funcCode) {
		return false;
	}

	@Override
	public void callFunctionWithParamsCallBack(Activity activity,
			int funcCode, BaseCallBack callBack, Object... params) {
		
	}
}
