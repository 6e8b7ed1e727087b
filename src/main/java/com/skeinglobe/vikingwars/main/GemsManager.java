package com.skeinglobe.vikingwars.main;

import android.app.Activity;

/**
 * Process-wide state of the game: the current activity, the store choice and the platform.
 */
public class GemsManager
{
	private static GemsManager ms_data = null;

	private Activity m_currentActivity = null;
	private boolean m_bUseTStore = false;
	private PlatformInterface m_platformInterface = null;

	/**
	 * Created on first use; the same instance then serves the whole process.
	 */
	public static GemsManager getInstance()
	{
		if (ms_data == null) {
			ms_data = new GemsManager();
		}
		return ms_data;
	}

	public Activity getCurrentActivity() { return m_currentActivity; }
	public void setCurrentActivity(Activity _activity) { m_currentActivity = _activity; }

	public boolean isUseTStore() { return m_bUseTStore; }
	public void setUseTStore(boolean _bUseTStore) { m_bUseTStore = _bUseTStore; }

	/**
	 * Null until setPlatformInterface is called; ActivityInit and Gems call it without a null
	 * check, so it must be set before either starts.
	 */
	public PlatformInterface getPlatformInterface() { return m_platformInterface; }
	public void setPlatformInterface(PlatformInterface _platform) { m_platformInterface = _platform; }

	/** true while a Gems activity is alive and not finishing */
	public boolean resumeToGems()
	{
		Gems kGems = Gems.getInstance();
		return kGems != null && !kGems.isFinishing();
	}

	/** Finishes the Gems activity; from then on resumeToGems() is false. */
	public void onGemsDestroy()
	{
		Gems kGems = Gems.getInstance();
		if (kGems != null) {
			// isFinishing() is true right after finish(), which is what resumeToGems() checks;
			// ms_instance itself stays set until onDestroy.
			kGems.finish();
		}
	}
}
