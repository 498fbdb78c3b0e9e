/*
 * Builds a blacklist.check request from two user ids and a PagingOption, sends it through
 * People.send, and turns the reply into a list of id strings plus its paging block. Errors from
 * either error path reach onError as an Error.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.utils.SocialErrorListener;
import com.ralnevan.android.social.utils.SocialListener;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the social API whether a user is on another user's blacklist.
 */
public class Blacklist {
	private static final String TAG = "Blacklist";

	public interface OnCheckBlacklistComplete {
		/**
		 * @param listedUsers the ids found on the blacklist, empty when none
		 */
		void onSuccess(ArrayList<String> listedUsers, PagingResult result);

		void onError(Error error);
	}

	public static void checkBlacklist(String userId, String targetUserId, PagingOption option,
			final OnCheckBlacklistComplete onComplete) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("targetUserId", targetUserId);
			// PagingOption's start and count go out under the keys startIndex and count; a fresh
			// PagingOption gives 0 and 10. A null option fails here with a NullPointerException.
			params.put("startIndex", option.start);
			params.put("count", option.count);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		People.send("blacklist.check", params, new SocialListener<JSONObject>() {
			public void onGetResult(JSONObject result) {
				ArrayList<String> listedUsers = new ArrayList<String>();
				// A reply without an entry array gives an empty list rather than null, and the
				// paging values are still read from the same reply.
				JSONArray entry = result.optJSONArray("entry");
				if (entry != null) {
					for (int i = 0; i < entry.length(); i++) {
						listedUsers.add(entry.optString(i));
					}
				}
				onComplete.onSuccess(listedUsers, PagingResult.createFromJson(result));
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
