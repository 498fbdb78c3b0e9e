/*
 * Rebuilds the in-memory promotion list from the JSON kept by MXPPreferencesUtils, read as
 * {"promotions":[...]}. It hands that list to MXPDataContaint and sets MXPController.isDataExist
 * to match.
 */
package com.ralnevan.mobagexpromotion.data;

import android.content.Context;

import com.ralnevan.android.utils.MLog;
import com.ralnevan.mobagexpromotion.utils.MXPPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored promotions into MXPDataContaint.
 */
public class LoadNativeData {
	private static final String TAG = "LoadNativeData";

	private static LoadNativeData instance = null;

	public static LoadNativeData getInstance() {
		if (instance == null) {
			instance = new LoadNativeData();
		}
		return instance;
	}

	private LoadNativeData() {
	}

	public void loadAllExistData(Context context) {
		// The list is handed over even when nothing is stored, so any earlier list in
		// MXPDataContaint is replaced, possibly by an empty one.
		List<MXPDataContaint.Promotion> promotions = new ArrayList<MXPDataContaint.Promotion>();
		String json = MXPPreferencesUtils.getPromotions(context);
		if (json != null) {
			try {
				JSONArray array = new JSONObject(json).getJSONArray("promotions");
				for (int i = 0; i < array.length(); i++) {
					promotions.add(MXPDataContaint.Promotion.fromJson(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				MLog.e(TAG, "stored promotions unreadable: " + e.getMessage());
			}
		}
		MXPDataContaint.getInstance().setPromotions(promotions);
		MXPController.isDataExist = !promotions.isEmpty();
		MLog.d(TAG, "promotions loaded: " + promotions.size());
	}

	/**
	 * Clearing the instance makes the next getInstance build a fresh loader; the stored data is
	 * not touched.
	 */
	public static void onDestroy() {
		MXPController.isDataExist = false;
		instance = null;
	}
}
