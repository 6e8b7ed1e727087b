/*
 * Stand-in for the Mobage SDK's item inventory: the items the service holds, set by a test.
 */
package com.mobage.android.bank;

import com.mobage.android.Error;
import com.mobage.android.Mobage;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
	public interface OnGetItemComplete {
		void onSuccess(ItemData item);
		void onError(Error error);
	}

	private static final Map<String, ItemData> ms_items = new HashMap<String, ItemData>();

	public static void getItem(final String itemId, final OnGetItemComplete listener) {
		Mobage.answer(listener::onError, () -> {
			ItemData item = ms_items.get(itemId);
			if (item == null) {
				listener.onError(new Error(404, "no such item: " + itemId));
			} else {
				listener.onSuccess(item);
			}
		});
	}

	public static void addItem(ItemData item) {
		ms_items.put(item.getId(), item);
	}
}
