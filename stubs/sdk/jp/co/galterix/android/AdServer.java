/*
 * Stand-in for the ad service's server (an ad service is not rebuilt): it keeps the requests it
 * got, in order.
 */
package jp.co.galterix.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdServer {
	private static final AdServer ms_instance = new AdServer();

	public final List<String> m_requests = Collections.synchronizedList(new ArrayList<String>());

	public static AdServer getInstance() { return ms_instance; }

	public void send(String request) { m_requests.add(request); }
}
