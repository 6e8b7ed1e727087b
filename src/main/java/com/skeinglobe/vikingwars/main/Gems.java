/*
 * Hosts the game screen on top of Cocos2dxActivity. Each lifecycle callback runs the framework
 * step first and then the matching hooks of the PlatformInterface that GemsManager holds. Codes
 * from native code are either turned into other platform codes or passed on unchanged. ms_instance
 * points at the live screen so that GemsManager and others can reach it.
 */
package com.skeinglobe.vikingwars.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import platforms.dena.mobage.MobageData;

/**
 * The game screen. Every lifecycle step goes on to the platform, and the codes that native code
 * posts through getJniHandler() reach it on the main thread.
 */
public class Gems extends Cocos2dxActivity
{
	private static final String TAG = "Gems";
	private static Gems ms_instance = null;

	private final Handler m_kJniHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleJniMessage(msg);
		}
	};

	public static Gems getInstance() { return ms_instance; }

	/** the session id that the OAuth login stored */
	public String getSessionId() { return MobageData.getInstance().getAccessToken(); }

	public Handler getJniHandler() { return m_kJniHandler; }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Set before the platform hooks run, so any hook that calls Gems.getInstance() already
		// gets this screen.
		ms_instance = this;
		GemsManager.getInstance().setCurrentActivity(this);
		platform().onCreate_(this, savedInstanceState);
		platform().onCreateGemsActivity(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		platform().onStart_(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Marks this screen as current again, because login or other activities may have become
		// current while it was away; GemsResource.getStringId reads this value.
		GemsManager.getInstance().setCurrentActivity(this);
		platform().onResume_(this);
		platform().onResumeGemsActivity(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		platform().onPause_(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		platform().onStop_(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		platform().onRestart_(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy");

		platform().onDestroy_(this);
		platform().onDestroyGemsActivity();
		// Cleared only if it still points here, because a newer Gems may have set itself before
		// this one is destroyed.
		if (ms_instance == this) {
			ms_instance = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		platform().onNewIntent(intent);
	}

	/**
	 * Read again on every call, so a platform must be set in GemsManager before any lifecycle
	 * step, or the call throws NullPointerException.
	 */
	private PlatformInterface platform()
	{
		return GemsManager.getInstance().getPlatformInterface();
	}

	@SuppressWarnings("unchecked")
	private void handleJniMessage(Message msg)
	{
		Log.d(TAG, "handleJniMessage() " + msg.what);

		switch (msg.what)
		{
		case 300:
		{
			// Code 300 expects msg.obj to be a Pair of action number and argument; any other
			// object throws ClassCastException.
			Pair<Integer, Object> param = (Pair<Integer, Object>) msg.obj;
			platform().invokeCustomAction(param.first, param.second);
			break;
		}
		case 501:
			platform().billing(this, (BillingInfo) msg.obj);
			break;
		// Codes 510, 512 and 513 become platform codes 9, 2 and 5 with no data attached.
		case 510:
			platform().handleJniMessage(Message.obtain(null, 9));
			break;
		case 512:
			platform().handleJniMessage(Message.obtain(null, 2));
			break;
		case 513:
			platform().handleJniMessage(Message.obtain(null, 5));
			break;
		case 514:
		case 515:
		{
			Map<String, String> params = (Map<String, String>) msg.obj;
			// A key missing from the map leaves null in that half of the pair.
			Pair<String, String> target = new Pair<String, String>(params.get("friendId"), params.get("message"));
			// 514 becomes platform code 3 and 515 becomes 4, each carrying the same (friendId,
			// message) pair.
			platform().handleJniMessage(Message.obtain(null, msg.what == 514 ? 3 : 4, target));
			break;
		}
		default:
			// Any other code reaches the platform unchanged; the base class only logs it.
			platform().handleJniMessage(msg);
			break;
		}
	}
}
