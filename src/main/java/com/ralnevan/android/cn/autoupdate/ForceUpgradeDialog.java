/*
 * Shows a full-screen, translucent update dialog on the current activity and switches it between a
 * message panel and a progress panel as the download status kept in ForceUpgradeModel changes.
 * getInstance keeps one shared dialog and rebuilds it, together with a fresh model, whenever
 * ActivityStorage's current activity differs from the one it was built on. onCreate inflates the
 * layout and calls initView, which looks up the views and wires the buttons, so the view fields
 * stay null until the dialog has been shown once. The positive button runs the model's listener
 * and then reads the static status to choose which panel and buttons to show, while back-key
 * presses are swallowed.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.cn.RalnevanResource;

public class ForceUpgradeDialog extends AlertDialog {

    /**
     * Shared by all instances and replaced together with the dialog in getInstance, so a listener
     * set on the old model is dropped when the activity changes.
     */
    private static ForceUpgradeModel model;
    /**
     * Activity the current dialog was built on; getInstance compares it by reference with
     * ActivityStorage's current activity.
     */
    private static Context mActivity;
    private Button fuButtonPositive;
    private Button fuButtonNegative;
    TextView fuDialogMsg;
    TextView fuPbHint;
    LinearLayout fuPbContainer;
    LinearLayout fuDialog;


    ProgressBar pb;
    TextView tv;
    RalnevanResource R = RalnevanResource.getInstance();
    private static ForceUpgradeDialog updateDialog = null;

    /**
     * 取一個實體，當前Activity改變時重新建立
     *
     * @return 回傳ForceUpgradeDialog
     */
    public static ForceUpgradeDialog getInstance() {
        // Example: after moving from activity A to B, mActivity is still A, so a new model and
        // dialog are made for B; while B stays current, the same dialog is returned.
        if (updateDialog == null || mActivity != ActivityStorage.getInstance().getCurrent()) {
            model = new ForceUpgradeModel();
            updateDialog = new ForceUpgradeDialog();
        }
        return updateDialog;
    }

    private ForceUpgradeDialog() {
        // The full-screen translucent theme with no title bar leaves the layout to supply the
        // whole visible dialog.
        super(ActivityStorage.getInstance().getCurrent(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mActivity = ActivityStorage.getInstance().getCurrent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.getLayoutForId("ralnevan_forced_update_dialog"));
        // Together with the dispatchKeyEvent override, this keeps the dialog from closing by an
        // outside touch or the back key.
        setCanceledOnTouchOutside(false);
        initView();
        // For a forced update the cancel button is hidden, so the dialog offers no way to dismiss
        // itself.
        if (ForceUpgradeModel.isForced) {
            fuButtonNegative.setVisibility(View.GONE);
        }
    }

    /**
     * 設置按鈕點擊事件
     */
    public void setClickListener() {
        fuButtonPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The model's listener runs first because it may change the static status or the
                // Google Play redirect flag that the branches below read.
                model.getPositiveListener().onClick();
                // When the listener sent the user to the store, the dialog's panels are left
                // unchanged.
                if (!ForceUpgradeModel.isRedirectGooglePlay) {
                    if (ForceUpgradeModel.getStatus() == ForceUpgradeModel.DownloadStatus.COMPLETED) {
                        fuButtonPositive.setVisibility(View.VISIBLE);
                        fuButtonNegative.setVisibility(View.GONE);

                    } else if (ForceUpgradeModel.getStatus() == ForceUpgradeModel.DownloadStatus.DOWNLOADING) {
                        // Downloading: hide the message panel and show the progress panel instead.
                        fuPbContainer.setVisibility(View.VISIBLE);
                        fuDialog.setVisibility(View.GONE);

                    } else if (ForceUpgradeModel.getStatus() == ForceUpgradeModel.DownloadStatus.NOT_STARTED) {
                        //reset
                        fuButtonPositive.setVisibility(View.VISIBLE);
                        fuButtonNegative.setVisibility(View.VISIBLE);

                    }
                    // The hint follows the status in every branch that does not redirect,
                    // including an ERROR status that none of the branches above handles.
                    fuPbHint.setText(ForceUpgradeModel.getMessage());

                }
            }
        });

        fuButtonNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 取得Model
     *
     * @return 回傳ForceUpgradeModel
     */
    public ForceUpgradeModel getModel() {
        return model;
    }

    /**
     * 設置下載完成訊息
     */
    public void OnCompleteDownloading() {
        // The status is set before the message is read, so getMessage sees COMPLETED; then the
        // progress panel is swapped for the message panel.
        ForceUpgradeModel.setStatus(ForceUpgradeModel.DownloadStatus.COMPLETED);
        fuDialog.setVisibility(View.VISIBLE);
        fuPbContainer.setVisibility(View.GONE);
        fuDialogMsg.setText(ForceUpgradeModel.getMessage());
    }

    /**
     * 攔截返回鍵
     *
     * @return 回傳true 停止 false 保留
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed; its ACTION_UP and all other keys go to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化View
     */
    private void initView() {
        pb = (ProgressBar) findViewById(R.getId("fu_dialog_pb"));
        fuDialog = (LinearLayout) findViewById(R.getId("fu_dialog"));
        fuDialogMsg = (TextView) findViewById(R.getId("fu_dialog_msg"));
        // Lets long release notes scroll inside the message view.
        fuDialogMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        fuPbContainer = (LinearLayout) findViewById(R.getId("fu_pb_container"));
        fuPbHint = (TextView) findViewById(R.getId("fu_pb_hint"));
        fuButtonPositive = (Button) findViewById(R.getId("fu_button_positive"));
        fuButtonNegative = (Button) findViewById(R.getId("fu_button_negative"));

        // Listeners are attached only after both buttons are found, because setClickListener
        // dereferences them.
        setClickListener();
    }
}
