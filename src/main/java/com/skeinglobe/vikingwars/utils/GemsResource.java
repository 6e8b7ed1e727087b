/*
 * Finds resource ids by name at run time with Resources.getIdentifier in the app's package, which
 * gives 0 for an unknown name. Layout and view ids use the given context. String ids use
 * GemsManager's current activity, which must already be set or the lookup throws
 * NullPointerException.
 */
package com.skeinglobe.vikingwars.utils;

import android.app.Activity;
import android.content.Context;

import com.skeinglobe.vikingwars.main.GemsManager;

/**
 * Resource ids looked up by name.
 */
public class GemsResource
{
	public static int getLayoutId(Context _kContext, String _strName)
	{
		return _kContext.getResources().getIdentifier(_strName, "layout", _kContext.getPackageName());
	}

	public static int getId(Context _kContext, String _strName)
	{
		return _kContext.getResources().getIdentifier(_strName, "id", _kContext.getPackageName());
	}

	/** a string id from the current activity's resources */
	public static int getStringId(String _strName)
	{
		Activity kActivity = GemsManager.getInstance().getCurrentActivity();
		return kActivity.getResources().getIdentifier(_strName, "string", kActivity.getPackageName());
	}
}
