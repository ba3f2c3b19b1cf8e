/*
 * Collects a Unity message that SpilSdk fills for ad results and rewards and sends as
 * toJSONString's text. Keys come out in the order they are put, e.g.
 * {"type":"didCloseInterstitial","data":{}} when only type is set.
 */
package com.ixdanix.spilsdk.events.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message for Unity: name, type, action and data.
 */
public class ResponseEvent {

	private String name;
	private String type;
	private String action;
	private JSONObject data = new JSONObject();

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * A second value under the same key replaces the first.
	 */
	public void addData(String key, JSONObject value) {
		try {
			data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return {"name":…,"type":…,"action":…,"data":{…}}, without the fields that are not set
	 */
	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("type", type);
			json.put("action", action);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
