package com.skeinglobe.vikingwars.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Runs once after the splash: the platform moves on to its own login, or the game starts.
 */
public class ActivityInit extends Activity
{
	private static final String TAG = "ActivityInit";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Registered before the platform hooks run, so code that reads
		// GemsManager.getCurrentActivity() during them gets this activity.
		GemsManager.getInstance().setCurrentActivity(this);

		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
		platform.onCreateActivityInit(this);
		// A true return means the platform has started its own login screen, so Gems is started
		// only when the platform declines.
		if (!platform.moveToOAuthLoginAcitity(this)) {
			startActivity(new Intent(this, Gems.class));
		}
		// Finishes on both paths, so this activity never stays on the back stack.
		finish();
	}
}
