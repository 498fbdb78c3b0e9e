package com.ralnevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ralnevan.android.cn.CNCommunityWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

import org.json.JSONObject;

/**
 * The SDK's web screen: a WebView on one URL, with CNCommunityWebViewClient running the pages'
 * ngcore commands. Back closes it. While open it is the current activity (Ralnevan.pushActivity).
 */
public class RalnevanActivity extends Activity {
	private static final String TAG = "RalnevanActivity";

	public static final String EXTRA_URL = "url";

	private static final int REQUEST_SELECT_PIC = 1;

	public interface OnCloseListener {
		/**
		 * Called once when the screen finishes.
		 *
		 * @param byBack true when the player pressed Back
		 */
		public void onClose(boolean byBack);
	}

	/** The listener of the screen being started; its onCreate takes it. */
	private static OnCloseListener sPendingListener = null;

	private WebView mWebView;
	private CNCommunityWebViewClient mWebViewClient;
	private OnCloseListener mOnCloseListener;
	private boolean mClosed = false;
	private boolean mByBack = false;
	private String mSelectPicCallback;

	/**
	 * Opens url (absolute) in a new RalnevanActivity.
	 *
	 * @param listener told when the screen closes; may be null
	 */
	public static void launch(Activity from, String url, OnCloseListener listener) {
		MLog.d(TAG, "launch " + url);
		sPendingListener = listener;
		Intent intent = new Intent(from, RalnevanActivity.class);
		intent.putExtra(EXTRA_URL, url);
		from.startActivity(intent);
	}

	/**
	 * A builder for a dialog over the current activity.
	 */
	public static AlertDialog.Builder getDialogBuilder() {
		return new AlertDialog.Builder(Ralnevan.getCurrentActivity());
	}

	/**
	 * The data_uploader command: lets the player pick a picture. The page's function named by the
	 * "cb" parameter, if any, is then called with the picture's URI.
	 */
	public static void selectPic(Bundle params) {
		Activity current = Ralnevan.getCurrentActivity();
		if (!(current instanceof RalnevanActivity)) {
			MLog.w(TAG, "selectPic: no web screen is open");
			return;
		}
		RalnevanActivity activity = (RalnevanActivity) current;
		activity.mSelectPicCallback = params.getString("cb");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_SELECT_PIC);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOnCloseListener = sPendingListener;
		sPendingListener = null;
		Ralnevan.pushActivity(this);

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		try {
			mWebViewClient = new CNCommunityWebViewClient(mWebView, this);
		}
		catch (SDKException e) {
			MLog.e(TAG, "cannot create the web view client", e);
			finish();
			return;
		}
		mWebView.setWebViewClient(mWebViewClient);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(mWebView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		int closeButtonId = getCloseButtonId();
		if (closeButtonId != 0) {
			ImageButton closeButton = new ImageButton(this);
			closeButton.setImageResource(closeButtonId);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			layout.addView(closeButton, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
		setContentView(layout);

		mWebViewClient.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	private int getCloseButtonId() {
		try {
			return WebDialogController.getInstance().getCloseButtonId();
		}
		catch (SDKException e) {
			return 0;
		}
	}

	/**
	 * The call_keyboard command: asks the player for a text, then calls the page's function
	 * callback(text, from).
	 */
	public void showInputDialog(final String callback, String defaultText, final String from) {
		final EditText editText = new EditText(this);
		editText.setText(defaultText);
		new AlertDialog.Builder(this)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = editText.getText().toString();
						mWebView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(text)
								+ "," + JSONObject.quote(from) + ");");
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SELECT_PIC || resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri uri = data.getData();
		if (uri != null && mSelectPicCallback != null && mSelectPicCallback.length() > 0) {
			mWebView.loadUrl("javascript:" + mSelectPicCallback + "("
					+ JSONObject.quote(uri.toString()) + ");");
		}
	}

	@Override
	public void onBackPressed() {
		mByBack = true;
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		if (!mClosed) {
			mClosed = true;
			Ralnevan.popActivity(this);
			if (mOnCloseListener != null) {
				mOnCloseListener.onClose(mByBack);
			}
			Platform.getInstance().onDashboardClose();
		}
	}

	@Override
	protected void onDestroy() {
		if (!mClosed) {
			Ralnevan.popActivity(this);
		}
		if (mWebViewClient != null) {
			mWebViewClient.onDestroy();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
