/*
 * Stand-in for the ad-tracking SDK's string helpers.
 */
package jp.co.galterix.android;

public final class p {
	/** true for null or empty */
	public static boolean a(String value) {
		return value == null || value.length() == 0;
	}

	/** Fills {0} to {n} with the values in order; a null value leaves its place empty. */
	public static String a(String pattern, String[] values) {
		String result = pattern;
		for (int i = 0; i < values.length; i++) {
			result = result.replace("{" + i + "}", values[i] == null ? "" : values[i]);
		}
		return result;
	}
}
