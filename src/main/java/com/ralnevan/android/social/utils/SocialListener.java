package com.ralnevan.android.social.utils;

import org.json.JSONObject;

/**
 * Receives a social API reply: its "result", or its "error" object.
 */
public interface SocialListener<T> {
	void onGetResult(T result);

	void onGetError(JSONObject error);
}
