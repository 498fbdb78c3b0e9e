package com.ralnevan.android;

import android.app.Activity;
import android.widget.Toast;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

/**
 * Region side of the SDK's web screen (RalnevanActivity): CNWebDialogController for CN and TW,
 * JPWebDialogController for JP.
 */
public abstract class WebDialogController {
	private static final String TAG = "WebDialogController";

	private static WebDialogController sInstance = null;

	private int mCloseButtonId = 0;

	public static WebDialogController getInstance() throws SDKException {
		if (sInstance == null) {
			throw new SDKException("WebDialogController is not initialized.");
		}
		return sInstance;
	}

	public static void setInstance(WebDialogController controller) {
		sInstance = controller;
	}

	/**
	 * @param closeButtonId drawable of the web screen's close button, 0 for none
	 */
	public void registerResources(int closeButtonId) {
		mCloseButtonId = closeButtonId;
	}

	public int getCloseButtonId() {
		return mCloseButtonId;
	}

	/**
	 * The game is pausing. The web screen is an activity of its own and pauses itself, so there
	 * is nothing to do here.
	 */
	public void onPause() {
	}

	/**
	 * A page of the web screen failed to load: tells the player with a toast.
	 */
	public void handleOnError(Error error) {
		MLog.e(TAG, "web page error: " + error);
		Activity activity = ActivityStorage.getInstance().getCurrent();
		if (activity != null) {
			Toast.makeText(activity, error.getDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
