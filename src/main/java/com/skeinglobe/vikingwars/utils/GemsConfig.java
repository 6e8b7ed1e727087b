package com.skeinglobe.vikingwars.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's settings, read once from gemsconfig.properties on the class path.
 */
public class GemsConfig
{
	private static final String TAG = "GemsConfig";
	/**
	 * Stays empty when loading fails, so every getter then gives its absent result.
	 */
	private static final Properties ms_properties = new Properties();

	static {
		// A missing file gives a null stream; load(null) then throws the NullPointerException
		// caught below, so startup only logs.
		InputStream is = GemsConfig.class.getResourceAsStream("/gemsconfig.properties");
		try {
			ms_properties.load(is);
			is.close();
		} catch (IOException | NullPointerException e) {
			Log.e(TAG, "gemsconfig.properties could not be read: " + e);
		}
	}

	/** the value, or null when absent */
	public static String getProperty(String _strKey)
	{
		return ms_properties.getProperty(_strKey);
	}

	/** the value, or "" when absent */
	public static String getString(String _strKey)
	{
		return ms_properties.getProperty(_strKey, "");
	}

	public static boolean getBoolean(String _strKey)
	{
		// parseBoolean is true only for "true" in any case; an absent key or other text gives
		// false.
		return Boolean.parseBoolean(ms_properties.getProperty(_strKey));
	}

	public static String getBaseUrlMaster()
	{
		return getString("url.master");
	}

	public static String getBaseUrlGame()
	{
		return getString("url.game");
	}
}
