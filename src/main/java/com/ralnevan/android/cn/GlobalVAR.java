package com.ralnevan.android.cn;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.cn.autoupdate.SDKHelper;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.RalnevanConstant;

/**
 * Values the CN/TW code shares: server addresses, region, the game's activity and ids.
 */
public class GlobalVAR {
    private static final String TAG = "GlobalVAR";

    /** Base URLs without a trailing slash, copied from ServerConfig. */
    public static String API_SERVER = null;
    public static String API_SSL_SERVER = null;
    /** The host the SDK's web cookies belong to. */
    public static String COOKIE_DOMAIN = null;

    public static Ralnevan.Region REGION = null;
    public static String affcode = null;
    public static Activity gameActivity = null;
    public static Class<?> gameActivityClass = null;
    public static String gameId = null;
    public static String hideSplash = null;
    public static SDKHelper sdkHelper = null;
    public static String userAgent = null;
    public static String userid = null;
    public static boolean isShortCut = false;

    /**
     * Keeps the game's activity and reads affcode from the application's meta-data.
     */
    public static void init(Activity activity) {
        gameActivity = activity;
        gameActivityClass = activity.getClass();
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // a numeric value in the manifest arrives as an int
                Object value = appInfo.metaData.get("affcode");
                affcode = value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, "application info not found", e);
        }
        MLog.d(TAG, "affcode:" + affcode);
    }

    public void setRegion(Ralnevan.Region region) {
        REGION = region;
    }

    /**
     * Copies the server addresses from the installed ServerConfig.
     */
    public static void initServerVariable() {
        try {
            ServerConfig serverConfig = ServerConfig.getInstance();
            API_SERVER = serverConfig.getApiServer();
            API_SSL_SERVER = serverConfig.getApiSslServer();
            COOKIE_DOMAIN = serverConfig.getCookieDomain();
        } catch (SDKException e) {
            MLog.e(TAG, "ServerConfig is not initialized.", e);
        }
        RalnevanConstant.CRASH_COLLECT_URL = API_SERVER + "/sdk/crash";
    }
}
