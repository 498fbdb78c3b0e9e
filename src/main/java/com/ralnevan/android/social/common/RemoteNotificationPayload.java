/*
 * Holds the fields of one remote notification and converts them to and from JSON. toJson writes
 * the five text fields and the extras object only when they are set. createFromJson reads them
 * back and uses null for absent text keys, so a toJson then createFromJson round trip keeps unset
 * fields null.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.utils.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of a remote notification.
 */
public class RemoteNotificationPayload {

	private static final String TAG = "RemoteNotificationPayload";

	private String message;
	private String sound;
	private String collapseKey;
	private String style;
	private String iconUrl;
	/**
	 * A flat string-to-string map held by reference, so later changes to the caller's map show up
	 * in the next toJson.
	 */
	private Map<String, String> extras;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setCollapseKey(String collapseKey) {
		this.collapseKey = collapseKey;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	/**
	 * Unset fields are left out.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("message", message);
			json.put("sound", sound);
			json.put("collapseKey", collapseKey);
			json.put("style", style);
			json.put("iconUrl", iconUrl);
			if (extras != null) {
				json.put("extras", new JSONObject(extras));
			}
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		return json;
	}

	public static RemoteNotificationPayload createFromJson(JSONObject json) {
		RemoteNotificationPayload payload = new RemoteNotificationPayload();
		payload.message = json.optString("message", null);
		payload.sound = json.optString("sound", null);
		payload.collapseKey = json.optString("collapseKey", null);
		payload.style = json.optString("style", null);
		payload.iconUrl = json.optString("iconUrl", null);
		JSONObject extrasJson = json.optJSONObject("extras");
		if (extrasJson != null) {
			payload.extras = new HashMap<String, String>();
			Iterator<String> keys = extrasJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each extras value is read back as a string, so a number 3 in the JSON becomes
				// "3"; keys are kept as they arrive.
				payload.extras.put(key, extrasJson.optString(key));
			}
		}
		return payload;
	}
}
