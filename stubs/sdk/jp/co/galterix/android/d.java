/*
 * Stand-in for the ad-tracking SDK's host: from its Context it gives the app id (the package
 * name), an install id kept in the package-named preferences, a tracking id for this host, the
 * send switch (on unless the preference "ad_tracking_send" turns it off) and the server that the
 * tasks send to.
 */
package jp.co.galterix.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class d {
	private final Context m_context;
	private final String m_trackingId = UUID.randomUUID().toString();

	public d(Context context) {
		m_context = context.getApplicationContext();
	}

	/** app id */
	public String m() { return m_context.getPackageName(); }

	/** install id, made once and kept */
	public String l() {
		SharedPreferences pref = preferences();
		String installId = pref.getString("ad_install_id", null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			pref.edit().putString("ad_install_id", installId).commit();
		}
		return installId;
	}

	/** tracking id */
	public String s() { return m_trackingId; }

	/** send switch */
	public boolean e() { return preferences().getBoolean("ad_tracking_send", true); }

	/** the server the tasks send to */
	public AdServer h() { return AdServer.getInstance(); }

	private SharedPreferences preferences() {
		return m_context.getSharedPreferences(m_context.getPackageName(), Context.MODE_PRIVATE);
	}
}
