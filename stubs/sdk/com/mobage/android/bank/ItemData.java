/*
 * Stand-in for the Mobage SDK's item: the values the app reads, and their JSON form.
 */
package com.mobage.android.bank;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemData {
	private final String m_id;
	private final String m_name;
	private final int m_price;
	private final String m_description;
	private final String m_imageUrl;

	public ItemData(String id, String name, int price, String description, String imageUrl) {
		m_id = id;
		m_name = name;
		m_price = price;
		m_description = description;
		m_imageUrl = imageUrl;
	}

	public String getId() { return m_id; }
	public String getName() { return m_name; }
	public int getPrice() { return m_price; }
	public String getDescription() { return m_description; }
	public String getImageUrl() { return m_imageUrl; }

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", m_id).put("name", m_name).put("price", m_price)
				.put("description", m_description).put("imageUrl", m_imageUrl);
		} catch (JSONException e) {
			return null;
		}
		return json;
	}
}
