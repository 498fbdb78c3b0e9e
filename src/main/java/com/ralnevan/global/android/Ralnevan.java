package com.ralnevan.global.android;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.utils.PreferencesUtils;

import java.util.UUID;

/**
 * Installation-wide values of the SDK.
 */
public class Ralnevan {
	private static final String KEY_VENDOR_ID = "RALNEVAN_VENDOR_ID";

	/**
	 * One id per installation: a random UUID made on the first call and kept in preferences.
	 */
	public static synchronized String getRalnevanVendorId() {
		PreferencesUtils preferences = new PreferencesUtils(ActivityStorage.getInstance().getCurrent());
		String vendorId = preferences.getCommonString(KEY_VENDOR_ID);
		if (vendorId == null) {
			vendorId = UUID.randomUUID().toString();
			preferences.setCommonString(KEY_VENDOR_ID, vendorId);
		}
		return vendorId;
	}
}
