/*
 * Keeps purchase records not yet confirmed with the server in a dedicated SharedPreferences file
 * keyed by order ID, and lets the user resend them. checkOrphanedReceipt loads the stored records,
 * keeps only complete ones and, once the user confirms, sends each one as a bankreceipt.resend
 * request through VolleyManager. A successful response removes that order's record and fires the
 * completion callback registered for that order ID. Failures are only logged, so the record stays
 * for the next check.
 */
package com.ralnevan.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.social.utils.RalnevanSocialRequest;
import com.ralnevan.android.social.utils.SocialErrorListener;
import com.ralnevan.android.social.utils.SocialListener;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseController {
	private static String TAG = "PurchaseController";
	
	/// Defines the Static Singleton object 
	private static PurchaseController sInstance = null;
	public static PurchaseController getInstance() {
		if(sInstance == null)
			sInstance = new PurchaseController();
		return sInstance;
	}
	
	/// Defines the constants of OnPurchaseComplete callback timing
	private static final int CALLBACK_TIMING_EARLY = 0;
	private static final int CALLBACK_TIMING_ON_BACK_FROM_AMP = 1;
	private static final int CALLBACK_TIMING_ON_COMPLETE =2;
	
	/// Defines the constants
	private static int CALLBACK_TIMING = CALLBACK_TIMING_ON_BACK_FROM_AMP;
	/**
	 * Name of the preferences file that holds only orphaned records: one entry per order ID, whose
	 * value is the record's JSON text; loadOrphanedDataList treats every key in it as an order ID.
	 */
	private static String ORPHANED_PREFS_NAME = "RalnevanNativeSdkOrphanedData";
	
	/// Defines the callback object for OnPurchaseComplete
	private Map<String, Service.OnDialogComplete> mOnPurchaseCompleteMap = new HashMap<String, Service.OnDialogComplete>();
	
    /**
     * Writes the key, type and unit price as JSON into common preferences under the key itself and
     * returns the key unchanged; a JSON error is logged and the partial object is still stored.
     */
    private String makeDeveloperPayload(String key, String type, String unitPrice) {
        JSONObject item = new JSONObject();
        try {
            item.put("key", key);
            item.put("type", type);
            item.put("unit_price", unitPrice);
        } catch (JSONException e) {
            MLog.e(TAG, "json serialize error:", e);
        }
  
        // Stores the current orders
        PreferencesUtils pu = new PreferencesUtils(ActivityStorage.getInstance().getCurrent());
        pu.setCommonString(key, item.toString());
        return key;
    }
	
	public void checkOrphanedReceipt() {
		ArrayList<OrphanedData> orphanedList = loadOrphanedDataList();
		// With nothing stored, no dialog is shown.
		if (!orphanedList.isEmpty()) {
			try {
				AlertDialog dlg = RalnevanActivity.getDialogBuilder().
		                setTitle(RalnevanResource.getInstance().getString("mbga_PurchaseController_checkOrphanedReceipt_title")). 
		                setMessage(RalnevanResource.getInstance().getString("mbga_PurchaseController_checkOrphanedReceipt_msg")).
		                setPositiveButton(RalnevanResource.getInstance().getString("mbga_PurchaseController_checkOrphanedReceipt_button"), new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int id) {
		                            // Resending starts only after the user confirms; cancelling
		                            // leaves every record stored.
		                            dialog.dismiss();
		                            MLog.i(TAG, "Resend orphaned receipt.");
		                            resendOrphanedReceipt(orphanedList);
		                    }
		                }).setNegativeButton(RalnevanResource.getInstance().getString("mbga_CNPlatform_Dialog_cancel"), new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        MLog.i(TAG, "Resending orphaned receipt is canceled.");
		                        dialog.dismiss();
		                    }
		                }).create();
				// If the current activity's window can no longer show a dialog, the prompt is
				// skipped, and the records stay stored to be offered again on the next check.
				dlg.show();
			}catch(WindowManager.BadTokenException e) {
				// ignored
			}
		}
	}
	
	private void resendOrphanedReceipt(ArrayList<OrphanedData> orphanedList) {
		// Each record gets its own request, so some orders can succeed while others stay stored.
		for (OrphanedData data : orphanedList) {
			final String orderId = data.orderId;
			JSONObject postBody = new JSONObject();
			try {
				// The stored JSON becomes the params object with order_id added, for example
				// {"params":{...stored fields...,"order_id":"A1"}}; if the stored text fails to
				// parse, the error is logged and the request is still sent.
				JSONObject params = new JSONObject(data.jsonString);
				params.put("order_id", orderId);
				postBody.put("params", params);
			} catch (JSONException e) {
				MLog.e(TAG, "json serialize error:", e);
			}
			RalnevanSocialRequest request = new RalnevanSocialRequest("bankreceipt.resend", postBody, new SocialListener<JSONObject>() {
				public void onGetResult(JSONObject result) {
					MLog.i(TAG, "Orphaned receipt is resent:" + orderId);
					// Only a successful response clears the stored record, and clearing happens
					// before the callback fires.
					clearOrphanedData(orderId);
					onPurchaseComplete(orderId);
				}
				// Both error paths keep the record, so it is offered again on the next check.
				public void onGetError(JSONObject error) {
					MLog.e(TAG, "Resending orphaned receipt failed:" + orderId + ":" + error);
				}
			}, new SocialErrorListener() {
				public void onGetError(JSONObject error) {
					MLog.e(TAG, "Resending orphaned receipt failed:" + orderId + ":" + error);
				}
			});
			VolleyManager.getInstance(ActivityStorage.getInstance().getCurrent()).onRunHttp(request);
		}
	}
	
	/**
	 * Stores a purchase information of orphaned item
	 *  
	 * @param orderId
	 * @param jsonString
	 * @param context
	 */
	public void storeOrphanedData(String orderId, String jsonString, Context context) {
		// Mode 0 is private access. Storing the same order ID again overwrites the earlier record,
		// and commit writes synchronously, so a false result can be logged.
		SharedPreferences prefs = context.getSharedPreferences(ORPHANED_PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(orderId, jsonString);
		if(! editor.commit()) {
			MLog.e(TAG, "Writing orphanedData failed:" + orderId + ":" + jsonString);
		}
	}

	private void storeOrphanedData(String orderId, String jsonString) {
		storeOrphanedData(orderId, jsonString, ActivityStorage.getInstance().getCurrent());
	}

	/**
	 * Removing an order ID that is not stored changes nothing; a commit failure is only logged.
	 */
	private void clearOrphanedData(String orderId) {
		SharedPreferences prefs = ActivityStorage.getInstance().getCurrent().getSharedPreferences(ORPHANED_PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(orderId);
		if(! editor.commit()) {
			MLog.e(TAG, "Clearing orphanedData failed:" + orderId);
		}
	}
	
	private ArrayList<OrphanedData> loadOrphanedDataList() {
		SharedPreferences prefs = ActivityStorage.getInstance().getCurrent().getSharedPreferences(ORPHANED_PREFS_NAME, 0);
		ArrayList<OrphanedData> list = new ArrayList<OrphanedData>();
		
		// Every stored key is taken as an order ID, and its JSON value must provide type,
		// unit_price, user_id, app_id, order_info and order_sign.
		Set<String> keySet = prefs.getAll().keySet();
		Iterator<String> ite = keySet.iterator();
		while(ite.hasNext()) {
			OrphanedData orphaned = new OrphanedData();
			orphaned.orderId = ite.next();
			orphaned.jsonString = prefs.getString(orphaned.orderId, null);
			JSONObject obj;
			try {
				// getString throws at the first missing field, leaving that field and every later
				// one null; for example, a record without order_sign gets every field but
				// signature, fails isValid and is logged as broken.
				obj = new JSONObject(orphaned.jsonString);
				orphaned.type = obj.getString("type");
				orphaned.unitPrice = obj.getString("unit_price");
				orphaned.userId = obj.getString("user_id");
				orphaned.appId = obj.getString("app_id");
				orphaned.unitPrice = obj.getString("unit_price");
				orphaned.signedData = obj.getString("order_info");
				orphaned.signature = obj.getString("order_sign");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Records that fail isValid are only logged and never removed, so every later load
			// sees them again.
			if(orphaned.isValid()) {
				list.add(orphaned);
			}else{
				if(orphaned.isBlank()) {
					MLog.i(TAG, "Stored orphanedData is blank");
				}else{
					MLog.e(TAG, "Stored orphanedData is broken:" + orphaned);
				}
			}
		}
		return list;
	}
	
	/**
	 * A second registration for the same order ID replaces the first callback.
	 */
	private void registerOnPurchaseComplete(String orderId, Service.OnDialogComplete onComplete) {
		MLog.d(TAG, "OnPurchaseComplete callback registering:" + orderId);
		mOnPurchaseCompleteMap.put(orderId, onComplete);
	}
	
	/**
	 * Fires an order's callback at most once, because the entry is removed after the lookup even
	 * when no callback was registered.
	 */
	private void onPurchaseComplete(String orderId) {
		if(null == mOnPurchaseCompleteMap) {
			MLog.w(TAG, "OnPurchaseComplete map is not initialized:" + orderId);
			return;
		}
		
		Service.OnDialogComplete onComplete = mOnPurchaseCompleteMap.get(orderId);
		if(null == onComplete) {
			MLog.w(TAG, "OnPurchaseComplete callback is not registered:" + orderId);			
		}else{
			MLog.i(TAG, "Call OnPurchaseComplete callback:" + orderId);
				onComplete.onDismiss();
		}
		mOnPurchaseCompleteMap.remove(orderId);
	}

	/**
	 * Only logs the data, plus a second line when the SDK is not initialized; nothing else
	 * happens.
	 */
	public void purchaseStateChanged(String signedData, String signature) {
		MLog.i(TAG, "purchaseStateChanged called back with data: " + signedData);
		if (!Ralnevan.isInitialized()) {
			MLog.i(TAG, "Ralnevan system is not ready.");
		}
	}
	
	/**
	 * One stored purchase record; resendOrphanedReceipt sends jsonString and orderId, and the
	 * other parsed fields serve only the validity checks.
	 */
	public static class OrphanedData {
		public String orderId = null;
		public String jsonString = null;
		public String userId = null;
		public String appId = null;
		public String type = null;
		public String unitPrice = null;
		public String signedData = null;
		public String signature = null;
		/**
		 * isValid needs all seven parsed fields set and isBlank needs all seven null; jsonString
		 * counts toward neither, so a record can be neither valid nor blank.
		 */
		public boolean isValid() {
			return (userId != null && appId != null && orderId != null && type != null && unitPrice != null && signedData != null && signature != null);
		}
		public boolean isBlank() {
			return (userId == null && appId == null && orderId == null && type == null && unitPrice == null && signedData == null && signature == null);
		}
	}

}
