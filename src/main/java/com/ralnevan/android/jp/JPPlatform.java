package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.MLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Platform class.
 */
public class JPPlatform implements Platform.Regional {
    /** PORTAL DASHBOARD */
    static final String PORTAL_URL_DASHBOARD = "ralnevan-jp:///dashboard";

    /** PORTAL DOWNLOAD */
    static final String PORTAL_DOWNLOAD_URL = "/_ralnevan_portal_dl?_from=nativesdk";

    /**
     * Japan-region platform: tracks Google in-app billing support and shows the dialogs that lead
     * to the portal app.
     */
    private static final String TAG = "JPPlatform";

    private boolean mIsReady;

    private boolean mCheckBillingSupported;

    private long mLastCheckingBillingSupported;
    private boolean mBillingSupported;

    private Handler mPurchaseHandler;

    /**
     * Create JPPlatform instance.
     */
    public JPPlatform(Activity activity) {

        // Zero lets the first kick always pass the 10-second rate limit, because the current time
        // minus 10000 is far above zero.
        mLastCheckingBillingSupported = 0;

        MLog.v(TAG, "constructor of JPPlatform called");

        initializeInAppBilling(activity);
    }
    /**
     * restart
     */
    public void restart() {
        // Reinitialises only after stop() has cleared mIsReady. Calling restart() while ready does
        // nothing.
        if (!mIsReady) {
            Activity activity = ActivityStorage.getInstance().getCurrent();
            initializeInAppBilling(activity);
        }
    }
    /**
     * Marks the platform as not ready.
     */
    public void stop() {
        mIsReady = false;
    }

    /**
     * Initialization of Billing.
     *
     * @param activity
     */
    private void initializeInAppBilling(Activity activity) {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        mPurchaseHandler = new Handler();

        // Turn On
        mIsReady = true;

        kickCheckBillingSupported();
    }

    /**
     * Resets the billing support state for a new check.
     */
    private void kickCheckBillingSupported() {
        long current = System.currentTimeMillis();

        // Kicks at most once per 10 s. Example: last kick at 100000 ms; a call at 110000 is
        // skipped (100000 < 100000 is false) and one at 110001 passes.
        if (mLastCheckingBillingSupported < (current - 10 * 1000)) { // 10 sec as Rate Limiter
            mLastCheckingBillingSupported = current;
            MLog.d(TAG, "kicking checkBillingSupported.");

            // Both flags are cleared until onBillingSupported reports a result. A skipped kick
            // leaves the previous result in place.
            mCheckBillingSupported = false;
            mBillingSupported = false;
        } else {
            MLog.d(TAG, "skip checkBillingSupported at this time.");
        }
    }

    /**
     * Records whether Google In App Billing can be used.
     *
     * @param supported Supported Google In_App_Billing.
     */
    public void onBillingSupported(boolean supported) {
        mBillingSupported = supported;

        if (mBillingSupported) {
            MLog.i(TAG, "Google in-app billing is supported.");
        } else {
            MLog.w(TAG, "Google in-app billing is not supported in this terminal.");
        }

        // Set after the result is stored, so a reader seeing the check as done also sees the
        // matching support value.
        mCheckBillingSupported = true;
    }

    /**
     * Starts the Portal app, invoking Sandbox alert.
     *
     * @param onComplete called dismiss
     * @throws SDKException
     */
    public void launchPortalApp(final Service.OnDialogComplete onComplete)
            throws SDKException {
        // In sandbox mode the portal is never launched; only an OK notice is shown, and dismissing
        // it completes the call.
        if (ServerConfig.getInstance().getServerMode() == Ralnevan.ServerMode.SANDBOX) {
            // show Sandbox alert
            String messageSandbox = "この機能はSandbox上では確認できません";

            showSandBoxNotifyMessage(messageSandbox, onComplete);

        } else {
            // show App download alert
            String toUrl = ServerConfig.getInstance().getWebUrl() + "/";
            String messageDownload = "モバゲーアプリをダウンロードしますか？";
            String messageLaunch = "モバゲーアプリを開きます。";

            launchPortalAppWithUrl(toUrl, messageDownload, messageLaunch, onComplete);
        }
    }

    /**
     * Provides the user profile page, invoking Sandbox alert.
     *
     * @param userId the ID of the user
     * @param onComplete called dismiss
     * @throws SDKException
     */
    public void openUserProfile(String userId, final Service.OnDialogComplete onComplete)
            throws SDKException {
        if (ServerConfig.getInstance().getServerMode() == Ralnevan.ServerMode.SANDBOX) {
            // show Sandbox alert
            String message = "この機能はSandbox上では確認できません";

            showSandBoxNotifyMessage(message, onComplete);

        } else {
            // show App download alert
            String toUrl = ServerConfig.getInstance().getWebUrl() + "/_u?u=" + userId;
            String messageDownload = "プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？";
            String messageLaunch = "モバゲーアプリでプロフィールページを開きます。";

            launchPortalAppWithUrl(toUrl, messageDownload, messageLaunch, onComplete);
        }
    }

    /**
     * Starts the portal app, invoking intents with url parameter.
     *  @param url Intent data url
     * @param messageDownload message of download dialog
     * @param messageLaunch message of launch dialog
     * @param onComplete
     */
    private void launchPortalAppWithUrl(String url, String messageDownload, String messageLaunch, final Service.OnDialogComplete onComplete) throws
            SDKException{

        // Launch intent if installed.
        String encodedUrl;
        try {
            // Encoding the whole target URL keeps its own ?, & and / from being read as part of
            // the ralnevan-jp URI. Java always supports UTF-8, so the catch is not expected to run.
            encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        String toUrl = PORTAL_URL_DASHBOARD + "?url=" + encodedUrl;
        Uri data = Uri.parse(toUrl);
        final Intent launchToDashboard = new Intent(Intent.ACTION_VIEW, data);

        // An empty list means no installed app handles the ralnevan-jp scheme, so the user is
        // offered the download instead.
        List<ResolveInfo> intentList = ActivityStorage.getInstance().getCurrent().getPackageManager().queryIntentActivities(launchToDashboard,0);
        if(intentList.isEmpty())  {
            // move portal downloading.
            showPortalDownloadDialog(messageDownload, onComplete);

        } else {
            // move portal launching.
            showPortalLaunchingDialog(messageLaunch, messageDownload, launchToDashboard, onComplete);
        }
    }

    /**
     * Shows portal launching dialog
     *
     * @param message message of launch dialog
     * @param messageDownload message of download dialog
     * @param intent
     * @param onComplete
     * @throws SDKException
     */
    private void showPortalLaunchingDialog(String message, String messageDownload, final Intent intent,
                                           final Service.OnDialogComplete onComplete) throws SDKException {
        // move portal launching.
        String title = "";
        String ok = "OK";
        String cancel = "キャンセル";

        // Final copy so the anonymous listener below can capture the download message.
        final String messageDownLoad = messageDownload;

        ConfirmDialogController.getInstance().showConfirmYesNoDialog(title, message, ok, cancel, new ConfirmDialogController.YesNoOnClickListener() {

            @Override
            public void onClickYes() {
                MLog.i(TAG, "start: launching portal app...");

                try {
                    // The app can vanish between the query and the tap. In that case startActivity
                    // throws and the download dialog is offered instead. onDismiss runs only after
                    // a successful launch.
                    ActivityStorage.getInstance().getCurrent().startActivity(intent);
                    onComplete.onDismiss();
                } catch (ActivityNotFoundException e) {
                    try {
                        showPortalDownloadDialog(messageDownLoad, onComplete);
                    } catch (SDKException e1) {
                        e1.printStackTrace();
                        onComplete.onDismiss();
                    }
                }
            }

            @Override
            public void onClickNo() {
                MLog.i(TAG, "canceled: downloading portal app.");
                onComplete.onDismiss();
            }
        });
    }

    /**
     * Shows portal download dialog
     *
     * @param message message of dialog
     * @param onComplete
     * @throws SDKException
     */
    private void showPortalDownloadDialog(String message, final Service.OnDialogComplete onComplete) throws SDKException {
        // move portal downloading.
        String title = "";
        String ok = "OK";
        String cancel = "キャンセル";

        ConfirmDialogController.getInstance().showConfirmYesNoDialog(title, message, ok, cancel, new ConfirmDialogController.YesNoOnClickListener() {

            @Override
            public void onClickYes() {
                MLog.i(TAG, "starting to download portal app.");
                // The caller is released before the browser is opened. downloadPortalApp does not
                // report back to onComplete.
                onComplete.onDismiss();
                downloadPortalApp();
            }

            @Override
            public void onClickNo() {
                MLog.i(TAG, "canceled: downloading portal app.");
                onComplete.onDismiss();
            }
        });
    }

    /**
     * Shows Sandbox dialog
     * @param message
     * @param onComplete
     * @throws SDKException
     */
    private void showSandBoxNotifyMessage(String message, final Service.OnDialogComplete onComplete) throws SDKException {
        // show SandBox notify.
        String title = "";
        String ok = "OK";

        try {
            // A dialog failure is logged, not rethrown, and completes the call.
            ConfirmDialogController.getInstance().showConfirmOkDialog(title, message, ok, new ConfirmDialogController.ConfirmOnClickListener() {
                @Override
                public void onClick() {
                    onComplete.onDismiss();
                }
            });
        } catch (SDKException e) {
            MLog.e(TAG, "showing confirm dialog error:", e);
            onComplete.onDismiss();
        }
    }
    /**
     * Launches portal app downloading URL when it does not install portal app.
     */
    private void downloadPortalApp() {
        String url;
        try {
            Ralnevan.MarketCode marketCode = Platform.getInstance().getMarketCode();
            String market;
            // Every market code other than Google's maps to "dena".
            if (marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
                market = "amkt";
            } else {
                market = "dena";
            }
            String userId = Platform.getInstance().getUserId();
            String appId = Platform.getInstance().getAppId();
            // PORTAL_DOWNLOAD_URL already holds a query string, so the remaining parameters start
            // with &.
            url = ServerConfig.getInstance().getWebUrl() + PORTAL_DOWNLOAD_URL
                    + "&via_game_id=" + appId
                    + "&user_id=" + userId
                    + "&market=" + market;
        } catch (SDKException e) {
            // Without user or app IDs no download page is opened.
            e.printStackTrace();
            return;
        }
        Uri dataDownload  = Uri.parse(url);
        Intent iDownload  = new Intent(Intent.ACTION_VIEW, dataDownload);
        ActivityStorage.getInstance().getCurrent().startActivity(iDownload);
    }

    /**
     * Purchasing items is not implemented; does nothing.
     *
     * @param marketCode
     * @param orderId
     * @param productId
     * @param type
     * @param unitPrice
     * @param onComplete
     */
    public void purchaseItem(Ralnevan.MarketCode marketCode, String orderId, String productId, String type, String unitPrice, final Service.OnDialogComplete onComplete) {
        // Not implement
        return;
    }

    /**
     * Shows unavailable Billing dialog
     * @param onComplete
     */
    private void showDialogCannotPurchaseItem(final Service.OnDialogComplete onComplete) {
        // Starts a recheck before telling the user, subject to the 10-second limit, so a later
        // purchase can see a fresh result.
        kickCheckBillingSupported();

        String title = "";
        String msg = "この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。";
        String ok = "OK";

        try {
            ConfirmDialogController.getInstance().showConfirmOkDialog(title, msg, ok, new ConfirmDialogController.ConfirmOnClickListener() {
                @Override
                public void onClick() {
                    MLog.i(TAG, "confirmed:"+msg);

                    // onComplete may be null on this path, unlike the portal dialogs.
                    if (onComplete != null) {
                        MLog.w(TAG, "BillingService is not supported in this console.");
                        onComplete.onDismiss();
                    }
                }
            });
        } catch (SDKException e) {
            MLog.e(TAG, "showing confirm dialog error:", e);

            // Dismissal is also reported when the dialog cannot be shown, so the caller is not
            // left waiting.
            if (onComplete != null) {
                onComplete.onDismiss();
            }
        }
    }

    /**
     * Shows the "try again later" purchase dialog
     * @param onComplete
     */
    private void showDialogCheckingBillingSupported(final Service.OnDialogComplete onComplete) {
        // Shown while the billing support check has not finished. It only asks the user to try
        // again; it does not start a new check.
        String title = "";
        String msg = "購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。";
        String ok = "OK";

        try {
            ConfirmDialogController.getInstance().showConfirmOkDialog(title, msg, ok, new ConfirmDialogController.ConfirmOnClickListener() {
                @Override
                public void onClick() {
                    MLog.i(TAG, "confirmed:"+msg);

                    if (onComplete != null) {
                        MLog.w(TAG, "checkBillingSupported is running.");
                        onComplete.onDismiss();
                    }
                }
            });
        } catch (SDKException e) {
            MLog.e(TAG, "showing confirm dialog error:", e);

            if (onComplete != null) {
                // As above, dismissal is reported even if the dialog fails to show.
                onComplete.onDismiss();
            }
        }
    }
}
