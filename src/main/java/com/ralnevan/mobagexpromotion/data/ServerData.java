/*
 * Fetches the promotion reply from the URL that MXPGlobalVAR supplies, using an asynchronous GET.
 * It checks that the reply parses as a JSON object holding a "promotions" array, stores the raw
 * text through MXPPreferencesUtils, and then has LoadNativeData load all existing data. A static
 * flag drops any call made while a request is outstanding, and all three listener callbacks clear
 * it.
 */
package com.ralnevan.mobagexpromotion.data;

import android.content.Context;

import com.ralnevan.android.utils.HttpConfig;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.mobagexpromotion.MXPGlobalVAR;
import com.ralnevan.mobagexpromotion.utils.MXPPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * Fetches the promotions from the promotion server, stores the reply and loads it.
 */
public class ServerData {
	private static final String TAG = "ServerData";

	/**
	 * Set before the request starts and cleared in each callback, so a second call during a
	 * request returns without doing anything.
	 */
	private static boolean isLoading = false;

	public static void loadPromotionsFromServer(Context context) {
		if (isLoading) {
			return;
		}
		isLoading = true;
		// The callbacks use the application context, not the caller's context.
		final Context appContext = context.getApplicationContext();
		String url = MXPGlobalVAR.getPromotionUrl();
		MLog.d(TAG, "load promotions: " + url);

		HttpConfig config = new HttpConfig(url, HttpConfig.NetMethod.ASYNC,
				HttpConfig.HttpMethod.GET, HttpConfig.ResponseMethod.RP_STRING);
		new HttpUtils().startAsync(config, new HttpUtils.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				isLoading = false;
				try {
					// The parse only validates the reply. A reply that is not an object with a
					// "promotions" array is logged and not stored, so the previously stored
					// promotions stay.
					new JSONObject(response).getJSONArray("promotions");
				} catch (JSONException e) {
					MLog.e(TAG, "promotions reply unreadable: " + response);
					return;
				}
				MXPPreferencesUtils.setPromotions(appContext, response);
				// Runs only after the validated reply has been stored.
				LoadNativeData.getInstance().loadAllExistData(appContext);
			}

			@Override
			public void onSuccess(InputStream inputStream) {
				isLoading = false;
			}

			@Override
			public void onFail(String response) {
				isLoading = false;
				MLog.e(TAG, "load promotions failed: " + response);
			}
		});
	}
}
