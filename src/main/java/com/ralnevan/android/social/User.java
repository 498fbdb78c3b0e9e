package com.ralnevan.android.social;

import com.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the social API returns it. Only the fields that were asked for are set.
 */
public class User {
	private static final String TAG = "User";

	public enum Field {
		ID("id"),
		DISPLAY_NAME("displayName"),
		NICKNAME("nickname"),
		ABOUT_ME("aboutMe"),
		AGE("age"),
		BIRTHDAY("birthday"),
		GENDER("gender"),
		HAS_APP("hasApp"),
		THUMBNAIL_URL("thumbnailUrl"),
		JOB_TYPE("jobType"),
		BLOOD_TYPE("bloodType"),
		AGE_RESTRICTED("ageRestricted");

		private final String mName;

		Field(String name) {
			mName = name;
		}

		/**
		 * The field's key in the social API's user object.
		 */
		public String getName() {
			return mName;
		}
	}

	private final JSONObject mValues = new JSONObject();

	/**
	 * Keeps the known fields of a user object from the social API.
	 */
	public static User createFromJson(JSONObject json) {
		User user = new User();
		for (Field field : Field.values()) {
			if (json.has(field.getName())) {
				try {
					user.mValues.put(field.getName(), json.opt(field.getName()));
				} catch (JSONException e) {
					MLog.e(TAG, e.toString());
				}
			}
		}
		return user;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(mValues.toString());
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		return json;
	}
}
