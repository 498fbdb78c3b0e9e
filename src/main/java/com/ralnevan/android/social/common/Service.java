package com.ralnevan.android.social.common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Error;
import com.ralnevan.android.Platform;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.bank.ResultListener;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.dynamicmenubar.DynamicMenuBarController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

/**
 * The platform's own pages: the bank, the portal, the recharge and customer-service pages. Pages
 * open in RalnevanActivity on the current activity's UI thread, so these may be called from any
 * thread.
 */
public class Service {
	private static final String TAG = "Service";
	/** Application meta-data that tells whether the game offers customer service. */
	private static final String META_HAS_CUSTOMER_SERVICE = "hasCustomerService";

	public interface OnDialogComplete {
		void onDismiss();
	}

	/**
	 * Opens the bank page; onDismiss is called when it closes.
	 */
	public static void showBankUi(final OnDialogComplete onComplete) {
		openPage(DynamicMenuBarController.DEFAULT_RECHARGE_URL, new RalnevanActivity.OnCloseListener() {
			public void onClose(boolean byBack) {
				onComplete.onDismiss();
			}
		});
	}

	/**
	 * Opens the bank page and compares the balance before and after. onSuccess gets the new
	 * balance when it changed; otherwise onError gets BANK_UI_USER_CANCEL_ERROR when the page was
	 * left with Back, else BANK_UI_NO_CHANGE_ERROR.
	 */
	public static void showBankUi(final ResultListener<String> listener) {
		Balance.getBalance(new Balance.OnGetBalanceComplete() {
			public void onSuccess(Balance before) {
				openBankPage(before, listener);
			}

			public void onError(Error error) {
				MLog.w(TAG, "balance before the bank page is unknown: " + error);
				openBankPage(null, listener);
			}
		});
	}

	private static void openBankPage(final Balance before, final ResultListener<String> listener) {
		openPage(DynamicMenuBarController.DEFAULT_RECHARGE_URL, new RalnevanActivity.OnCloseListener() {
			public void onClose(final boolean byBack) {
				Balance.getBalance(new Balance.OnGetBalanceComplete() {
					public void onSuccess(Balance after) {
						if (before == null || before.balance != after.balance) {
							listener.onSuccess(Integer.toString(after.balance));
						} else if (byBack) {
							listener.onError(new Error(Ralnevan.BANK_UI_USER_CANCEL_ERROR, "Bank UI closed by the user"));
						} else {
							listener.onError(new Error(Ralnevan.BANK_UI_NO_CHANGE_ERROR, "Balance not changed"));
						}
					}

					public void onError(Error error) {
						listener.onError(error);
					}
				});
			}
		});
	}

	public static void launchPortalApp(OnDialogComplete onComplete) {
		try {
			Platform.getInstance().launchPortalApp(onComplete);
		} catch (SDKException e) {
			MLog.e(TAG, "launchPortalApp failed: " + e.toString());
		}
	}

	public static void openAccountRechargePage() {
		openPage(DynamicMenuBarController.DEFAULT_RECHARGE_URL, null);
	}

	public static void openCustomerServicePage() {
		openPage(DynamicMenuBarController.DEFAULT_CS_URL, null);
	}

	/**
	 * True when the application's meta-data "hasCustomerService" is true.
	 */
	public static boolean hasCustomerService() {
		Activity activity = ActivityStorage.getInstance().getCurrent();
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.getBoolean(META_HAS_CUSTOMER_SERVICE, false);
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(TAG, e.toString());
			return false;
		}
	}

	public static String getAffcode() {
		return GlobalVAR.affcode;
	}

	/**
	 * Opens path on the web host in RalnevanActivity, on the current activity's UI thread.
	 */
	private static void openPage(String path, final RalnevanActivity.OnCloseListener listener) {
		final String url;
		try {
			url = ServerConfig.getInstance().getWebUrl() + path;
		} catch (SDKException e) {
			MLog.e(TAG, "ServerConfig is not initialized: " + e.toString());
			return;
		}
		final Activity activity = ActivityStorage.getInstance().getCurrent();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RalnevanActivity.launch(activity, url, listener);
			}
		});
	}
}
