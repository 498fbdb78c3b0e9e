/*
 * Shows a custom-styled alert dialog with a title, a scrollable message and positive/negative
 * buttons. The constructor builds the view and sizes it: it looks up the layout and its child
 * views by name through RalnevanResource. The stored width and height are applied only in
 * onCreate, when the view is attached on the first show. Button clicks forward to the listeners
 * stored by setButton and then dismiss the dialog. showConfirmDialog runs this whole sequence in
 * one call.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.utils.Utils;

/**
 * 自定义组件Dialog
 */
public class RalnevanCommonDialog extends AlertDialog {
	private static final String TAG = "RalnevanCommonDialog";
	
	private TextView cuDialogTitle;
	private TextView cuDialogMsg;
	private Button cuButtonPositive;
	private Button cuButtonNegative;
	
	// 点击对话框外部时是否取消
	private boolean caceledOnTouchOutside = false;

	private View dialogView;
	private LinearLayout.LayoutParams params;
	
	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener negativeClickListener;
	
	/**
	 * Field named R that resolves layouts and ids by string name; it must be initialized with a
	 * context before initView runs.
	 */
	private RalnevanResource R = RalnevanResource.getInstance();
	
	// 窗口宽高
	private int DIALOG_WIDTH;
	/**
	 * Both sizes are read only in onCreate, so values assigned after construction but before show
	 * still take effect.
	 */
	private int DIALOG_HEIGHT;

	public RalnevanCommonDialog(Context activity) {
		super(activity);
		R.initialize(activity);
		// In landscape the HEIGHT measure is used instead of WIDTH, then 80% of it is taken; e.g.
		// a measured 1080 gives (int)(1080*0.8) = 864.
		int deviceWidth = Utils.getDeviceSize(activity, Utils.WIDTH);
		if(Utils.getDeviceOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
			deviceWidth = Utils.getDeviceSize(activity, Utils.HEIGHT);
		}
		DIALOG_WIDTH=(int) (deviceWidth*0.8);
		DIALOG_HEIGHT=LinearLayout.LayoutParams.WRAP_CONTENT;
		// The field is false, so touches outside the dialog do not cancel it.
		setCanceledOnTouchOutside(caceledOnTouchOutside);
		// The views are built here rather than in onCreate, so setTitle, setMessage and setButton
		// work before show(); they would hit null fields otherwise.
		initView();
	}
	
	public RalnevanCommonDialog(Context activity, int width, int height) {
		// Runs the default sizing first, so the explicit width and height then overwrite the
		// computed 80% width and WRAP_CONTENT height.
		this(activity);
		DIALOG_WIDTH=width;
		DIALOG_HEIGHT=height;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Attaching the view here, during the first show, is what makes the sizes set after
		// construction apply.
		params = new LinearLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT);
		setContentView(dialogView, params);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		dialogView = R.getLayoutForView("ralnevan_common_dialog");
		cuDialogTitle = (TextView)dialogView.findViewById(R.getId("cu_dialog_title"));
		cuDialogMsg = (TextView)dialogView.findViewById(R.getId("cu_dialog_msg"));
		// Lets a message longer than the text area scroll inside the TextView.
		cuDialogMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		cuButtonPositive = (Button)dialogView.findViewById(R.getId("cu_button_positive"));
		cuButtonNegative = (Button)dialogView.findViewById(R.getId("cu_button_negative"));
		setClickListener();
	}

	/**
	 * 设置按钮点击监听
	 */
	private void setClickListener() {
		// 确定
		cuButtonPositive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(positiveClickListener != null) {
					// Calls the listener with this dialog and BUTTON_POSITIVE, as a stock
					// AlertDialog button would.
					positiveClickListener.onClick(RalnevanCommonDialog.this, AlertDialog.BUTTON_POSITIVE);
				}
				// Dismissal follows every click, so a listener cannot keep the dialog open; with a
				// null listener the button just closes it.
				RalnevanCommonDialog.this.dismiss();
			}
		});

		// 取消
		cuButtonNegative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(negativeClickListener != null) {
					negativeClickListener.onClick(RalnevanCommonDialog.this, AlertDialog.BUTTON_NEGATIVE);
				}
				RalnevanCommonDialog.this.dismiss();
			}
		});
	}

	/**
	 * 设置标题栏
	 */
	public void setTitle(CharSequence title) {
		cuDialogTitle.setText(title);
	}

	/**
	 * 设置提示信息
	 */
	public void setMessage(CharSequence message) {
		cuDialogMsg.setText(message);
	}

	/**
	 * 设置按钮文字
	 */
	public void setButton(int whichButton, CharSequence text, final OnClickListener listener) {
		// Only positive and negative are supported; any other id, such as BUTTON_NEUTRAL, is
		// logged and ignored and nothing changes.
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			cuButtonPositive.setText(text);
			positiveClickListener = listener;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			cuButtonNegative.setText(text);
			negativeClickListener = listener;
			break;
		default:
			Log.e(TAG, "invalid button id, please check.");
			break;
		}
	}
	
	/**
	 * 设置按钮可见/不可见
	 */
	public void setButtonVisibility(int which, int visibility) {
		// visibility is a View constant such as View.VISIBLE or View.GONE; hiding one button
		// leaves the other usable.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			if (cuButtonNegative != null) {
				cuButtonNegative.setVisibility(visibility);
			}
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if (cuButtonPositive != null) {
				cuButtonPositive.setVisibility(visibility);
			}
			break;
		default:
			Log.e(TAG, "invalid button id, please check.");
			break;
		}
	}

	public static void showConfirmDialog(Activity activity, String title, String msg,
			String positiveButtonRes, OnClickListener positiveButtonOnClickListener,
			String negativeButtonRes, OnClickListener negativeButtonOnClickListener) {
		// Delegates with cancelable set to true, so back can close the dialog.
		showConfirmDialog(activity, title, msg, positiveButtonRes,
				positiveButtonOnClickListener, negativeButtonRes,
				negativeButtonOnClickListener, true);
	}
	
	public static void showConfirmDialog(Activity activity, String title, String msg,
			String positiveButtonRes, OnClickListener positiveButtonOnClickListener,
			String negativeButtonRes, OnClickListener negativeButtonOnClickListener, boolean cancelable) {

		RalnevanCommonDialog comDialog = new RalnevanCommonDialog(activity);
		comDialog.setCancelable(cancelable);
		comDialog.setTitle(title);
		comDialog.setMessage(msg);
		comDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonRes, positiveButtonOnClickListener);
		comDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonRes, negativeButtonOnClickListener);
		// All setters run before show(), which triggers onCreate and attaches the prepared view.
		comDialog.show();
	}
}
