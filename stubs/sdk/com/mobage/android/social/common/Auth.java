/*
 * Stand-in for the Mobage SDK's OAuth authorization: for a signed-in user it turns a temporary
 * credential into a verifier, and keeps which credential each verifier authorized so that the
 * game server's stand-in can accept it, as the real service would tell the game server.
 */
package com.mobage.android.social.common;

import com.mobage.android.Error;
import com.mobage.android.Mobage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Auth {
	public interface OnAuthorizeTokenComplete {
		void onSuccess(String verifier);
		void onError(Error error);
	}

	private static final Map<String, String> ms_verifiers = new HashMap<String, String>();

	public static void authorizeToken(final String token, final OnAuthorizeTokenComplete listener) {
		Mobage.answer(listener::onError, () -> {
			String verifier = UUID.randomUUID().toString();
			ms_verifiers.put(verifier, token);
			listener.onSuccess(verifier);
		});
	}

	/** The temporary credential that the verifier authorized, or null. */
	public static String getAuthorizedToken(String verifier) {
		return ms_verifiers.get(verifier);
	}
}
