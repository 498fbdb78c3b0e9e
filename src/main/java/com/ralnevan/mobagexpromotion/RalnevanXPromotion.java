/*
 * Singleton facade that the host app uses to configure and drive the promotion SDK. Setters write
 * straight into static fields of MXPController and MXPGlobalVAR, so they must run before
 * initalization for MXPGlobalVAR.init's checks to see them. initalization records screen metrics,
 * loads cached or server data and starts DataControlService. The lifecycle hooks then track
 * activity state in MXPController and, on resume or focus gain, choose which kind of ad to request
 * from the activity's role flags. onDestroy stops the service and releases the data holders and
 * the singleton.
 */
package com.ralnevan.mobagexpromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralnevan.mobagexpromotion.data.LoadNativeData;
import com.ralnevan.mobagexpromotion.data.MXPController;
import com.ralnevan.mobagexpromotion.data.MXPDataContaint;
import com.ralnevan.mobagexpromotion.data.ServerData;
import com.ralnevan.mobagexpromotion.exception.MXPDataNullException;
import com.ralnevan.mobagexpromotion.exception.MXPInitFailedException;
import com.ralnevan.mobagexpromotion.exception.MXPNullContextException;
import com.ralnevan.mobagexpromotion.exception.MXPScreenPixelsException;
import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.mobagexpromotion.utils.MXPPreferencesUtils;

/**
 * RalnevanPromotion management
 * */
public class RalnevanXPromotion{
	private final String LOG_TAG = "RalnevanXPromotion";
	
	/**
	 * Stored in MXPGlobalVAR.screenOrientation; a square screen counts as PORTRAIT.
	 */
	public static final int LANDSCAPE = 0;
	public static final int PORTRAIT = 1;

	/**
	 * Not synchronized. It is cleared in onDestroy, so the next getInstance builds a new object.
	 */
	private static  RalnevanXPromotion instance = null;

	/**
	 * Only records the live status; across these hooks the codes are 1 created, 2 resumed, 3
	 * paused and 4 stopped.
	 */
	public void onCreate() {
		// activity live status: created
		MXPController.activityLiveStatus = 1;
		MLog.i(LOG_TAG, "RalnevanPromotion.onCreate()");
	}

	public void onPause() {
		// activity live status: paused
		MXPController.activityLiveStatus = 3;
		MLog.i(LOG_TAG, "RalnevanPromotion.onPause()");
	}

	/**
	 * The role flags must be stored before requestAD runs, because requestAD reads them to choose
	 * the ad kind; showType 0 marks this trigger.
	 */
	public void onResume(Activity activity, boolean isFirstActivity,
			boolean isMiddleActivity, boolean isLastActivity) {
		setCurrentActivity(activity, isFirstActivity, isMiddleActivity,
				isLastActivity);
		// activity live status: resumed
		MXPController.activityLiveStatus = 2;
		// show type: triggered from onResume
		requestAD(0);
		MLog.i(LOG_TAG, "RalnevanPromotion.onResume()");
	}

	/**
	 * Only gaining focus requests an ad, with showType 1; losing focus just logs.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// show type: triggered from window focus change
			requestAD(1);
		}
		MLog.i(LOG_TAG, "RalnevanPromotion.onWindowFocusChanged()");
	}
	

	/**
	 * Chooses an ad kind from the three role flags. Start-only requests the start ad, last-only
	 * the exit ad, and neither start nor last the resume ad. Middle plus start, without last, gets
	 * the start ad once, tracked by isFirstActivityShowed, and resume ads after that. Middle plus
	 * last gets a resume ad only while isFirstActivityShowed is still false. Start plus last
	 * without middle requests nothing. A missing current activity is caught and only printed.
	 */
	private void requestAD(int showType) {
		try {
			if (MXPController.isStartActivity && !MXPController.isMiddleActivity
					&& !MXPController.isLastActivity) {
				MXPDataContaint.getInstance().requestStartAD(
						getCurrentActivity(), showType);
			} else if (!MXPController.isMiddleActivity
					&& MXPController.isLastActivity && !MXPController.isStartActivity) {
				MXPDataContaint.getInstance().requestExitAD(
						getCurrentActivity(), showType);
			} else if (!MXPController.isLastActivity && !MXPController.isStartActivity) {
				MXPDataContaint.getInstance().requestResumeAD(
						getCurrentActivity(), showType);
			} else if (MXPController.isMiddleActivity && !MXPController.isLastActivity) {
				if (!MXPController.isFirstActivityShowed) {
					MXPController.isFirstActivityShowed = true;
					MXPDataContaint.getInstance().requestStartAD(
							getCurrentActivity(), showType);
				} else {
					MXPDataContaint.getInstance().requestResumeAD(
							getCurrentActivity(), showType);
				}
			} else if (MXPController.isMiddleActivity && MXPController.isLastActivity
					&& !MXPController.isFirstActivityShowed) {
				MXPDataContaint.getInstance().requestResumeAD(
						getCurrentActivity(), showType);
			}
		} catch (MXPNullContextException e) {
			e.printStackTrace();
		}
	}

	public void onStop() {
		// activity live status: stopped
		MXPController.activityLiveStatus = 4;
		MLog.i(LOG_TAG, "RalnevanPromotion.onStop()");
	}

	/**
	 * Stops DataControlService with the same component and action that initalization used to start
	 * it. It then releases the data holders and drops the singleton, so later calls start over
	 * from getInstance.
	 */
	public void onDestroy(Context context) {
		Intent intent = new Intent(context, DataControlService.class);
		intent.setAction("com.ralnevan.mobagexpromotion.DataControlService");
		context.stopService(intent);

		MXPDataContaint.recycle();
		MXPDataContaint.getInstance().onDestroy();

		instance = null;
		LoadNativeData.onDestroy();

		MLog.i(LOG_TAG, "RalnevanPromotion.onDestroy()");
	}

	public static  RalnevanXPromotion getInstance() {
		if (instance == null) {
			instance = new  RalnevanXPromotion();
		}
		return instance;
	}

	private RalnevanXPromotion() {
	}

	/**
	 * Does nothing unless MXPController.enabled is set, for example by setEnabled(true). Resources
	 * are registered and the activity stored as current before its window metrics are read,
	 * because the metrics come from that current activity.
	 */
	public void initalization(Activity activity) throws MXPInitFailedException, MXPScreenPixelsException {
		if (MXPController.enabled) {

			registerRalnevanResource(activity);

			ActivityStorage.getInstance().setCurrent(activity);

			DisplayMetrics dm = new DisplayMetrics();
			ActivityStorage.getInstance().getCurrent().getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			
			// The immunity start time is recorded only while the stored value is still 0, so only
			// the first run sets it; the same guard repeats in the no-data branch.
			if(MXPPreferencesUtils.getImmunityBeginTime(activity)==0){
				MXPPreferencesUtils.setImmunityBeginTime(activity);
			}

			// If this throws, the screen size, isInited and the service are left untouched.
			MXPGlobalVAR.init(activity);

			MXPGlobalVAR.screenHeight = dm.heightPixels;
			MXPGlobalVAR.screenWidth = dm.widthPixels;
			
			if(MXPGlobalVAR.screenHeight==0||MXPGlobalVAR.screenWidth==0){
				throw new MXPScreenPixelsException();
			}
			// Example: 1080 wide by 1920 high gives PORTRAIT (1), and 1920 by 1080 gives LANDSCAPE
			// (0).
			MXPGlobalVAR.screenOrientation = MXPGlobalVAR.screenWidth > MXPGlobalVAR.screenHeight ? LANDSCAPE
					: PORTRAIT;

			MLog.i(LOG_TAG, "screenHeight:" + MXPGlobalVAR.screenHeight);
			MLog.i(LOG_TAG, "screenWidth:" + MXPGlobalVAR.screenWidth);
			MLog.i(LOG_TAG, "screenOrientation:" + MXPGlobalVAR.screenOrientation);

			MXPController.isInited = true;

			// Cached data is loaded first. The server is queried only when that load leaves
			// MXPController.isDataExist false, or when nothing is cached.
			if (MXPPreferencesUtils.isDataExist(activity)) {
				LoadNativeData.getInstance().loadAllExistData(activity);
				if (!MXPController.isDataExist) {
					ServerData.loadPromotionsFromServer(activity);
				}
			} else {
				if(MXPPreferencesUtils.getImmunityBeginTime(activity)==0){
					MXPPreferencesUtils.setImmunityBeginTime(activity);
				}
				ServerData.loadPromotionsFromServer(activity);
			}
			Intent intent = new Intent(activity, DataControlService.class);
			intent.setAction("com.ralnevan.mobagexpromotion.DataControlService");
			activity.startService(intent);

			MLog.i(LOG_TAG, "Ralnevan X-Promotion initalization completed");
		}
	}

	/**
	 * Stores the role flags that requestAD reads and makes the activity current for later ad
	 * requests.
	 */
	public void setCurrentActivity(Activity activity, boolean isFirstActivity,
			boolean isMiddleActivity, boolean isLastActivity) {
		MXPController.isStartActivity = isFirstActivity;
		MXPController.isMiddleActivity = isMiddleActivity;
		MXPController.isLastActivity = isLastActivity;
		ActivityStorage.getInstance().setCurrent(activity);

		MLog.i(LOG_TAG, "RalnevanPromotion.setCurrentActivity(); isFirstActivity:"
				+ isFirstActivity + " isMiddleActivity:" + isMiddleActivity
				+ " isLastActivity:" + isLastActivity);
	}

	/**
	 * Throws MXPNullContextException instead of returning null; requestAD catches it.
	 */
	public Activity getCurrentActivity() throws MXPNullContextException {
		Activity activity = ActivityStorage.getInstance().getCurrent();
		if (activity == null) {
			throw new MXPNullContextException();
		}
		return activity;
	}

	/**
	 * Read at the start of initalization; while it is false, initalization does nothing.
	 */
	public void setEnabled(boolean enabled) {
		MXPController.enabled = enabled;
	}

	public void setImmunity(int immunity) {
		MXPController.immunity = immunity;
	}

	public void setStartInterval(int minute) {
		MXPController.interval_start = minute;
	}

	public void setEndInterval(int minute) {
		MXPController.interval_end = minute;
	}

	public void setOnResumeInterval(int minute) {
		MXPController.interval_resume = minute;
	}

	/**
	 * Must be set before initalization, because MXPGlobalVAR.init fails while userId is null.
	 */
	public void setUserId(String uid) {
		MXPGlobalVAR.userId = uid;
		MLog.d(LOG_TAG, "RalnevanPromotion.setUserId:" + uid);
	}

	/**
	 * A secret set here before initalization is kept, because parseMXPInfo reads the meta-data
	 * secret only when the field is still null.
	 */
	public void setProductionConsumerSecret(String consumerSecret) {
		MXPGlobalVAR.productionConsumerSecret = consumerSecret;
		MLog.d(LOG_TAG, "RalnevanPromotion.setProductionConsumerSecret set:"
				+ (consumerSecret != null));
	}

	public void setSandboxConsumerSecret(String consumerSecret) {
		MXPGlobalVAR.sandboxConsumerSecret = consumerSecret;
		MLog.d(LOG_TAG, "RalnevanPromotion.setSandboxConsumerSecret set:"
				+ (consumerSecret != null));
	}

	/**
	 * A value set before initalization takes precedence over the affcode meta-data, which
	 * parseMXPInfo reads only when mAffcode is null.
	 */
	public void setAffcode(String affcode) {
		MXPGlobalVAR.mAffcode = affcode;
		MLog.d(LOG_TAG, "RalnevanPromotion.setAffcode:" + affcode);
	}

	/**
	 * Takes precedence over the gameId meta-data in the same way as setAffcode.
	 */
	public void setGameId(String gameId) {
		MXPGlobalVAR.gameId = gameId;
		MLog.d(LOG_TAG, "RalnevanPromotion.setGameId:" + gameId);
	}

	/**
	 * Any failure while loading resources is caught and only logged, so initalization goes on.
	 */
	public void registerRalnevanResource(Context context) {
		MXPResource resource = MXPResource.getInstance();
		try {
			resource.initialize(context);
		} catch (Exception e) {
			MLog.i(LOG_TAG, "Resource h");
		}
	}

	public void registerRalnevanResource(Activity activity,
			String resourceClassName) {
		MXPResource resource = MXPResource.getInstance();
		try {
			resource.initialize(activity, resourceClassName);
		} catch (Exception e) {
			MLog.i(LOG_TAG, "Resource h");
		}
	}

	/**
	 * showType 2 marks a request made by the app rather than by a lifecycle hook.
	 */
	public void requestExitAD(Activity activity) throws WindowManager.BadTokenException {
		// show type: manual call
		MXPDataContaint.getInstance().requestExitAD(activity, 2);
	}

	public void requestManualAD(Activity activity) throws WindowManager.BadTokenException, MXPDataNullException {
		MXPDataContaint.getInstance().requestManualAD(activity);
	}

	public void requestManualAD(Activity activity, int type) throws MXPDataNullException {
		MXPDataContaint.getInstance().requestManualAD(activity, type);
	}
}
