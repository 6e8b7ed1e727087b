/*
 * Stand-in for the ad-tracking SDK's tracker interface, as its tracker c implements it.
 */
package jp.co.galterix.android;

public interface f {
	void a();
	void a(String screenName);
	void b();
}
