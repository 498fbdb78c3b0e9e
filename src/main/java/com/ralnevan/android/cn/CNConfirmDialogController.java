/*
 * Shows the CN and TW confirm dialogs over the current activity, an OK-only one and a yes/no one.
 * Each dialog is built inside runOnUiThread, so the callers' thread does not matter. The caller's
 * listener learns which button was pressed.
 */
package com.ralnevan.android.cn;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.RalnevanCommonDialog;
import com.ralnevan.android.lang.SDKException;

/**
 * CN and TW confirm dialogs, shown as RalnevanCommonDialog.
 */
public class CNConfirmDialogController extends ConfirmDialogController {

    @Override
    public void showConfirmOkDialog(final String title, final String msg, final String ok,
            final ConfirmOnClickListener listener) throws SDKException {
        // The activity is taken here, on the calling thread, so the dialog goes to the activity
        // that was current at call time. This holds even if another activity becomes current
        // before the Runnable runs.
        final Activity activity = getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RalnevanCommonDialog dialog = new RalnevanCommonDialog(activity);
                // Not cancelable: Back or a touch outside does not close it, so the OK button is
                // the only way out.
                dialog.setCancelable(false);
                dialog.setTitle(title);
                dialog.setMessage(msg);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onClick();
                    }
                });
                // Hiding the negative button leaves a single OK button.
                dialog.setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, View.GONE);
                dialog.show();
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
                // RalnevanCommonDialog builds the two-button dialog itself, and each button calls
                // the matching listener method.
                RalnevanCommonDialog.showConfirmDialog(activity, title, msg, yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                listener.onClickYes();
                            }
                        }, no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                listener.onClickNo();
                            }
                        }, false);
            }
        });
    }
}
