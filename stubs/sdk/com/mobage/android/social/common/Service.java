/*
 * Stand-in for the Mobage SDK's service pages and messages. Each page it opens is recorded with
 * the values it was given; closePage() is the user closing the page that is showing, a static
 * call that only a test or the start run makes. Invites and messages are recorded as sent; the
 * text entries are the service's data.
 */
package com.mobage.android.social.common;

import com.mobage.android.Error;
import com.mobage.android.Mobage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Service {
	public interface OnDialogComplete {
		void onDismiss();
	}

	public interface OnGetTextDataComplete {
		void onSuccess(JSONObject entries);
		void onError(Error error);
	}

	/** the page showing, as its name followed by the values it was given; null when none */
	public static String[] ms_page = null;
	/** each invite and message sent, as kind, friend id and message */
	public static final List<String[]> ms_sent = new ArrayList<String[]>();
	public static final Map<String, String> ms_texts = new HashMap<String, String>();

	private static OnDialogComplete ms_onClose = null;

	public static void openBank() { open(null, "bank"); }
	public static void openCommunity() { open(null, "community"); }
	public static void openShopLegal() { open(null, "shop_legal"); }
	public static void openFriendPicker() { open(null, "friend_picker"); }
	public static void openSupport() { open(null, "support"); }
	public static void openStrategy() { open(null, "strategy"); }
	public static void openSuggestion() { open(null, "suggestion"); }

	public static void openSNSInvite(String title, String message, String url) {
		open(null, "sns_invite", title, message, url);
	}

	public static void openUpgradeMember(OnDialogComplete listener) {
		open(listener, "upgrade_member");
	}

	/** The logout dialog; when the user confirms it, the SDK signs out. */
	public static void showLogoutDialog() {
		open(new OnDialogComplete() {
			@Override
			public void onDismiss() { Mobage.logout(); }
		}, "logout");
	}

	public static void sendInvitation(String friendId, String message) {
		ms_sent.add(new String[] { "invite", friendId, message });
	}

	public static void sendMessage(String friendId, String message) {
		ms_sent.add(new String[] { "message", friendId, message });
	}

	/** The text entries for the comma-separated ids; an id the service lacks is left out. */
	public static void getTextData(final String ids, final OnGetTextDataComplete listener) {
		Mobage.answer(listener::onError, () -> {
			JSONObject entries = new JSONObject();
			try {
				for (String id : ids.split(",")) {
					if (ms_texts.containsKey(id.trim())) {
						entries.put(id.trim(), ms_texts.get(id.trim()));
					}
				}
			} catch (JSONException e) {
				listener.onError(new Error(500, e.getMessage()));
				return;
			}
			listener.onSuccess(entries);
		});
	}

	/** The user closes the page that is showing. */
	public static void closePage() {
		OnDialogComplete listener = ms_onClose;
		ms_page = null;
		ms_onClose = null;
		if (listener != null) {
			listener.onDismiss();
		}
	}

	private static void open(OnDialogComplete onClose, String... page) {
		ms_page = page;
		ms_onClose = onClose;
	}
}
