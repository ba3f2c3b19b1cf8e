/*
 * Holds an event's name and a JSON object of string custom data. addCustomData overwrites an
 * earlier value under the same key, and trackEvent sends getCustomData as the body's data.
 */
package com.ixdanix.spilsdk.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event for the backend: its name and custom data.
 */
public class Event {

	private String name;
	private JSONObject customData = new JSONObject();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject getCustomData() {
		return customData;
	}

	public void addCustomData(String key, String value) {
		try {
			customData.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
