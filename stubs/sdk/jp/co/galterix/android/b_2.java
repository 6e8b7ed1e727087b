/*
 * Stand-in for the device's advertising id as the ad-tracking SDK reads it: null when the device
 * has none. A test sets it in place of the device.
 */
package jp.co.galterix.android;

public final class b_2 {
	private static String ms_advertisingId = null;
	private static boolean ms_bLimitTracking = false;

	/** the advertising id, or null */
	public static String a() { return ms_advertisingId; }

	/** whether the user limits ad tracking */
	public static boolean c() { return ms_bLimitTracking; }

	public static void a(String advertisingId, boolean limitTracking) {
		ms_advertisingId = advertisingId;
		ms_bLimitTracking = limitTracking;
	}
}
