package com.ralnevan.android.cn;

import android.app.Activity;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.cn.autoupdate.SDKHelper;
import com.ralnevan.android.cn.nativelogin.entity.AnnouncementEntity;
import com.ralnevan.android.cn.nativelogin.entity.UpdateInfo;
import com.ralnevan.android.cn.nativelogin.http.LoginTask;
import com.ralnevan.android.cn.nativelogin.model.NativeLoginCallback;
import com.ralnevan.android.cn.nativelogin.model.Sso;
import com.ralnevan.android.cn.nativelogin.weakaccount.WeakAccountActivity;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.HttpConfig;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Login for CN and TW: the update check, the login check (LoginTask), the weak-account login page
 * and the SDK's cookies.
 */
public class CNLoginController extends LoginController {
    private static final String TAG = "CNLoginController";

    private static final String ANNOUNCEMENT_PATH = "/sdk/announcement";
    private static final String LOGIN_CHECK_PATH = "/sdk/login/check";
    private static final String LOGIN_VIEW_PATH = "/sdk/login/view";

    private static final String COOKIE_TOKEN = "ralnevan_token";
    private static final String COOKIE_USER_ID = "ralnevan_user_id";
    private static final String COOKIE_APP_ID = "ralnevan_app_id";
    private static final String COOKIE_EXPIRED = "=; expires=Thu, 01 Jan 1970 00:00:00 GMT";

    private String mAppInfo;
    /** When the login's credentials expire (ms); 0 before the first login. */
    private long mExpiresAt = 0;

    public void showSplashScreen() throws SDKException {
        showSplashScreen(RalnevanResource.getInstance().getLayoutForId("ralnevan_splash"));
    }

    /**
     * Asks for the announcement first: when it offers an update, SDKHelper shows it and the login
     * goes on when the player is done with the dialog; otherwise the login check runs at once.
     */
    @Override
    public void checkLoginStatus() {
        final Activity activity = ActivityStorage.getInstance().getCurrent();
        String url = GlobalVAR.API_SERVER + ANNOUNCEMENT_PATH
                + "?app_id=" + Utility.urlEncode(Platform.getInstance().getAppId())
                + "&version=" + Platform.getInstance().getAppVersion()
                + "&affcode=" + Utility.urlEncode(GlobalVAR.affcode);
        MLog.d(TAG, "announcement url: " + url);
        HttpConfig config = new HttpConfig(url, HttpConfig.NetMethod.ASYNC,
                HttpConfig.HttpMethod.GET, HttpConfig.ResponseMethod.RP_STRING);
        new HttpUtils().startAsync(config, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                UpdateInfo info = null;
                try {
                    AnnouncementEntity announcement = new Gson().fromJson(response, AnnouncementEntity.class);
                    if (announcement != null) {
                        info = announcement.getUpdate_infor();
                    }
                } catch (JsonParseException e) {
                    MLog.e(TAG, "cannot parse announcement: " + response, e);
                }
                if (info != null && info.getUpdate() == 1) {
                    showUpdate(activity, info);
                } else {
                    runLoginTask(null, null);
                }
            }

            @Override
            public void onSuccess(InputStream inputStream) {
            }

            @Override
            public void onFail(String response) {
                MLog.e(TAG, "announcement failed: " + response);
                runLoginTask(null, null);
            }
        });
    }

    private void showUpdate(Activity activity, UpdateInfo info) {
        if (GlobalVAR.sdkHelper != null) {
            GlobalVAR.sdkHelper.destroy();
        }
        NativeLoginCallback callback = new NativeLoginCallback() {
            @Override
            public void onDialogCancelBtnClick() {
                runLoginTask(null, null);
            }
        };
        GlobalVAR.sdkHelper = new SDKHelper(callback, activity, GlobalVAR.affcode, info);
        GlobalVAR.sdkHelper.doUpdate(info.getForce_flag() == 0);
    }

    @Override
    public void loginWithUsernameAndPassword(String username, String password) {
        runLoginTask(username, password);
    }

    /**
     * Runs the login check with the stored token, or with the username and password when given.
     */
    private void runLoginTask(String username, String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("redirectUrl", LOGIN_CHECK_PATH);
        params.put("https", "true");
        params.put("consumer_key", Utility.urlEncode(getCredentials().getConsumerKey()));
        params.put("app_id", Utility.urlEncode(Platform.getInstance().getAppId()));
        params.put("device_id", Utility.urlEncode(Platform.getInstance().getDeviceId()));
        params.put("isSwitchingAccount", "false");
        if (username != null) {
            // the given account, not the stored one
            params.put("token", "");
            params.put("username", Utility.urlEncode(username));
            params.put("password", Utility.urlEncode(password));
        } else {
            Sso sso = Utility.readToken();
            params.put("token", sso == null ? "" : Utility.urlEncode(sso.getToken()));
        }
        new LoginTask(params).exe();
    }

    /**
     * Keeps what the login answered and, when a login is waiting, tells the listeners it is
     * complete.
     */
    public void updatingCredentialsInfo(String credentials, String appInfo, int expires) {
        getCredentials().setCredentialsJson(credentials);
        mAppInfo = appInfo;
        mExpiresAt = System.currentTimeMillis() + expires * 1000L;
        MLog.d(TAG, "credentials updated, app info: " + mAppInfo + ", expires in " + expires + "s");
        if (isWaitingLoginComplete()) {
            setIsWaitingLoginComplete(false);
            Platform.getInstance().onLoginComplete(Platform.getInstance().getUserId());
        }
    }

    /**
     * Opens the weak-account screen at the login page; Back only closes it.
     */
    @Override
    public void showLoginDialog() {
        Activity activity = ActivityStorage.getInstance().getCurrent();
        WeakAccountActivity.actionWeakAccount(activity.getApplicationContext(), true, LOGIN_VIEW_PATH, true);
    }

    @Override
    public void setSDKCookies() {
        Sso sso = Utility.readToken();
        if (sso == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(GlobalVAR.COOKIE_DOMAIN, COOKIE_TOKEN + "=" + sso.getToken());
        cookieManager.setCookie(GlobalVAR.COOKIE_DOMAIN, COOKIE_USER_ID + "=" + sso.getUserId());
        cookieManager.setCookie(GlobalVAR.COOKIE_DOMAIN, COOKIE_APP_ID + "=" + Platform.getInstance().getAppId());
    }

    /**
     * Removes the cookies setSDKCookies puts in place.
     */
    public static void eraseSdkCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(GlobalVAR.COOKIE_DOMAIN, COOKIE_TOKEN + COOKIE_EXPIRED);
        cookieManager.setCookie(GlobalVAR.COOKIE_DOMAIN, COOKIE_USER_ID + COOKIE_EXPIRED);
        cookieManager.setCookie(GlobalVAR.COOKIE_DOMAIN, COOKIE_APP_ID + COOKIE_EXPIRED);
    }

    /**
     * Removes every web cookie (logout).
     */
    public static void clearCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Runs the login check again when the last login's credentials have expired.
     */
    @Override
    public void onResume() {
        if (mExpiresAt != 0 && !isWaitingLoginComplete() && System.currentTimeMillis() >= mExpiresAt) {
            MLog.d(TAG, "credentials expired, checking the login again");
            mExpiresAt = 0;
            runLoginTask(null, null);
        }
    }

    /**
     * Writes the web cookies to storage while the game is in the background.
     */
    @Override
    public void onPause() {
        CookieManager.getInstance().flush();
    }

    /**
     * Hides the splash screen and drops its timeout.
     */
    public void releaseResource() {
        removeAllListenerByLoginListener();
        hideSplashScreen();
    }
}
