package com.ralnevan.android.cn.denachina.androidpn.client;

import android.app.Activity;

import com.ralnevan.android.Ralnevan.ServerMode;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.PreferencesUtils;

/**
 * TW's push registration. The push service itself runs outside the SDK; this keeps the server
 * mode it reads, beside the region Ralnevan stores under "XMPP_REGION".
 */
public class CommonUtilities {

	public static final String TAG = "CommonUtilities";
	public static final String SERVER_MODE = "XMPP_SERVER_MODE";

	public static void initializeGCMRegister(Activity activity, ServerMode mode) {
		PreferencesUtils preUtil = new PreferencesUtils(activity.getApplicationContext());
		preUtil.setCommonString(SERVER_MODE, mode.name());
		MLog.d(TAG, "initializeGCMRegister, mode:" + mode.name());
	}
}
