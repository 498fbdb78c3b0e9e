/*
 * Static helpers of the CN login. They keep one Sso in a private preferences file, show the
 * welcome toast and URL-encode query values. Every token helper reaches the preferences through
 * ActivityStorage's current activity, so such an activity must exist when they run.
 */
package com.ralnevan.android.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.cn.nativelogin.model.Sso;
import com.ralnevan.android.utils.MLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utility {
    private static final String TAG = "Utility";

    /**
     * Name of the preferences file; changing it would make readToken miss every login stored under
     * the old name.
     */
    private static final String SSO_PREFERENCES = "ralnevan_sso";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";

    /**
     * Keeps the logged-in user's token in the application's preferences.
     */
    public static void writeToken(Sso sso) {
        MLog.d(TAG, "writeToken for user " + sso.getUserId());
        // commit writes to storage before it returns, so a readToken called right after sees the
        // new values.
        getSsoPreferences().edit()
                .putString(KEY_TOKEN, sso.getToken())
                .putString(KEY_USER_ID, sso.getUserId())
                .putString(KEY_USER_NAME, sso.getUserName())
                .commit();
    }

    /**
     * @return the stored token, or null when none is stored
     */
    public static Sso readToken() {
        SharedPreferences sp = getSsoPreferences();
        String token = sp.getString(KEY_TOKEN, null);
        // Only the token decides whether a login exists; a missing id or name just comes back as
        // null inside the Sso.
        if (token == null) {
            return null;
        }
        return new Sso(token, sp.getString(KEY_USER_ID, null), sp.getString(KEY_USER_NAME, null));
    }

    public static void removeToken() {
        MLog.d(TAG, "removeToken");
        // clear removes every key in this file, which means the token, the user id and the user
        // name all go together.
        getSsoPreferences().edit().clear().commit();
    }

    /**
     * Shows a toast welcoming the user by name. The change flag does not alter the text.
     */
    public static void toastWelcome(Context context, String userName, boolean isModified) {
        MLog.d(TAG, "toastWelcome " + userName + ", modified: " + isModified);
        // Uses the application context, so the toast does not keep a reference to the activity
        // that asked for it.
        Toast.makeText(context.getApplicationContext(), "Welcome, " + userName, Toast.LENGTH_SHORT).show();
    }

    /**
     * URL-encodes a query value as UTF-8; null gives "".
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // For example, "a b&c" becomes "a+b%26c", since URLEncoder writes a space as "+".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static SharedPreferences getSsoPreferences() {
        // Depends on ActivityStorage having a current activity; the application context then
        // points every call at the same file.
        Context context = ActivityStorage.getInstance().getCurrent().getApplicationContext();
        return context.getSharedPreferences(SSO_PREFERENCES, Context.MODE_PRIVATE);
    }
}
