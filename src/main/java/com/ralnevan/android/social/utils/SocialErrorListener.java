package com.ralnevan.android.social.utils;

import org.json.JSONObject;

/**
 * Receives a failed social API request as {"code": http status or -1, "message": ...}.
 */
public interface SocialErrorListener {
	void onGetError(JSONObject error);
}
