/*
 * Builds social API requests for one user, a list of users or a user's friends, and turns the
 * replies into User objects. Each public method fills a params object with a user id, optional
 * field names and paging values. It then hands that object to send, which wraps it as {"params":
 * ...} in a RalnevanSocialRequest and queues it. List replies go through sendForUsers, which reads
 * the entry array and the paging block; Auth, Balance and Blacklist also call send.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.utils.RalnevanSocialRequest;
import com.ralnevan.android.social.utils.SocialErrorListener;
import com.ralnevan.android.social.utils.SocialListener;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users and friends from the social API. A null field list asks for every field.
 */
public class People {
	private static final String TAG = "People";

	public interface OnGetUserComplete {
		void onSuccess(User user);

		void onError(Error error);
	}

	public interface OnGetUsersComplete {
		void onSuccess(ArrayList<User> users, PagingResult result);

		void onError(Error error);
	}

	public static void getCurrentUser(User.Field[] fields, OnGetUserComplete onComplete) {
		// Asks with the literal id "@me" instead of an explicit user id; everything else is as in
		// getUser.
		getUser("@me", fields, onComplete);
	}

	public static void getUser(String userId, User.Field[] fields, final OnGetUserComplete onComplete) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			putFields(params, fields);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		send("people.get", params, new SocialListener<JSONObject>() {
			public void onGetResult(JSONObject result) {
				onComplete.onSuccess(User.createFromJson(result));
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

	public static void getUsers(ArrayList<String> userIds, User.Field[] fields, OnGetUsersComplete onComplete) {
		JSONObject params = new JSONObject();
		try {
			// Takes no paging option, yet its reply still goes through sendForUsers, so the
			// PagingResult fields are 0 when the reply has no paging keys.
			params.put("userIds", new JSONArray(userIds));
			putFields(params, fields);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		sendForUsers("people.getUsers", params, onComplete);
	}

	public static void getFriends(String userId, User.Field[] fields, PagingOption option, OnGetUsersComplete onComplete) {
		sendForUsers("people.getFriends", friendsParams(userId, fields, option), onComplete);
	}

	/**
	 * Like getFriends, keeping only the friends who have the app.
	 */
	public static void getFriendsWithGame(String userId, User.Field[] fields, PagingOption option, OnGetUsersComplete onComplete) {
		JSONObject params = friendsParams(userId, fields, option);
		try {
			// The only difference from getFriends is this extra filterBy key; no filtering is done
			// on this side.
			params.put("filterBy", "hasApp");
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		sendForUsers("people.getFriends", params, onComplete);
	}

	private static JSONObject friendsParams(String userId, User.Field[] fields, PagingOption option) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			putFields(params, fields);
			// option must not be null, since start and count are read directly.
			params.put("startIndex", option.start);
			params.put("count", option.count);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		return params;
	}

	private static void putFields(JSONObject params, User.Field[] fields) throws JSONException {
		// A null array sends no fields key, which the class comment takes as every field. An empty
		// array, by contrast, still sends fields as [].
		if (fields == null) {
			return;
		}
		JSONArray names = new JSONArray();
		for (User.Field field : fields) {
			names.put(field.getName());
		}
		params.put("fields", names);
	}

	private static void sendForUsers(String method, JSONObject params, final OnGetUsersComplete onComplete) {
		send(method, params, new SocialListener<JSONObject>() {
			public void onGetResult(JSONObject result) {
				ArrayList<User> users = new ArrayList<User>();
				JSONArray entry = result.optJSONArray("entry");
				if (entry != null) {
					for (int i = 0; i < entry.length(); i++) {
						// Each element becomes a User keeping only the keys that match a
						// User.Field; other keys are dropped.
						users.add(User.createFromJson(entry.optJSONObject(i)));
					}
				}
				onComplete.onSuccess(users, PagingResult.createFromJson(result));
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

	static void send(String method, JSONObject params, SocialListener<JSONObject> listener,
			SocialErrorListener errorListener) {
		JSONObject postBody = new JSONObject();
		try {
			// params is nested, not merged, so the body is {"params": {...}}, while the method
			// name goes to RalnevanSocialRequest separately.
			postBody.put("params", params);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest(method, postBody, listener, errorListener);
		// The request is queued on the VolleyManager for Ralnevan's current activity; results come
		// back only through the listeners.
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(request);
	}
}
