/*
 * Stand-in for the ad-tracking SDK's ad-id tracking task: the server it sends to (j) and the
 * tracking URL (k) that its callback completes.
 */
package jp.co.galterix.android.a;

import jp.co.galterix.android.AdServer;

final class a_2 {
	final AdServer j;
	String k;

	a_2(AdServer server, String url) {
		this.j = server;
		this.k = url;
	}
}
