/*
 * Sends a token to the social API method auth.authorizeToken through People.send and reports the
 * outcome to one OnAuthorizeTokenComplete. Both the listener's error path and the separate error
 * listener turn the error JSON into an Error, so the caller sees a single onError either way.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.utils.SocialErrorListener;
import com.ralnevan.android.social.utils.SocialListener;
import com.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token authorisation through the social API.
 */
public class Auth {
	private static final String TAG = "Auth";

	public interface OnAuthorizeTokenComplete {
		/**
		 * @param result the social API's answer as JSON text
		 */
		void onSuccess(String result);

		void onError(Error error);
	}

	public static void authorizeToken(String token, final OnAuthorizeTokenComplete onComplete) {
		JSONObject params = new JSONObject();
		// If the put fails the exception is only logged and the request is still sent.
		try {
			params.put("token", token);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		People.send("auth.authorizeToken", params, new SocialListener<JSONObject>() {
			public void onGetResult(JSONObject result) {
				onComplete.onSuccess(result.toString());
			}

			public void onGetError(JSONObject error) {
				onComplete.onError(Error.createFromJson(error));
			}
		}, new SocialErrorListener() {
			public void onGetError(JSONObject error) {
				onComplete.onError(Error.createFromJson(error));
			}
		});
	}
}
