/*
 * Stand-in for the ad-tracking SDK's request task: it sends each URL to the server.
 */
package jp.co.galterix.android;

import android.os.AsyncTask;

public class j extends AsyncTask<String, Void, Void> {
	private final AdServer m_server;

	public j(AdServer server) {
		m_server = server;
	}

	@Override
	protected Void doInBackground(String... urls) {
		for (String url : urls) {
			m_server.send(url);
		}
		return null;
	}
}
