package com.ralnevan.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.android.Ralnevan;

/**
 * String settings the SDK keeps in the app's shared preferences.
 */
public class PreferencesUtils {
    private static final String PREFERENCES_NAME = "ralnevan_common";
    private static final String REGION_KEY = "XMPP_REGION";

    private SharedPreferences preferences;

    public PreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setCommonString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Null when the key was never stored.
     */
    public String getCommonString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * The region Ralnevan.initialize stored, or null when none is stored.
     */
    public static Ralnevan.Region getRegion(Context context) {
        String value = new PreferencesUtils(context).getCommonString(REGION_KEY);
        if (value == null) {
            return null;
        }
        return Ralnevan.Region.fromString(value);
    }
}
