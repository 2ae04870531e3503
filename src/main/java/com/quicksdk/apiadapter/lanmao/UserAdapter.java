/*
 * Connects QuickSDK's user operations to the BrileBex SDK. Login and logout requests go to
 * BrileBex, and the public success, cancel and failure methods pass outcomes on to whichever
 * QuickSDK notifier is registered. The cached userInfo is the shared state: a login or
 * account-switch success sets it, a logout success clears it, and getUserInfo returns it. Role
 * data is first run through CheckGameRoleInfo and then reported to BrileBex as a CharacterInfo.
 */
package com.quicksdk.apiadapter.lanmao;

import android.app.Activity;
import android.util.Log;

import com.brilebex.sdk.CharacterInfo;
import com.brilebex.sdk.BrileBex;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;

public class UserAdapter implements IUserAdapter {
	private UserInfo userInfo = null;
	/**
	 * Copied once, when the singleton is built, so every log line shares ActivityAdapter's tag.
	 */
	private String logTag = ActivityAdapter.logTag;

	/**
	 * The JVM initialises this holder class only on the first getInstance call, so the single
	 * instance is created lazily and class initialisation keeps that thread-safe.
	 */
	private static class AdapterHolder {
		static UserAdapter instance = new UserAdapter();

		private AdapterHolder() {
		}
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.instance;
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		// Null before any login or switch success, and null again after logoutSuccessed.
		return userInfo;
	}

	@Override
	public void login(Activity activity) {
		Log.d(logTag, "login");
		// Only exceptions thrown synchronously by BrileBex.login are caught here; they become both
		// an error report and a failure notification.
		try {
			// Call the login interface of the SDK.
			BrileBex.login(activity, false);
		} catch (Exception e) {
			// Report the error.
			ExCollector.reportError(e, ExNode.LOGIN);
			// Notify QuickSDK that the login failed.
			loginFailed(e);
		}
	}

	public void loginCanceled() {
		Log.d(logTag, "login canceled");
		// With no login notifier registered, a cancel is only logged.
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	public void loginFailed(String message) {
		Log.e(logTag, "login failed content：" + message);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			// A null message is sent as an empty string so the notifier never receives null; the
			// second argument is always empty.
			QuickSDK.getInstance().getLoginNotifier()
					.onFailed(message == null ? "" : message, "");
		}
	}

	public void loginFailed(Throwable e) {
		Log.e(logTag, "login failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			// Unlike the String overload, e.getMessage() is passed unchanged and may be null.
			QuickSDK.getInstance().getLoginNotifier()
					.onFailed(e.getMessage(), "");
		}
	}

	public void loginSuccessed(Activity activity, String uid,
			String userName, String token) {
		Log.d(logTag, "login successed");
		// userInfo used to getUserInfo is now available
		userInfo = new UserInfo();
		// The fields are filled before Connect.login is called, so that verification sends this
		// uid and token.
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// Verify the login through QuickSDK's connection, which notifies the login listener
		Connect.getInstance().login(activity, userInfo,
				QuickSDK.getInstance().getLoginNotifier());
	}

	@Override
	public void logout(Activity activity) {
		Log.d(logTag, "logout");
		try {
			// Call the logout interface of the SDK.
			BrileBex.logout();
		} catch (Exception e) {
			// Report the error.
			ExCollector.reportError(e, ExNode.LOGOUT);
			// Notify QuickSDK that the logout failed.
			logoutFailed(e);
		}
	}

	public void logoutFailed(String message) {
		Log.e(logTag, "logout failed content：" + message);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier()
					.onFailed(message == null ? "" : message, "");
		}
	}

	public void logoutFailed(Throwable e) {
		Log.e(logTag, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier()
					.onFailed(e.getMessage(), "");
		}
	}

	public void logoutSuccessed() {
		Log.d(logTag, "logout successed");
		// Clear the cached user so getUserInfo returns null
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo,
			boolean isLogout) {
		Log.d(logTag, "setGameRoleInfo");
		// Check parameter
		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);

		CharacterInfo cInfo = new CharacterInfo();
		cInfo.setServerID(CheckGameRoleInfo.getServerID());
		cInfo.setGameUID(CheckGameRoleInfo.getGameRoleID());
		cInfo.setGameNickname(CheckGameRoleInfo.getGameRoleName());
		// The level string is parsed as an integer, e.g. "12" becomes 12; a non-numeric level
		// throws NumberFormatException, which is not caught here.
		cInfo.setGameLevel(Integer.valueOf(CheckGameRoleInfo.getGameRoleLevel()));
		cInfo.setExtraData("");
		BrileBex.reportCharacter(cInfo);
	}

	public void switchAccountCanceled() {
		Log.d(logTag, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	public void switchAccountFailed(String message) {
		Log.e(logTag, "switchAccount failed content：" + message);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier()
					.onFailed(message == null ? "" : message, "");
		}
	}

	public void switchAccountSuccessed(Activity activity, String uid,
			String userName, String token) {
		Log.d(logTag, "switchAccount successed");
		// userInfo used to getUserInfo is now available
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// Verify the login through QuickSDK's connection, which notifies the switch account listener
		Connect.getInstance().login(activity, userInfo,
				QuickSDK.getInstance().getSwitchAccountNotifier());
	}
}
