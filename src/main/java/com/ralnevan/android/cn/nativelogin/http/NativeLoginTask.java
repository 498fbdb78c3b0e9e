/*
 * Finishes a login reported by the weak-account screen as a LoginResponseEntity.
 * doThirdPartResponseTask moves the work onto the UI thread. completeLogin then stores the token,
 * sets the user id on Platform and GlobalVAR, posts the collected startup info and shows the
 * welcome toast. It then passes the credentials and app info to CNLoginController and closes the
 * weak-account screens through ActivityWarehouse. checkAlliance closes the same screens without
 * logging in. A single lazily created instance is handed out by getInstance.
 */
package com.ralnevan.android.cn.nativelogin.http;

import com.ralnevan.android.Platform;
import com.ralnevan.android.cn.CNLoginController;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.datacollect.DataCollectCenter;
import com.ralnevan.android.cn.nativelogin.activity.ActivityWarehouse;
import com.ralnevan.android.cn.nativelogin.entity.LoginResponseEntity;
import com.ralnevan.android.cn.nativelogin.model.Sso;
import com.ralnevan.android.cn.nativelogin.weakaccount.WeakAccountActivity;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.CustomBase64;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Finishes the logins the weak-account screen makes, as LoginTask does for a login_complete
 * answer.
 */
public class NativeLoginTask {
    private static final String TAG = "NativeLoginTask";

    /** The weak-account answer carries no expiry. */
    private static final int DEFAULT_EXPIRES = 3600;

    private static NativeLoginTask sInstance = null;

    /**
     * Synchronized, so two threads calling it first at the same moment cannot each create their
     * own instance.
     */
    public static synchronized NativeLoginTask getInstance() {
        if (sInstance == null) {
            sInstance = new NativeLoginTask();
        }
        return sInstance;
    }

    /**
     * Stores the token, completes the login and closes the weak-account screens. Runs on the UI
     * thread, since the page's bridge calls come on another one.
     */
    public void doThirdPartResponseTask(final LoginResponseEntity entity, final WeakAccountActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                completeLogin(entity, activity);
            }
        });
    }

    /**
     * Goes back to the game: closes the weak-account screens.
     */
    public void checkAlliance() {
        MLog.d(TAG, "checkAlliance: back to the game");
        ActivityWarehouse.closeAllActivities();
    }

    /**
     * The steps run in a fixed order: identity first (token, Platform, GlobalVAR), then the
     * startup report and the toast, then the controller update, and the screens close last
     * whatever happened before.
     */
    private void completeLogin(LoginResponseEntity entity, WeakAccountActivity activity) {
        String userId = entity.getUser_id();
        MLog.d(TAG, "weak account login: " + entity.getSdk_chk_type() + ", user " + userId);
        String token = entity.getToken();
        // Both Java null and the literal text "null" skip the write, so in those cases whatever
        // token was stored earlier stays in the preferences.
        if (token != null && !"null".equals(token)) {
            Utility.writeToken(new Sso(token, userId, entity.getUser_name()));
        }
        // Platform only ever receives a non-null id, but GlobalVAR.userid is overwritten below
        // even when the id is null.
        if (userId != null) {
            Platform.getInstance().setUserId(userId);
        }
        GlobalVAR.userid = userId;
        // The report goes out asynchronously, so its success or failure does not hold back the
        // rest of the login.
        sendStartupInfo();

        Utility.toastWelcome(activity, entity.getUser_name(), entity.isModified());
        // Stays null when the entity has no credentials info, and updatingCredentialsInfo is then
        // called with null.
        String credentials = null;
        if (entity.getCredentialsInfo() != null) {
            credentials = entity.getCredentialsInfo().getCredentialsJson();
        }
        try {
            // The waiting flag is set before updatingCredentialsInfo runs. If either call throws,
            // the flag stays as set, only the error is logged, and the screens are still closed
            // below.
            CNLoginController.getInstance().setIsWaitingLoginComplete(true);
            ((CNLoginController) CNLoginController.getInstance()).updatingCredentialsInfo(credentials, entity.getApp_info(), DEFAULT_EXPIRES);
        } catch (SDKException e) {
            MLog.e(TAG, e.toString());
        }
        // Runs even when the controller update failed, so the user is never left on the
        // weak-account screen.
        ActivityWarehouse.closeAllActivities();
    }

    /**
     * Posts the collected startup info, as LoginTask does after a login.
     */
    private void sendStartupInfo() {
        DataCollectCenter dc = DataCollectCenter.getInstance();
        dc.getCommonInfo();
        String info = dc.extractInfo();
        // With nothing collected, nothing is sent and the collector is left as it is.
        if (info == null || "".equals(info)) {
            return;
        }
        // When encoding throws, data stays "" and that empty string is what gets sent.
        String data = "";
        try {
            data = CustomBase64.encode(info);
        } catch (UnsupportedEncodingException e) {
            MLog.e(TAG, e.toString());
        }
        dc.sendDataInfo(data, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                MLog.d(TAG, "send startup info successfully");
                // The collected info is cleared only after a successful send, so after a failed
                // send it is still there for the next extractInfo.
                DataCollectCenter.getInstance().clearInfo();
            }

            // Left empty; only the string form of the answer is used here.
            @Override
            public void onSuccess(InputStream inputStream) {
            }

            @Override
            public void onFail(String response) {
                MLog.d(TAG, "send startup info Fail");
            }
        });
    }
}
