package com.ralnevan.android.cn;

import android.app.Activity;

import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

/**
 * Opens the portal ("dashboard") in the SDK's web screen.
 */
public class LaunchDashBoardItem {

    private static final String TAG = "LaunchDashBoardItem";

    /** The portal home, on ServerConfig's web URL. */
    public static final String HOME_PAGE_PATH = "/";

    /**
     * Opens the portal home in RalnevanActivity; closing it tells the platform listeners
     * onDashboardClose.
     *
     * @param activity the activity to start the screen from
     * @param gameActivity the game's activity; GlobalVAR.init already keeps it for the portal's
     *            pages, so it is not used here
     */
    public static void launchDashboardWithHomePage(Activity activity, Activity gameActivity) {
        String url;
        try {
            url = ServerConfig.getInstance().getWebUrl() + HOME_PAGE_PATH;
        } catch (SDKException e) {
            MLog.e(TAG, "launchDashboardWithHomePage: " + e.toString());
            return;
        }
        RalnevanActivity.launch(activity, url, null);
    }
}
