/*
 * Each accessor opens the same private preferences file afresh. Every setter uses commit, which
 * writes synchronously before returning.
 */
package com.ralnevan.mobagexpromotion.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored promotions (the server's reply as JSON text), the immunity start time and the time
 * each kind of promotion was last shown.
 */
public class MXPPreferencesUtils {
	private static final String PREFS_NAME = "mobagexpromotion";
	private static final String KEY_PROMOTIONS = "promotions";
	private static final String KEY_IMMUNITY_BEGIN_TIME = "immunity_begin_time";
	/**
	 * A prefix with the type string appended, so each type gets its own key; for example, type "x"
	 * is stored under "last_show_time_x".
	 */
	private static final String KEY_LAST_SHOW_TIME = "last_show_time_";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getPromotions(Context context) {
		return getPreferences(context).getString(KEY_PROMOTIONS, null);
	}

	public static void setPromotions(Context context, String json) {
		getPreferences(context).edit().putString(KEY_PROMOTIONS, json).commit();
	}

	/**
	 * True only for a stored non-empty string. An absent key gives null, and a stored empty reply
	 * also counts as no data.
	 */
	public static boolean isDataExist(Context context) {
		String json = getPromotions(context);
		return json != null && json.length() > 0;
	}

	/**
	 * Returns 0 when setImmunityBeginTime has never been called.
	 */
	public static long getImmunityBeginTime(Context context) {
		return getPreferences(context).getLong(KEY_IMMUNITY_BEGIN_TIME, 0);
	}

	/**
	 * Records the current wall-clock time in milliseconds; unlike setLastShowTime, it takes no
	 * time from the caller.
	 */
	public static void setImmunityBeginTime(Context context) {
		getPreferences(context).edit()
				.putLong(KEY_IMMUNITY_BEGIN_TIME, System.currentTimeMillis()).commit();
	}

	/**
	 * Returns 0 for a type that has never been recorded.
	 */
	public static long getLastShowTime(Context context, String type) {
		return getPreferences(context).getLong(KEY_LAST_SHOW_TIME + type, 0);
	}

	public static void setLastShowTime(Context context, String type, long time) {
		getPreferences(context).edit().putLong(KEY_LAST_SHOW_TIME + type, time).commit();
	}
}
