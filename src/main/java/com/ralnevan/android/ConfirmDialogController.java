package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.lang.SDKException;

/**
 * Shows the SDK's confirm dialogs over the current activity (CNConfirmDialogController,
 * JPConfirmDialogController). The dialogs are shown on that activity's UI thread, so these may be
 * called from any thread.
 */
public abstract class ConfirmDialogController {
	private static ConfirmDialogController sInstance = null;

	public interface ConfirmDialogListener {
		/**
		 * @param confirmed true for the first choice, false for the second
		 */
		public void onConfirm(boolean confirmed);
	}

	public interface ConfirmOnClickListener {
		public void onClick();
	}

	public interface YesNoOnClickListener {
		public void onClickYes();

		public void onClickNo();
	}

	public static ConfirmDialogController getInstance() throws SDKException {
		if (sInstance == null) {
			throw new SDKException("ConfirmDialogController is not initialized.");
		}
		return sInstance;
	}

	public static void setInstance(ConfirmDialogController controller) {
		sInstance = controller;
	}

	/**
	 * Shows a dialog with two choices: choices[0] confirms, choices[1] declines.
	 */
	public void showConfirmDialog(String title, String msg, String[] choices,
			final ConfirmDialogListener listener) throws SDKException {
		showConfirmYesNoDialog(title, msg, choices[0], choices[1], new YesNoOnClickListener() {

			@Override
			public void onClickYes() {
				listener.onConfirm(true);
			}

			@Override
			public void onClickNo() {
				listener.onConfirm(false);
			}
		});
	}

	public abstract void showConfirmOkDialog(String title, String msg, String ok,
			ConfirmOnClickListener listener) throws SDKException;

	public abstract void showConfirmYesNoDialog(String title, String msg, String yes, String no,
			YesNoOnClickListener listener) throws SDKException;

	protected Activity getCurrentActivity() throws SDKException {
		Activity activity = ActivityStorage.getInstance().getCurrent();
		if (activity == null) {
			throw new SDKException("No current activity to show the dialog on.");
		}
		return activity;
	}
}
