/*
 * Holds an error's numeric code and text. createFromJson builds it from a server's JSON answer,
 * and toJson writes it back.
 */
package com.ralnevan.android;

import com.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error reported by the SDK: a code and a description.
 */
public class Error {
	private static final String TAG = "Error";

	private int code;
	private String description;

	public Error() {
	}

	public Error(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Reads "code" and "message", or "description" when there is no "message".
	 */
	public static Error createFromJson(JSONObject json) {
		Error error = new Error();
		// A missing or non-numeric code becomes 0.
		error.setCode(json.optInt("code"));
		// has is true for a present "message" even when it is empty, so an empty message still
		// wins over "description".
		if (json.has("message")) {
			error.setDescription(json.optString("message"));
		} else {
			error.setDescription(json.optString("description"));
		}
		return error;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			// A null description removes the key, leaving only "code". Writing "description"
			// rather than "message" lets createFromJson read it back.
			json.put("description", description);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		return json;
	}

	@Override
	public String toString() {
		return "Error(code=" + code + ", description=" + description + ")";
	}
}
