/*
 * Static entry point that sets up the SDK and forwards an app's activity lifecycle to the
 * platform, login, web dialog, alliance and promotion singletons. `registerRalnevanResource`
 * prepares resources, the user agent and data collection. `initialize` then registers resource
 * IDs, loads an optional development config, pushes the root activity and installs region-specific
 * host, server, login and dialog objects before marking `Platform` ready. The shared static state
 * is the `menubar` view, built by `initializeMenubar` and used by the show, hide and remove calls,
 * plus the root-paused flag. Logout and quit let the alliance handle the action first and fall
 * back to a local confirm dialog.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.denachina.advertise.RalnevanAdvertise;
import com.denachina.alliance.RalnevanAlliance;
import com.denachina.alliance.RalnevanAllianceQuitCompleteListener;
import com.ralnevan.android.cn.CNConfirmDialogController;
import com.ralnevan.android.cn.CNLoginController;
import com.ralnevan.android.cn.CNServerConfig;
import com.ralnevan.android.cn.CNWebDialogController;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.cn.datacollect.DataCollectCenter;
import com.ralnevan.android.cn.denachina.androidpn.client.CommonUtilities;
import com.ralnevan.android.cn.dynamicmenubar.DynamicMenuBar;
import com.ralnevan.android.cn.dynamicmenubar.DynamicMenuBarController;
import com.ralnevan.android.cn.nativelogin.activity.ActivityWarehouse;
import com.ralnevan.android.cn.nativelogin.entity.MenubarEntity;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.android.cn.widget.CNSlideDialog;
import com.ralnevan.android.jp.JPConfirmDialogController;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.jp.JPServerConfig;
import com.ralnevan.android.jp.JPWebDialogController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.cn.CNHostConfig;
import com.ralnevan.android.social.common.Session;
import com.ralnevan.android.social.tw.TWHostConfig;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.PreferencesUtils;
import com.ralnevan.mobagexpromotion.RalnevanXPromotion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class Ralnevan {
	private static final String TAG = "Ralnevan";

	/**
	 * Attribute name read from the XML resource tag and the development config in
	 * `getPlatformEnvironment`; the next three constants are the tag name and the two exact
	 * environment strings it matches.
	 */
	private static final String PLATFORM_ENV = "platformEnv";
	private static final String NATIVE_SDK_INIT_VALUE_TAG = "native_sdk_init_value";
	private static final String PRODUCTION_ENV = "PRODUCTION";
	private static final String SANDBOX_ENV = "SANDBOX";
	public static final int BANK_UI_NO_CHANGE_ERROR = 1;
	public static final int BANK_UI_USER_CANCEL_ERROR = 2;

	/**
	 * Region codes whose ordinal order (US 0, JP 1, CN 2, TW 3) is relied on by `fromInt`.
	 */
	public static enum Region {
		US, JP, CN, TW;

		public String toString() {
			String result = null;
			switch (this) {
			case US:
				result = "US";
				break;
			case JP:
				result = "JP";
				break;
			case CN:
				result = "CN";
				break;
			case TW:
				result = "TW";
				break;
			default:
				MLog.e("Ralnevan", "unknown region:" + this);
				result = "JP";
				break;
			}
			return result;
		}

		/**
		 * Compares against `toString`, so the match is exact and case-sensitive, and `value` must
		 * not be null because `equals` is called on it. An unmatched value such as "us" is logged
		 * and mapped to JP.
		 */
		public static Region fromString(String value) {
			for (Region region : values()) {
				if (value.equals(region.toString())) {
					return region;
				}
			}
			MLog.e("Ralnevan", "unknown region:" + value);
			return JP;
		}

		/**
		 * Maps by ordinal, for example 2 gives CN; anything outside 0 to 3, such as 7, is logged
		 * and falls back to JP.
		 */
		public static Region fromInt(int value) {
			for (Region region : values()) {
				if (value == region.ordinal()) {
					return region;
				}
			}
			MLog.e("Ralnevan", "unknown region:" + value);
			return JP;
		}
	}

	/**
	 * `toInt` and `fromInt` use a numbering that skips UNKNOWN, so the reserved modes are one less
	 * than their ordinals.
	 */
	public static enum ServerMode {
		SANDBOX, PRODUCTION, UNKNOWN, RESERVED0, RESERVED1, RESERVED2, RESERVED3;

		/**
		 * UNKNOWN is not in the switch and returns -1, which `fromInt` turns back into UNKNOWN
		 * with a warning.
		 */
		public int toInt() {
			int result = -1;
			switch (this) {
			case SANDBOX:
				result = 0;
				break;
			case PRODUCTION:
				result = 1;
				break;
			case RESERVED0:
				result = 2;
				break;
			case RESERVED1:
				result = 3;
				break;
			case RESERVED2:
				result = 4;
				break;
			case RESERVED3:
				result = 5;
				break;
			}
			return result;
		}

		/**
		 * Reserved modes are matched at ordinal minus one to mirror `toInt`. RESERVED0 has ordinal
		 * 3, so an input of 2 returns RESERVED0, matching `toInt(RESERVED0) == 2`; an input of 6
		 * matches nothing and yields UNKNOWN.
		 */
		public static ServerMode fromInt(int value) {
			if (value == SANDBOX.ordinal()) {
				return SANDBOX;
			} else if (value == PRODUCTION.ordinal()) {
				return PRODUCTION;
			} else if (value == RESERVED0.ordinal() - 1) {
				return RESERVED0;
			} else if (value == RESERVED1.ordinal() - 1) {
				return RESERVED1;
			} else if (value == RESERVED2.ordinal() - 1) {
				return RESERVED2;
			} else if (value == RESERVED3.ordinal() - 1) {
				return RESERVED3;
			}
			MLog.w("Ralnevan", "unknown server mode:" + Integer.toString(value));
			return UNKNOWN;
		}
	}

	/**
	 * Store identifiers: `toString` gives the short code, and `fromString` parses it back.
	 */
	public static enum MarketCode {
		RALNEVAN, GOOGLE_ANDROID_MARKET;
		public String toString() {
			String result = null;
			switch (this) {
			case RALNEVAN:
				result = "mbga";
				break;
			case GOOGLE_ANDROID_MARKET:
				result = "amkt";
				break;
			default:
				result = "mbga";
				break;
			}
			return result;
		}

		/**
		 * Null or blank input means RALNEVAN. Other input is trimmed and lower-cased first, so "
		 * AMKT " becomes GOOGLE_ANDROID_MARKET; unrecognised codes are warned about and also give
		 * RALNEVAN.
		 */
		public static MarketCode fromString(String value) {
			if (value == null || value.trim().length() == 0) {
				return RALNEVAN;
			}
			String unifiedValue = value.trim().toLowerCase();
			if (unifiedValue.equals("amkt")) {
				return GOOGLE_ANDROID_MARKET;
			} else if (unifiedValue.equals("mbga")) {
				return RALNEVAN;
			}
			MLog.w(TAG, "unknown market code:" + value);
			return RALNEVAN;
		}
	}

	/**
	 * Callbacks an app registers through `addPlatformListener`; registration is held by
	 * `Platform`, which this class notifies for logout and quit completion.
	 */
	public interface PlatformListener {
		public void onLoginComplete(String platformToken);

		public void onLogoutComplete();

		public void onSwitchAccount(boolean isSwitchingAccount);

		public void onLoginError(Error error);

		public void onQuitComplete();

		public void onLoginCancel();

		public void onLoginRequired();

		public void onUserFreeze();

		public void onDashboardClose();

		public void onSplashComplete();
	}

	/**
	 * Menubar placement codes 0 to 3, mapped to icon gravity in `initializeMenubar` and in the
	 * two-argument `showMenubar`; unknown values fall back to top-left.
	 */
	public class RalnevanMenubarType {
		public static final int RalnevanMenubarPlaceLeftUpper = 0;
		public static final int RalnevanMenubarPlaceLeftLower = 1;
		public static final int RalnevanMenubarPlaceRightUpper = 2;
		public static final int RalnevanMenubarPlaceRightLower = 3;
	}

	/**
	 * The single SDK-owned menubar view. It stays null until `initializeMenubar` creates one, and
	 * it is never created when the alliance has its own menubar and the application's
	 * `MenubarEntity` asks for none.
	 */
	private static DynamicMenuBar menubar = null;
	/**
	 * Starts true; `onResume` and `onRestart` clear it, and `onPause` and `onStop` set it again.
	 */
	private static boolean _rootActivityPaused = true;

	public static MarketCode getMarketCode() {
		return Platform.getInstance().getMarketCode();
	}

	public static DynamicMenuBar getMenuBar() {
		return menubar;
	}

	/**
	 * The view work is posted with `runOnUiThread` because `addContentView` must run on the UI
	 * thread. Without an alliance menubar, the SDK menubar is always added at top-left. With one,
	 * it is added only if the application's `MenubarEntity` says so, placed by the entity's
	 * location code. A null activity only logs.
	 */
	public static void initializeMenubar(final Activity activity) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!RalnevanAlliance.getInstance().hasMenubar()) {
						MLog.d("Ralnevan", "initializeMenubar, no alliance menubar");
						menubar = new DynamicMenuBar(activity);
						LayoutParams params = new FrameLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						menubar.setMenubarVisibility(View.VISIBLE);
						menubar.setMenuIconGravity(Gravity.TOP | Gravity.LEFT);
						activity.addContentView(menubar, params);
					}
					else {
						MLog.d("Ralnevan", "initializeMenubar, has alliance menubar");
						RalnevanApplication application = (RalnevanApplication) activity.getApplication();
						MenubarEntity menubarEntity = application.getMenubarEntity();
						
						if (menubarEntity != null && menubarEntity.isHasMenubar()) {
							menubar = new DynamicMenuBar(activity);
							LayoutParams params = new FrameLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
							menubar.setMenubarVisibility(View.VISIBLE);
							switch (menubarEntity.getLocation()) {
							case RalnevanMenubarType.RalnevanMenubarPlaceLeftUpper:
								menubar.setMenuIconGravity(Gravity.TOP
										| Gravity.LEFT);
								break;
							case RalnevanMenubarType.RalnevanMenubarPlaceLeftLower:
								menubar.setMenuIconGravity(Gravity.BOTTOM
										| Gravity.LEFT);
								break;
							case RalnevanMenubarType.RalnevanMenubarPlaceRightUpper:
								menubar.setMenuIconGravity(Gravity.TOP
										| Gravity.RIGHT);
								break;
							case RalnevanMenubarType.RalnevanMenubarPlaceRightLower:
								menubar.setMenuIconGravity(Gravity.BOTTOM
										| Gravity.RIGHT);
								break;
							default:
								menubar.setMenuIconGravity(Gravity.TOP | Gravity.LEFT);
								break;
							}
							activity.addContentView(menubar, params);
						}
					}
				}
			});
		}
		else {
			MLog.d("Ralnevan", "initializeMenubar param activity is null");
		}
	}

	public static String getSdkVersion() {
		return Platform.getInstance().getSdkVersion();
	}

	/**
	 * Delegates to the installed `LoginController`; an `SDKException` is logged and swallowed, so
	 * callers get no failure signal.
	 */
	public static void loginWithUsernameAndPassword(String username, String password) {
		try {
			LoginController.getInstance().loginWithUsernameAndPassword(username, password);
		}
		catch (SDKException e) {
			MLog.e(TAG, e.toString());
		}
	}

	/**
	 * Keeps the stack and the current-activity holder in step: the pushed activity becomes
	 * current.
	 */
	public static void pushActivity(Activity activity) {
		ActivityStack.getInstance().push(activity);
		ActivityStorage.getInstance().setCurrent(activity);
	}

	/**
	 * `popIfMe` removes the activity only under the condition that method checks, and whatever is
	 * then on top of the stack becomes current.
	 */
	public static void popActivity(Activity activity) {
		ActivityStack.getInstance().popIfMe(activity);
		ActivityStorage.getInstance().setCurrent(ActivityStack.getInstance().peek());
	}

	public static Activity getCurrentActivity() {
		return ActivityStorage.getInstance().getCurrent();
	}

	/**
	 * Unlike `pushActivity`, this also tells the alliance about the new activity, but it leaves
	 * the stack untouched.
	 */
	public static void setCurrentActivity(Activity activity) {
		ActivityStorage.getInstance().setCurrent(activity);
		RalnevanAlliance.getInstance().setCurrentActivity(activity);
	}

	private static void registerResources(int splashLayoutId, int closeButtonId,
			int coinBlue, int coinWhite, int marketCodeXmlId) {
		Platform.getInstance().registerResources(splashLayoutId, closeButtonId,
				coinBlue, coinWhite, marketCodeXmlId);
	}

	/**
	 * The call order matters. The development config is loaded before the log level is set, so it
	 * can enable debug output. The root activity is pushed before `init` because the CN and TW
	 * branches read the current activity. `Platform` is initialized before `init` because the
	 * controllers read its splash layout and close-button IDs. The development host config loads
	 * last because it refreshes the `ServerConfig` that `init` installs.
	 */
	public static void initialize(Region region, ServerMode mode, String consumerKey,
			String consumerSecret, String appId, Activity rootActivity)
			throws NameNotFoundException, ClassNotFoundException,
			XmlPullParserException, IOException {

		// Resource IDs are looked up by name through `RalnevanResource`, which
		// `registerRalnevanResource` initializes with an activity.
		RalnevanResource R = RalnevanResource.getInstance();
		registerResources(R.getLayoutForId("ralnevan_splash"), R
				.getDrawableForId("ralnevan_close"), R
				.getDrawableForId("ralnevan_coin_blue"), R
				.getDrawableForId("ralnevan_coin_white"), R
				.getXmlForId("ralnevan_market"));

		GlobalVAR.gameId = appId;

		// Credentials are written to common preferences only when the root activity is not a
		// `RalnevanActivity`.
		if (!(rootActivity instanceof RalnevanActivity)) {
			PreferencesUtils pUtils = new PreferencesUtils(rootActivity);
			pUtils.setCommonString("mbga_appid", appId);
			pUtils.setCommonString("mbga_consumerKey", consumerKey);
			pUtils.setCommonString("mbga_consumerSecret", consumerSecret);
		}

		JSONObject developmentConfig = loadDevelopmentConfig(rootActivity);
		setupLogLevel(rootActivity, developmentConfig);

		MLog.v(TAG, "developmentConfig:" + developmentConfig);

		pushActivity(rootActivity);

		Context appContext = rootActivity.getApplication().getApplicationContext();
		// `CookieSyncManager` must be created before WebViews can sync cookies through it.
		CookieSyncManager.createInstance(appContext);

		Platform.getInstance().initialize(rootActivity, appId, region, mode,
				consumerKey, consumerSecret);

		// Only CN and TW install a host config; JP and US leave it null.
		HostConfig hostConfig = null;

		if (region.equals(Region.CN)) {
			hostConfig = new CNHostConfig();
		}
		else if (region.equals(Region.JP)) {
			// JP installs no host config
		}
		else if (region.equals(Region.TW)) {
			hostConfig = new TWHostConfig();
		}
		HostConfig.setInstance(hostConfig);

		// A failure to load the host config for this mode is logged, and initialization carries
		// on.
		try {
			HostConfig.getInstance().loadConfig(mode);
		}
		catch (SDKException e) {
			MLog.e(TAG, "HostConfig is not initialized.", e);
		}
		Session.getInstance().setCarrier(Platform.getInstance().getCarrier());

		init(region, mode, consumerKey, consumerSecret, appId);
		loadHostConfigForDevelopment(region, mode, developmentConfig);
		GlobalVAR.initServerVariable();
	}

	/**
	 * Each region branch catches its own `SDKException`, so `setReady(true)` at the end runs even
	 * when a controller fails to install. US matches no branch and only gets `setReady`.
	 */
	private static void init(Region region, ServerMode mode, String consumerKey,
			String consumerSecret, String appId) {

		if (region == Region.JP) {

			new GlobalVAR().setRegion(Region.JP);

			// Create and install the ServerConfig
			JPServerConfig serverConfig = new JPServerConfig(region);
			serverConfig.setServerMode(mode);
			ServerConfig.setInstance(serverConfig);

			try {
				// Create and install the LoginController
				JPLoginController loginController = new JPLoginController();
				loginController.setConsumerInfo(consumerKey, consumerSecret);
				// JP passes the splash layout ID registered through `Platform` in `initialize`.
				loginController.showSplashScreen(Platform.getInstance()
						.getSplashLayoutId());
				LoginController.setInstance(loginController);

				// Create and install the ConfirmDialogController
				JPConfirmDialogController confirmDialogController = new JPConfirmDialogController();
				ConfirmDialogController.setInstance(confirmDialogController);

				// Create, register resource IDs and install the
				// WebDialogController
				JPWebDialogController webDialogController = new JPWebDialogController();
				webDialogController.registerResources(Platform.getInstance().getCloseButtonId());
				WebDialogController.setInstance(webDialogController);
			}
			catch (SDKException e) {
				MLog.e(TAG, "initialize error:", e);
			}
		}
		else if (region == Region.CN) {

			new GlobalVAR().setRegion(Region.CN);

			// Create and install the ServerConfig
			CNServerConfig serverConfig = new CNServerConfig(region);
			serverConfig.setServerMode(mode);
			ServerConfig.setInstance(serverConfig);

			try {
				// Create and install the LoginController
				CNLoginController loginController = new CNLoginController();
				loginController.setConsumerInfo(consumerKey, consumerSecret);
				loginController.showSplashScreen();

				// The splash is shown and then hidden at once when the global `hideSplash` flag is
				// exactly "1".
				if(GlobalVAR.hideSplash != null&& GlobalVAR.hideSplash.equals("1")){
					loginController.hideSplashScreen();
				}
				
				
				LoginController.setInstance(loginController);

				// Create and install the ConfirmDialogController
				CNConfirmDialogController confirmDialogController = new CNConfirmDialogController();
				ConfirmDialogController.setInstance(confirmDialogController);

				// Create, register resource IDs and install the
				// WebDialogController
				CNWebDialogController webDialogController = new CNWebDialogController();
				webDialogController.registerResources(Platform.getInstance().getCloseButtonId());
				WebDialogController.setInstance(webDialogController);
			}
			catch (SDKException e) {
				MLog.e(TAG, "initialize error:", e);
			}
			// Reads the current activity set by `pushActivity` in `initialize`; calling `init`
			// without that push leaves no activity here.
			PreferencesUtils pUtils = new PreferencesUtils(ActivityStorage.getInstance()
					.getCurrent().getApplicationContext());
			pUtils.setCommonString("XMPP_REGION", region.name());

		}
		else if (region == Region.TW) {

			new GlobalVAR().setRegion(Region.TW);

			CNServerConfig serverConfig = new CNServerConfig(region);
			serverConfig.setServerMode(mode);
			ServerConfig.setInstance(serverConfig);

			PreferencesUtils pUtils = new PreferencesUtils(ActivityStorage.getInstance()
					.getCurrent().getApplicationContext());
			pUtils.setCommonString("XMPP_REGION", region.name());

			// TW also registers for push messages, using the same current activity.
			CommonUtilities.initializeGCMRegister(Ralnevan.getCurrentActivity(), mode);

			try {
				// Create and install the LoginController
				CNLoginController loginController = new CNLoginController();
				loginController.setConsumerInfo(consumerKey, consumerSecret);
				loginController.showSplashScreen();
				LoginController.setInstance(loginController);

				// Create and install the ConfirmDialogController
				CNConfirmDialogController confirmDialogController = new CNConfirmDialogController();
				ConfirmDialogController.setInstance(confirmDialogController);

				// Create, register resource IDs and install the
				// WebDialogController
				CNWebDialogController webDialogController = new CNWebDialogController();
				webDialogController.registerResources(Platform.getInstance().getCloseButtonId());
				WebDialogController.setInstance(webDialogController);
			}
			catch (SDKException e) {
				MLog.e(TAG, "initialize error:", e);
			}
		}
		
		Platform.getInstance().setReady(true);
	}

	public static void tick() {
	}

	public static void registerTick() {
		Platform.getInstance().registerTick();
	}

	/**
	 * `resourceClassName` is not read here. A resource initialization failure is only logged,
	 * after which the user agent is captured from a throwaway WebView's default settings, and the
	 * data collector is initialized before it gathers device, network and game information.
	 */
	public static void registerRalnevanResource(Activity activity, String resourceClassName) {

		RalnevanResource R = RalnevanResource.getInstance();
		try {
			R.initialize(activity);
		}
		catch (Exception e) {
			Log.d(TAG, "Resource h");
		}

		WebView wv = new WebView(activity.getApplicationContext());
		WebSettings settings = wv.getSettings();
		GlobalVAR.userAgent = settings.getUserAgentString();

		GlobalVAR.init(activity);

		Context appContext = activity.getApplicationContext();
		DataCollectCenter dc = DataCollectCenter.getInstance();
		dc.init(appContext);
		dc.getDeviceInfo();
		dc.getNetWorkStatus();
		dc.getGameInfo();

	}

	public static void addPlatformListener(PlatformListener listener) {
		Platform.getInstance().addPlatformListener(listener);
	}

	public static void removePlatformListener(PlatformListener listener) {
		Platform.getInstance().removePlatformListener(listener);
	}

	/**
	 * Always goes through `CNLoginController`'s instance, whichever region was initialized.
	 */
	public static void checkLoginStatus() {
		try {
			CNLoginController.getInstance().checkLoginStatus();
		}
		catch (SDKException e) {
			MLog.e(TAG, e.toString());
		}
	}

	public static void showLoginDialog() {
		try {
			LoginController.getInstance().showLoginDialog();
		}
		catch (SDKException e) {
			MLog.e(TAG, e.toString());
		}
	}

	public interface OnLogoutComplete {

		public void onSuccess();

		public void onCancel();
	}

	/**
	 * If the alliance handles logout, nothing else happens here. Otherwise a confirm dialog is
	 * shown: OK runs `doInternalLogout` and then `onSuccess`, and cancel calls `onCancel`. A null
	 * `onComplete` is allowed and skips both callbacks.
	 */
	public static void showLogoutDialog(final OnLogoutComplete onComplete) {
		Activity curActivity = getCurrentActivity();
		boolean hasAllianceLogout = RalnevanAlliance.getInstance().executeLogout(curActivity);
		MLog.d(TAG, "hasAllianceLogout: " + hasAllianceLogout);
		if (!hasAllianceLogout) {
			OnClickListener positiveButtonOnClickListener = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doInternalLogout();
					if (onComplete != null) {
						onComplete.onSuccess();
					}
				}
			};
			OnClickListener negativeButtonOnClickListener = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onComplete != null) {
						onComplete.onCancel();
					}
				}
			};
			RalnevanResource R = RalnevanResource.getInstance();
			RalnevanCommonDialog.showConfirmDialog(curActivity, R.getString("mbga_note"), R.getString("mbga_exit"), R.getString("mbga_ok"), positiveButtonOnClickListener, R.getString("mbga_cancel"), negativeButtonOnClickListener);
		}
	}

	public static void hideSplashScreen() {
		try {
			LoginController.getInstance().hideSplashScreen();
		}
		catch (SDKException e1) {
			e1.printStackTrace();
		}
	}

	public static boolean isRootActivityPaused() {
		return _rootActivityPaused;
	}

	public static void onCreate() {
		DynamicMenuBarController.regRef();
		RalnevanXPromotion.getInstance().onCreate();
		RalnevanAlliance.getInstance().onCreate(getCurrentActivity());
	}

	/**
	 * `LoginController` and `WebDialogController` share one try block, so an exception from the
	 * first skips the web dialog pause. Data collection is ended here and restarted in `onResume`.
	 */
	public static void onPause() {
		_rootActivityPaused = true;
		Platform.getInstance().pause();
		try {
			LoginController.getInstance().onPause();
			WebDialogController.getInstance().onPause();
		}
		catch (SDKException e) {
			e.printStackTrace();
		}
		DataCollectCenter.getInstance().end();
		
		RalnevanAlliance.getInstance().onPause(getCurrentActivity());
		RalnevanXPromotion.getInstance().onPause();
	}

	public static void onResume() {
		_rootActivityPaused = false;
		Platform.getInstance().resume();
		DataCollectCenter.getInstance().start();
		RalnevanXPromotion.getInstance().onResume(getCurrentActivity(), true, true, true);
		RalnevanAdvertise.getInstance().doResume(getCurrentActivity());
		RalnevanAlliance.getInstance().onResume(getCurrentActivity());
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		RalnevanXPromotion.getInstance().onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * `sdkHelper` is nulled after being destroyed, so a second `onDestroy` does not destroy it
	 * again.
	 */
	public static void onDestroy() {
		if (GlobalVAR.sdkHelper != null) {
			GlobalVAR.sdkHelper.destroy();
			GlobalVAR.sdkHelper = null;
		}
		DynamicMenuBarController.unRegRef();
		DynamicMenuBarController.recycleRes();
		DataCollectCenter.getInstance().destroy();
		Platform.getInstance().destroy();
		
		RalnevanXPromotion.getInstance().onDestroy(getCurrentActivity());
		RalnevanAlliance.getInstance().onDestroy(getCurrentActivity());
	}

	public static void onStop() {
		_rootActivityPaused = true;
		RalnevanAlliance.getInstance().onStop(getCurrentActivity());
		RalnevanXPromotion.getInstance().onStop();
	}

	public static void onRestart() {
		_rootActivityPaused = false;
		Platform.getInstance().restart();
		RalnevanAlliance.getInstance().onRestart(getCurrentActivity());
	}

	public static void onNewIntent(Intent intent) {
		RalnevanAlliance.getInstance().onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		RalnevanAlliance.getInstance().onActivityResult(getCurrentActivity(), requestCode, resultCode,
				data);
	}

	public static boolean isInitialized() {
		return Platform.getInstance().isReady();
	}

	/**
	 * Debug logging can be switched on simply by the presence of this marker file in the app's
	 * files directory.
	 */
	private static boolean checkExistDebugFile(Context context) {
		File rootDir = context.getFilesDir();
		String filepath = rootDir.getAbsolutePath() + "/.ralnevan.debug";

		File oFile = new File(filepath);
		if (oFile.exists()) {
			return true;

		}
		return false;
	}

	/**
	 * Returns null when the file is absent or is not valid JSON. Lines are joined without
	 * separators, so the two lines `{"DebugLogEnabled":` and `true}` parse as
	 * `{"DebugLogEnabled":true}`. A read error is logged, and whatever was read so far is still
	 * parsed.
	 */
	public static JSONObject loadDevelopmentConfig(Context context) {
		JSONObject result = null;

		File rootDir = context.getFilesDir();
		String filepath = rootDir.getAbsolutePath() + "/.ralnevan.debug.internal.json";
		File oFile = new File(filepath);
		if (oFile.exists()) {
			BufferedReader br = null;
			StringBuffer sb = new StringBuffer();
			try {
				br = new BufferedReader(new FileReader(filepath));
				while (br.ready()) {
					sb.append(br.readLine());
				}
			}
			catch (FileNotFoundException e) {
				MLog.v(TAG, "file read error:", e);
			}
			catch (IOException e) {
				MLog.v(TAG, "file read error:", e);
			}
			finally {
				if (br != null) {
					try {
						br.close();
					}
					catch (IOException e) {
						MLog.v(TAG, "file read error:", e);
					}
				}
			}
			try {
				result = new JSONObject(sb.toString());
			}
			catch (JSONException e) {
				MLog.e(TAG, "json serialize error:", e);
			}
		}
		else {
			MLog.v(TAG, "internal config file not found");
		}
		return result;
	}

	/**
	 * Runs only in RESERVED0 mode with a config present. It reads `regions.<region>.hostConfig`,
	 * for example `regions.CN.hostConfig`, into the host config and refreshes `ServerConfig` with
	 * it. A missing key raises a `JSONException`, which is logged.
	 */
	private static void loadHostConfigForDevelopment(Region region, ServerMode mode,
			JSONObject developmentConfig) {
		if (mode != ServerMode.RESERVED0) {
			MLog.v(TAG, "loadHostConfigForDevelopment skiped.  servermode is mismatch:" + mode);
			return;
		}
		if (developmentConfig == null) {
			MLog.v(TAG, "Internal development config not found.");
			return;
		}
		try {
			JSONObject regions = developmentConfig.getJSONObject("regions");
			JSONObject regionInfo = regions.getJSONObject(region.toString());
			JSONObject hostConfig = regionInfo.getJSONObject("hostConfig");
			HostConfig.getInstance().loadConfigFromJson(hostConfig);
			ServerConfig.getInstance().refresh();
		}
		catch (SDKException e) {
			MLog.e(TAG, "Config is not initialized.", e);
		}
		catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
	}

	/**
	 * With no config, only the debug flag can change, via the marker file, and verbose logging is
	 * left as it was. With a config, both flags come from its keys, default to false, and the
	 * marker file is ignored.
	 */
	private static void setupLogLevel(Context context, JSONObject developmentConfig) {
		if (developmentConfig == null) {
			if (checkExistDebugFile(context) == true) {
				MLog.setDebugLogEnabled(true);
			}
		}
		else {
			{
				boolean debugLogEnabled = developmentConfig.optBoolean("DebugLogEnabled", false);
				MLog.setDebugLogEnabled(debugLogEnabled);
			}
			{
				boolean verboseLogEnabled = developmentConfig.optBoolean("VerboseLogEnabled",
						false);
				MLog.setVerboseLogEnabled(verboseLogEnabled);
			}

		}
	}

	/**
	 * The first `native_sdk_init_value` tag supplies the environment, and a development config
	 * value overrides it. The match is exact and case-sensitive: "PRODUCTION" gives PRODUCTION,
	 * while "production" or a missing tag (empty string) gives RESERVED0. The result is also
	 * stored as `XMP_ENV` in `client_preferences` and copied to `CNSlideDialog`.
	 */
	public static ServerMode getPlatformEnvironment(Activity activity, int resourceXmlId)
			throws XmlPullParserException, IOException {
		// read xml attribute
		XmlResourceParser xrp = activity.getApplicationContext().getResources()
				.getXml(resourceXmlId);
		ServerMode serverMode = ServerMode.SANDBOX;

		String platformEnv = "";
		// Walks parser events until the document ends or the tag is found; `break` stops scanning
		// at the first match.
		while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
			if (xrp.getEventType() == XmlResourceParser.START_TAG) {
				// read tag attribute
				if (xrp.getName().equals(NATIVE_SDK_INIT_VALUE_TAG)) {
					platformEnv = xrp.getAttributeValue(null, PLATFORM_ENV);
					break;
				}
			}
			xrp.next();
		}
		xrp.close();

		JSONObject developmentConfig = loadDevelopmentConfig(activity);
		if (developmentConfig != null) {
			platformEnv = developmentConfig.optString(PLATFORM_ENV, platformEnv);
		}

		SharedPreferences sharedPref = activity.getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();
		// Written before matching so the two known values are stored as-is; the fallback case
		// overwrites it with "RESERVED0" before the commit.
		editor.putString("XMP_ENV", platformEnv);

		if (platformEnv.equals(SANDBOX_ENV)) {
			serverMode = ServerMode.SANDBOX;
		}
		else if (platformEnv.equals(PRODUCTION_ENV)) {
			serverMode = ServerMode.PRODUCTION;
		}
		else {

			serverMode = ServerMode.RESERVED0;
			editor.putString("XMP_ENV", "RESERVED0");
		}
		editor.commit();
		CNSlideDialog.serverMode = serverMode;
		
		return serverMode;
	}

	public static void logout() {
		showLogoutDialog(null);
	}

	/**
	 * If the alliance takes over quitting, its listener reports completion through `Platform`.
	 * Otherwise a confirm dialog with the same strings as the logout dialog appears: OK reports
	 * quit completion, and cancel does nothing.
	 */
	public static void quitSdk() {
		MLog.d(TAG, "quitSdk");
		boolean hasAllianceQuit = RalnevanAlliance.getInstance().quitAlliance(getCurrentActivity(), new RalnevanAllianceQuitCompleteListener() {
			
			@Override
			public void onQuitComplete() {
				Platform.getInstance().onQuitComplete();
			}
		});
		MLog.d(TAG, "hasAllianceQuit: " + hasAllianceQuit);
		if (!hasAllianceQuit) {
			Activity curActivity = getCurrentActivity();
			OnClickListener positiveButtonOnClickListener = new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MLog.v(TAG, "quit");
					Platform.getInstance().onQuitComplete();
				}
			};
			OnClickListener negativeButtonOnClickListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			RalnevanResource R = RalnevanResource.getInstance();
			RalnevanCommonDialog.showConfirmDialog(curActivity, R.getString("mbga_note"), R.getString("mbga_exit"), R.getString("mbga_ok"), positiveButtonOnClickListener, R.getString("mbga_cancel"), negativeButtonOnClickListener);	
		}
	}

	/**
	 * Clears the stored token and cookies, then finishes the current activity if it is an SDK
	 * `RalnevanActivity` and closes every activity tracked by `ActivityWarehouse`. After that it
	 * notifies logout listeners and clears the `Platform` on-resume flag.
	 */
	public static void doInternalLogout() {
		MLog.d(TAG, "doInternalLogout");
		Utility.removeToken();
		CNLoginController.clearCookie();
		Activity currentActivity = Ralnevan.getCurrentActivity();
		if (currentActivity != null && currentActivity instanceof RalnevanActivity) {
			MLog.d(TAG, "Current activity instanceof RalnevanActivity, will be finished.");
			currentActivity.finish();
		}
		ActivityWarehouse.closeAllActivities();
		Platform.getInstance().onLogoutComplete();
		Platform.getInstance().setHasCalledOnResume(false);
	}

	/**
	 * Whether the alliance owns the menubar is read on the calling thread before the UI-thread
	 * work is posted. The SDK path only toggles visibility, and it logs when no menubar was
	 * created.
	 */
	public static void hideMenubar(final Activity activity) {
		final boolean hasAllianceMenubar = RalnevanAlliance.getInstance().hasMenubar();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (hasAllianceMenubar) {
					RalnevanAlliance.getInstance().hideMenubar(activity);
				}
				else {
					if (menubar == null) {
						Log.e(TAG, " menubar is null");
					} else {
						menubar.setMenubarVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	public static void showMenubar(final Activity activity) {
		final boolean hasAllianceMenubar = RalnevanAlliance.getInstance().hasMenubar();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (hasAllianceMenubar) {
					RalnevanAlliance.getInstance().showMenubar(activity);
				}
				else {
					if (menubar == null) {
						Log.e(TAG, " menubar is null");
					} else {
						menubar.setMenubarVisibility(View.VISIBLE);
					}
				}
			}
		});		
	}

	/**
	 * Without an alliance menubar, this only moves the icon, using the same code-to-gravity
	 * mapping as `initializeMenubar` with unknown codes going to top-left; visibility is not
	 * changed.
	 */
	public static void showMenubar(final Activity activity, final int ralnevanMenubarType) {
		final boolean hasAllianceMenubar = RalnevanAlliance.getInstance().hasMenubar();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (hasAllianceMenubar) {
					RalnevanAlliance.getInstance().showMenubar(activity, ralnevanMenubarType);
				}
				else {					
					if (menubar == null) {
						Log.e(TAG, " menubar is null");
					} else {
						switch (ralnevanMenubarType) {
						case RalnevanMenubarType.RalnevanMenubarPlaceLeftUpper:
							menubar.setMenuIconGravity(Gravity.TOP | Gravity.LEFT);
							break;
						case RalnevanMenubarType.RalnevanMenubarPlaceLeftLower:
							menubar.setMenuIconGravity(Gravity.BOTTOM | Gravity.LEFT);
							break;
						case RalnevanMenubarType.RalnevanMenubarPlaceRightUpper:
							menubar.setMenuIconGravity(Gravity.TOP | Gravity.RIGHT);
							break;
						case RalnevanMenubarType.RalnevanMenubarPlaceRightLower:
							menubar.setMenuIconGravity(Gravity.BOTTOM | Gravity.RIGHT);
							break;
						default:
							menubar.setMenuIconGravity(Gravity.TOP | Gravity.LEFT);
							break;
						}
					}
				}
			}
		});		
	}

	/**
	 * Detaches the view from its parent but keeps the static reference, so the show and hide calls
	 * still find a non-null menubar afterwards.
	 */
	public static void removeMenubar() {
		MLog.d(TAG, "removeMenubar");
		if (menubar != null) {
			ViewGroup vg = (ViewGroup) menubar.getParent();
			if (vg != null) {
				vg.removeView(menubar);
			}
		}
	}

	/**
	 * Logged and passed unchanged to the alliance with the given activity.
	 */
	public static void setExtData(Activity activity, String extData) {
		MLog.d(TAG, "setExtData: " + extData);
		RalnevanAlliance.getInstance().setExtData(activity, extData);	
	}
}
