/*
 * Stand-in for the ad-tracking SDK's value encoder: a value becomes safe for the query string.
 */
package jp.co.galterix.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

public final class l {
	/** the query parameter a value is encoded for */
	public enum a_2 { XUNIQ }

	public static String a(String value, a_2 kind) throws GeneralSecurityException {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}
}
