package com.ralnevan.android.jp;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.android.cn.nativelogin.model.Sso;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

/**
 * Login for JP: answers from the stored login; the login itself happens on JP's login page.
 */
public class JPLoginController extends LoginController {
    private static final String TAG = "JPLoginController";

    /** On ServerConfig's SSL web URL. */
    private static final String LOGIN_PAGE_PATH = "/login";

    @Override
    public void checkLoginStatus() {
        Sso sso = Utility.readToken();
        if (sso != null) {
            MLog.d(TAG, "stored login of user " + sso.getUserId());
            Platform.getInstance().setUserId(sso.getUserId());
            Platform.getInstance().onLoginComplete(sso.getUserId());
        } else {
            MLog.d(TAG, "no stored login");
            Platform.getInstance().onLoginRequired();
        }
    }

    /**
     * Opens JP's login page; when it closes, the stored login is checked again.
     */
    @Override
    public void showLoginDialog() throws SDKException {
        JPWebDialogController.getInstance().showLoginPage(LOGIN_PAGE_PATH, new RalnevanActivity.OnCloseListener() {
            @Override
            public void onClose(boolean byBack) {
                checkLoginStatus();
            }
        });
    }

    @Override
    public void loginWithUsernameAndPassword(String username, String password) {
        MLog.w(TAG, "loginWithUsernameAndPassword is not available in JP");
    }

    /**
     * JP's pages keep their own session; there are no SDK cookies to set.
     */
    @Override
    public void setSDKCookies() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
