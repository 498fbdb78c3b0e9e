package com.ralnevan.android.cn;

import android.app.Activity;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Platform;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.MLog;

/**
 * CN and TW half of the platform: the portal and user profiles are web pages shown in
 * RalnevanActivity. There is no in-app billing here.
 */
public class CNPlatform implements Platform.Regional {
    private static final String TAG = "CNPlatform";

    public CNPlatform(Activity activity) {
        MLog.v(TAG, "constructor of CNPlatform called");
    }

    /**
     * Opens the portal home; onDismiss is called when it closes.
     */
    public void launchPortalApp(Service.OnDialogComplete onComplete) throws SDKException {
        openPage(ServerConfig.getInstance().getWebUrl() + "/", onComplete);
    }

    /**
     * Opens the user's profile page; onDismiss is called when it closes.
     */
    public void openUserProfile(String userId, Service.OnDialogComplete onComplete) throws SDKException {
        openPage(ServerConfig.getInstance().getWebUrl() + "/_u?u=" + userId, onComplete);
    }

    /**
     * Opens url in RalnevanActivity on the current activity's UI thread, since callers may be on
     * another thread.
     */
    private void openPage(final String url, final Service.OnDialogComplete onComplete) {
        final Activity activity = ActivityStorage.getInstance().getCurrent();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RalnevanActivity.launch(activity, url, new RalnevanActivity.OnCloseListener() {
                    @Override
                    public void onClose(boolean byBack) {
                        onComplete.onDismiss();
                    }
                });
            }
        });
    }

    /**
     * Purchasing items is not implemented; does nothing.
     */
    public void purchaseItem(Ralnevan.MarketCode marketCode, String orderId, String productId, String type, String unitPrice, Service.OnDialogComplete onComplete) {
    }

    /**
     * No in-app billing in this region; does nothing.
     */
    public void onBillingSupported(boolean supported) {
    }

    public void stop() {
    }

    public void restart() {
    }
}
