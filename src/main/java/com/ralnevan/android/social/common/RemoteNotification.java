/*
 * Wraps three social API calls: remote_notification.send, setEnabled and getEnabled. Each builds a
 * params object, and request wraps it as {"params": ...} and queues it on VolleyManager. The reply
 * is then mapped to a typed callback, and errors from either error path become an Error for
 * onError. The class also holds one static RemoteNotificationListener; setListener replaces it and
 * getListener returns whatever was last set, possibly null.
 */
package com.ralnevan.android.social.common;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.android.social.utils.RalnevanSocialRequest;
import com.ralnevan.android.social.utils.SocialErrorListener;
import com.ralnevan.android.social.utils.SocialListener;
import com.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends remote notifications and reads or sets whether the user receives them, through the
 * social API. The listener set here gets the pushes C2DMBaseReceiver receives.
 */
public class RemoteNotification {

	private static final String TAG = "RemoteNotification";

	/**
	 * Shared by the whole process; each setListener call replaces the previous listener, and
	 * passing null clears it.
	 */
	private static RemoteNotificationListener sListener;

	public interface RemoteNotificationListener {
		void handleReceive(Context context, Intent intent);
	}

	public interface OnSendComplete {
		void onSuccess(RemoteNotificationResponse response);

		void onError(Error error);
	}

	public interface OnSetRemoteNotificationsEnabledComplete {
		void onSuccess();

		void onError(Error error);
	}

	public interface OnGetRemoteNotificationsEnabledComplete {
		void onSuccess(boolean enabled);

		void onError(Error error);
	}

	public static void setListener(RemoteNotificationListener listener) {
		sListener = listener;
	}

	public static RemoteNotificationListener getListener() {
		return sListener;
	}

	public static void send(String recipientId, RemoteNotificationPayload payload,
			final OnSendComplete onComplete) {
		JSONObject params = new JSONObject();
		try {
			params.put("recipientId", recipientId);
			// The payload is serialised at call time, so changes made to it after send do not
			// affect this request; its unset fields are left out.
			params.put("payload", payload.toJson());
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		request("remote_notification.send", params, new SocialListener<JSONObject>() {
			public void onGetResult(JSONObject result) {
				onComplete.onSuccess(RemoteNotificationResponse.createFromJson(result));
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

	public static void setRemoteNotificationsEnabled(boolean enabled,
			final OnSetRemoteNotificationsEnabledComplete onComplete) {
		JSONObject params = new JSONObject();
		try {
			params.put("enabled", enabled);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		request("remote_notification.setEnabled", params, new SocialListener<JSONObject>() {
			public void onGetResult(JSONObject result) {
				// The reply body is ignored; any successful answer counts as done.
				onComplete.onSuccess();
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

	public static void getRemoteNotificationsEnabled(
			final OnGetRemoteNotificationsEnabledComplete onComplete) {
		request("remote_notification.getEnabled", new JSONObject(), new SocialListener<JSONObject>() {
			public void onGetResult(JSONObject result) {
				// optBoolean gives false when enabled is missing, so such a reply reads as
				// disabled.
				onComplete.onSuccess(result.optBoolean("enabled"));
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

	/**
	 * Builds the same {"params": ...} body as People.send and queues it the same way; the method
	 * name travels in RalnevanSocialRequest, not in the body.
	 */
	private static void request(String method, JSONObject params,
			SocialListener<JSONObject> listener, SocialErrorListener errorListener) {
		JSONObject postBody = new JSONObject();
		try {
			postBody.put("params", params);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest(method, postBody, listener,
				errorListener);
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(request);
	}
}
