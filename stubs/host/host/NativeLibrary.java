/*
 * Stand-in for the game's native library (the engine side, not rebuilt): Robolectric shadows of
 * the native methods that record each call, in order, as the method name and its values joined
 * by '|'.
 */
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import platforms.dena.mobage.GemsJNI;
import platforms.dena.mobage.GemsMobage;

public final class NativeLibrary {
	public static final List<String> ms_calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(Object... values) {
		StringBuilder call = new StringBuilder();
		for (Object value : values) {
			call.append(call.length() == 0 ? "" : "|").append(value);
		}
		ms_calls.add(call.toString());
	}

	@Implements(GemsJNI.class)
	public static class ShadowGemsJNI {
		@Implementation
		protected static void finalizePayment(String orderId, String pid, String paymentData) {
			record("finalizePayment", orderId, pid, paymentData);
		}

		@Implementation
		protected static void finalizePaymentFailed(String orderId, String errorMessage) {
			record("finalizePaymentFailed", orderId, errorMessage);
		}

		@Implementation
		protected static void onDismissUpgradeMemberPage() {
			record("onDismissUpgradeMemberPage");
		}
	}

	@Implements(GemsMobage.class)
	public static class ShadowGemsMobage {
		@Implementation
		protected static void mobageLogoutResult(int result) {
			record("mobageLogoutResult", result);
		}

		@Implementation
		protected static void mobageTextDataResult(String entries) {
			record("mobageTextDataResult", entries);
		}
	}
}
