/*
 * Fetches one bank item by id through a "bankitem.get" social request run by VolleyManager. It
 * hands the caller's listener either an ItemData built from the answer or an Error.
 */
package com.ralnevan.android.bank;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.android.social.utils.RalnevanSocialRequest;
import com.ralnevan.android.social.utils.SocialErrorListener;
import com.ralnevan.android.social.utils.SocialListener;
import com.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's bank items.
 */
public final class Inventory {
	private static final String TAG = "Inventory";

	public interface OnGetItemComplete {
		void onSuccess(ItemData itemData);

		void onError(Error error);
	}

	public static void getItem(String itemId, final OnGetItemComplete onComplete) {
		// The body is {"params":{"itemId":id}}; a null id leaves itemId out, giving {"params":{}}.
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("itemId", itemId);
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankitem.get",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						onComplete.onSuccess(ItemData.createFromJson(result));
					}

					// An error object in the answer and a failed request both reach onError
					// through Error.createFromJson, so the caller cannot tell them apart.
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		// The current activity supplies the context VolleyManager is obtained with.
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(request);
	}
}
