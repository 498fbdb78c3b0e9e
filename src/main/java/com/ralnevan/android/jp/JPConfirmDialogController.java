/*
 * Shows OK and yes/no confirm dialogs as non-cancelable AlertDialogs. Each dialog is built and
 * shown on the UI thread of the activity that ConfirmDialogController reports as current. Each
 * button press is handed to the caller's listener.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.lang.SDKException;

/**
 * JP confirm dialogs, shown as AlertDialog.
 */
public class JPConfirmDialogController extends ConfirmDialogController {

    @Override
    public void showConfirmOkDialog(final String title, final String msg, final String ok,
            final ConfirmOnClickListener listener) throws SDKException {
        // The activity is read before the post, so the dialog appears over the activity that was
        // current when the method was called.
        final Activity activity = getCurrentActivity();
        // Callers may be on any thread, but an AlertDialog has to be built and shown on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes itself after the press, and the listener runs
                                // on the UI thread.
                                listener.onClick();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void showConfirmYesNoDialog(final String title, final String msg, final String yes,
            final String no, final YesNoOnClickListener listener) throws SDKException {
        final Activity activity = getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onClickYes();
                            }
                        })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button ends in onClickNo, just as the positive one
                                // ends in onClickYes.
                                listener.onClickNo();
                            }
                        })
                        .show();
            }
        });
    }
}
