/*
 * Reads the login cookie for a fixed domain from the WebView cookie store, falling back to a copy
 * kept in app preferences and refreshing that copy whenever a non-empty value is found. Also
 * stores and reads a poll domain and reads a notification app id from the same preferences. Each
 * preference access builds a fresh PreferencesUtils, so no state is held between calls.
 */
package com.ralnevan.android.cn.denachina.androidpn.client;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.PreferencesUtils;

public class PushUtility {
	
	public static final String TAG = "PushUtility";
	public static final String SHARED_PREFERENCE_NAME = "push_service_preferences";
	public static final String LOGIN_COOKIE = "RALNEVAN_LOGIN_COOKIE";
	public static final String POLL_DOMIAN = "RALNEVAN_POLL_DOMAIN";
	public final static String NOTIFICATION_APPID = "NOTIFICATION_APPID";
	
	public static final String COOKIE_LOGIN_KEY = "SP_LOGIN";
	
	/**
	 * Splits the cookie header on ";" and then each pair on its first "=", comparing the trimmed,
	 * upper-cased name with SP_LOGIN, so "a=1; sp_login=xyz" yields "xyz". The last matching pair
	 * wins, and its value is not trimmed. A matching name with no "=" throws, and the catch turns
	 * that into an empty result. Returns "" only when both the live cookie and the stored copy are
	 * empty.
	 */
	public static String getLoginCookie(Context context) {
		String ret ="";
		try{
			// Sets up the cookie sync manager for this context before the cookie store is read.
			CookieSyncManager.createInstance(context);
	        CookieManager cookieManager = CookieManager.getInstance();
	        String cookie = cookieManager.getCookie(GlobalVAR.COOKIE_DOMAIN);
	        if (cookie == null) {
				return ret;
			}
	        String[] ralnevanCookies = cookie.split(";");
			for (String ralnevanCookie : ralnevanCookies) {
				// The limit of 2 keeps any "=" inside the value, so "SP_LOGIN=a=b" gives "a=b".
				String[] nameAndValue = ralnevanCookie.split("=", 2);
				if (COOKIE_LOGIN_KEY.equals(nameAndValue[0].trim().toUpperCase())){
					ret = nameAndValue[1];
				}
			}
			MLog.d(TAG, "getLoginCookie, found:" + !TextUtils.isEmpty(ret));
		}catch(Exception  ex){
			// a malformed cookie counts as no login cookie
			ret = "";
		}
		// A live cookie takes priority and overwrites the stored copy. Otherwise the stored copy
		// is returned and written back unchanged.
		String storedCookie = getLoginCookiePreference(context);
		if (TextUtils.isEmpty(ret)) {
			if (TextUtils.isEmpty(storedCookie)) {
				return ret;
			} else {
				saveLoginCookiePreference(context, storedCookie);
				return storedCookie;
			}
		} else {
			saveLoginCookiePreference(context, ret);
			return ret;
		}
	}
	
	public static String getNotificationAppId(Context context) {
		PreferencesUtils preUtil = new PreferencesUtils(context);
		// Reads the "XMPP_APPID" key, not the NOTIFICATION_APPID constant.
		String ret = preUtil.getCommonString("XMPP_APPID");
		MLog.d(TAG, "getNotificationAppId:" + ret );
		return ret;
	}
	
	public static void saveLoginCookiePreference(Context context, String loginCookie) {
		// A null or empty value is ignored, so an existing stored cookie is never cleared here.
		if (!TextUtils.isEmpty(loginCookie)) {
			PreferencesUtils preUtil = new PreferencesUtils(context);
			preUtil.setCommonString(LOGIN_COOKIE, loginCookie);
			MLog.d(TAG, "saveLoginCookie");
		}
	}
	
	public static String getLoginCookiePreference(Context context) {
		PreferencesUtils preUtil = new PreferencesUtils(context);
		String ret = preUtil.getCommonString(LOGIN_COOKIE);
		MLog.d(TAG, "getLoginCookie, found:" + !TextUtils.isEmpty(ret));
		return ret;
	}
	
	public static void savePollDomainPreference(Context context, String pollDomain) {
		// As with the cookie, an empty domain leaves the previously stored domain in place.
		if (!TextUtils.isEmpty(pollDomain)) {
			PreferencesUtils preUtil = new PreferencesUtils(context);
			preUtil.setCommonString(POLL_DOMIAN, pollDomain);
			MLog.d(TAG, "savePollDomain:" + pollDomain);
		}
	}
	
	public static String getPollDomainPreference(Context context) {
		PreferencesUtils preUtil = new PreferencesUtils(context);
		String ret = preUtil.getCommonString(POLL_DOMIAN);
		MLog.d(TAG, "getPollDomain:" + ret);
		return ret;
	}
	
	
}
