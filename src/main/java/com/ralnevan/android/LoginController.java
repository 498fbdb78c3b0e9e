package com.ralnevan.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.ralnevan.android.cn.nativelogin.entity.CredentialsInfo;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

/**
 * Region side of the login: CNLoginController for CN and TW, JPLoginController for JP. Holds the
 * consumer credentials and the splash screen.
 */
public abstract class LoginController {
	private static final String TAG = "LoginController";

	/** How long the splash screen stays before onSplashComplete. */
	private static final long SPLASH_DURATION = 2000;

	private static LoginController sInstance = null;

	private CredentialsInfo mCredentials = new CredentialsInfo();
	private boolean mIsWaitingLoginComplete = false;

	private Dialog mSplashDialog = null;
	private Handler mSplashHandler = new Handler(Looper.getMainLooper());
	private Runnable mSplashTimeout = new Runnable() {
		@Override
		public void run() {
			hideSplashScreen();
			Platform.getInstance().onSplashComplete();
		}
	};

	public static LoginController getInstance() throws SDKException {
		if (sInstance == null) {
			throw new SDKException("LoginController is not initialized.");
		}
		return sInstance;
	}

	public static void setInstance(LoginController loginController) {
		sInstance = loginController;
	}

	/**
	 * Checks whether a user is logged in and tells the platform listeners.
	 */
	public abstract void checkLoginStatus();

	public abstract void showLoginDialog() throws SDKException;

	public abstract void loginWithUsernameAndPassword(String username, String password);

	/**
	 * Puts the SDK's session cookies in place before a web page of the SDK loads.
	 */
	public abstract void setSDKCookies();

	/**
	 * Called when the game resumes (not the first time) to check the session.
	 */
	public abstract void onResume();

	public abstract void onPause();

	public void setConsumerInfo(String consumerKey, String consumerSecret) {
		mCredentials.setConsumerKey(consumerKey);
		mCredentials.setConsumerSecret(consumerSecret);
	}

	public CredentialsInfo getCredentials() {
		return mCredentials;
	}

	public void setIsWaitingLoginComplete(boolean isWaiting) {
		mIsWaitingLoginComplete = isWaiting;
	}

	public boolean isWaitingLoginComplete() {
		return mIsWaitingLoginComplete;
	}

	/**
	 * Shows the layout full screen over the current activity; after SPLASH_DURATION it is hidden
	 * and the listeners get onSplashComplete.
	 */
	public void showSplashScreen(int layoutId) throws SDKException {
		Activity activity = ActivityStorage.getInstance().getCurrent();
		if (activity == null) {
			throw new SDKException("No current activity to show the splash screen on.");
		}
		MLog.d(TAG, "showSplashScreen");
		mSplashDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mSplashDialog.setContentView(layoutId);
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();
		mSplashHandler.removeCallbacks(mSplashTimeout);
		mSplashHandler.postDelayed(mSplashTimeout, SPLASH_DURATION);
	}

	public void hideSplashScreen() {
		if (mSplashDialog != null) {
			MLog.d(TAG, "hideSplashScreen");
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}

	/**
	 * Drops the pending splash timeout, so no listener hears from the login controller any more.
	 */
	public void removeAllListenerByLoginListener() {
		mSplashHandler.removeCallbacks(mSplashTimeout);
	}
}
