/*
 * Reads the server's record of a sent notification (id, recipient and nested payload) from JSON
 * and writes it back with toJsonObject. It has no setters, so createFromJson is the only way to
 * fill one.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote notification the server accepted: its id, recipient and payload.
 */
public class RemoteNotificationResponse {

	private static final String TAG = "RemoteNotificationResponse";

	private String id;
	private String recipientId;
	private RemoteNotificationPayload payload;

	public static RemoteNotificationResponse createFromJson(JSONObject json) {
		RemoteNotificationResponse response = new RemoteNotificationResponse();
		response.id = json.optString("id", null);
		response.recipientId = json.optString("recipientId", null);
		JSONObject payloadJson = json.optJSONObject("payload");
		// A reply without a payload object leaves payload null, and toJsonObject then omits the
		// key instead of writing an empty object.
		if (payloadJson != null) {
			response.payload = RemoteNotificationPayload.createFromJson(payloadJson);
		}
		return response;
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("recipientId", recipientId);
			if (payload != null) {
				json.put("payload", payload.toJson());
			}
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		return json;
	}
}
