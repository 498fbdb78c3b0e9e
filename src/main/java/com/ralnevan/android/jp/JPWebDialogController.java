package com.ralnevan.android.jp;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.lang.SDKException;

/**
 * JP web screen controller; it also opens JP's login page for JPLoginController.
 */
public class JPWebDialogController extends WebDialogController {

    public static JPWebDialogController getInstance() throws SDKException {
        WebDialogController controller = WebDialogController.getInstance();
        if (!(controller instanceof JPWebDialogController)) {
            throw new SDKException("JPWebDialogController is not installed.");
        }
        return (JPWebDialogController) controller;
    }

    /**
     * Opens the login page in RalnevanActivity over the current activity.
     *
     * @param url absolute, or a path on ServerConfig's SSL web URL
     * @param listener told when the page closes; may be null
     */
    public void showLoginPage(String url, RalnevanActivity.OnCloseListener listener)
            throws SDKException {
        if (url.startsWith("/")) {
            url = ServerConfig.getInstance().getSslWebUrl() + url;
        }
        Activity activity = ActivityStorage.getInstance().getCurrent();
        if (activity == null) {
            throw new SDKException("No current activity to open the login page from.");
        }
        RalnevanActivity.launch(activity, url, listener);
    }
}
