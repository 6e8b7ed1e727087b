/*
 * Stand-in for the ad-tracking SDK's advertising-id lookup: only its callback type is used.
 */
package jp.co.galterix.android;

public final class o {
	/** told when the advertising id is ready */
	public interface c {
		void a();
	}
}
