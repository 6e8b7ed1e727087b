package com.skeinglobe.vikingwars.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

/**
 * The hooks through which the game reaches its platform. Each base does nothing unless noted, so
 * a platform overrides only what it handles.
 */
public abstract class PlatformInterface
{
	private static final String TAG = "PlatformInterface";

	/**
	 * isLogout is a boxed Boolean and is passed on as given, null included.
	 */
	public interface OnGameExitCallback
	{
		public void onGameExit(Boolean isLogout);
	}

	/** Tells the callback at once. */
	public void onGameExit(Boolean isLogout, OnGameExitCallback onGameExitCallback)
	{
		// A null callback is allowed and ignored.
		if (onGameExitCallback != null) {
			onGameExitCallback.onGameExit(isLogout);
		}
	}

	/** Logs a code that no platform handles. */
	public void handleJniMessage(Message _kMsg)
	{
		// Overrides can call this for codes they don't handle, so unknown codes still get logged.
		Log.d(TAG, "handleJniMessage() unhandled code: " + _kMsg.what);
	}

	public void billing(Context _kContext, BillingInfo _kBillingInfo) {}

	public void invokeCustomAction(int action, Object _obj) {}

	public void refreshFriends() {}

	public void openOfficialPage(Activity _kActivity) {}

	/**
	 * Empty when the platform has no event query to add.
	 */
	public String getEventLinkQueryString() { return ""; }

	/** Returns false: without a platform login, the game starts directly. */
	public boolean moveToOAuthLoginAcitity(Activity activity) { return false; }

	/**
	 * Lifecycle mirrors; Gems calls each one after the matching super call.
	 */
	public void onCreate_(Activity _activity, Bundle savedInstance) {}
	public void onStart_(Activity _activity) {}
	public void onResume_(Activity _activity) {}
	public void onPause_(Activity _activity) {}
	public void onStop_(Activity _activity) {}
	public void onRestart_(Activity _activity) {}
	public void onDestroy_(Activity _activity) {}

	/**
	 * Screen hooks: ActivityInit calls the first before deciding on login; Gems calls the rest
	 * from its own lifecycle.
	 */
	public void onCreateActivityInit(Context _kContext) {}
	public void onOpenNoticeActivity(Context _kContext) {}
	public void onCreateGemsActivity(Bundle savedInstanceState) {}
	public void onResumeGemsActivity(Context _kContext) {}
	public void onDestroyGemsActivity() {}
	public void onNewIntent(Intent intent) {}
}
