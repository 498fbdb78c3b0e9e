/*
 * Holds the promotion list that LoadNativeData supplies and decides when to show a promotion. The
 * automatic start, resume and exit requests pass through requestAD, which shows nothing unless the
 * module is enabled and initialised. requestAD also needs the immunity period since its stored
 * begin time and the type's interval since its last show to have passed, a promotion of that type
 * to exist and no dialog to be up. The manual requests skip these checks. show builds a dialog
 * with the image and a close button and reports show, click and close events through
 * sendStatistics. It fills the image from a static bitmap cache or a Volley download.
 */
package com.ralnevan.mobagexpromotion.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.android.utils.HttpConfig;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.mobagexpromotion.MXPGlobalVAR;
import com.ralnevan.mobagexpromotion.MXPResource;
import com.ralnevan.mobagexpromotion.exception.MXPDataNullException;
import com.ralnevan.mobagexpromotion.utils.MXPPreferencesUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the loaded promotions and shows them as a dialog over the activity.
 */
public class MXPDataContaint {
	private static final String TAG = "MXPDataContaint";

	public static final int TYPE_START = 0;
	public static final int TYPE_RESUME = 1;
	public static final int TYPE_EXIT = 2;
	public static final int TYPE_MANUAL = 3;
	/**
	 * The TYPE_* values are indices into this list, which turns a promotion's "type" string into
	 * its number and a number into the key for its last show time.
	 */
	private static final List<String> TYPE_NAMES = Arrays.asList("start", "resume", "exit", "manual");

	// statistics actions
	public static final int ACTION_SHOW = 1;
	public static final int ACTION_CLICK = 2;
	public static final int ACTION_CLOSE = 3;

	private static final long MINUTE = 60 * 1000L;
	private static final int PLACEHOLDER_COLOR = Color.DKGRAY;

	private static MXPDataContaint instance = null;
	/**
	 * The bitmap cache is static and keyed by image URL, so it outlives onDestroy and is emptied
	 * only by recycle.
	 */
	private static HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	private List<Promotion> promotions = new ArrayList<Promotion>();
	private Dialog dialog = null;

	public static class Promotion {
		public String promotionId;
		public String creativeId;
		public String name;
		public String imageUrl;
		public String url;
		public int type;

		public static Promotion fromJson(JSONObject json) {
			Promotion promotion = new Promotion();
			promotion.promotionId = json.optString("promotionId");
			promotion.creativeId = json.optString("creativeId");
			promotion.name = json.optString("name");
			promotion.imageUrl = json.optString("imageUrl");
			promotion.url = json.optString("url");
			// e.g. "resume" gives 1, while a missing or unknown type gives -1 and so matches no
			// TYPE_* value in findPromotion.
			promotion.type = TYPE_NAMES.indexOf(json.optString("type"));
			return promotion;
		}
	}

	public static MXPDataContaint getInstance() {
		if (instance == null) {
			instance = new MXPDataContaint();
		}
		return instance;
	}

	private MXPDataContaint() {
	}

	public void setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
	}

	public void requestStartAD(Activity activity, int showType) {
		// Each automatic request passes its own interval, in minutes, from MXPController.
		requestAD(activity, TYPE_START, MXPController.interval_start, showType);
	}

	public void requestResumeAD(Activity activity, int showType) {
		requestAD(activity, TYPE_RESUME, MXPController.interval_resume, showType);
	}

	public void requestExitAD(Activity activity, int showType) {
		requestAD(activity, TYPE_EXIT, MXPController.interval_end, showType);
	}

	/** Shows a manual promotion, or else any stored one, now. */
	public void requestManualAD(Activity activity) throws MXPDataNullException {
		Promotion promotion = findPromotion(TYPE_MANUAL);
		// Falls back to the first stored promotion of any type, even one whose type string was
		// unknown.
		if (promotion == null && !promotions.isEmpty()) {
			promotion = promotions.get(0);
		}
		if (promotion == null) {
			throw new MXPDataNullException("no promotion stored");
		}
		show(activity, promotion);
	}

	/** Shows the stored promotion of the given type (TYPE_*) now. */
	public void requestManualAD(Activity activity, int type) throws MXPDataNullException {
		// A type outside TYPE_* finds nothing and so throws.
		Promotion promotion = findPromotion(type);
		if (promotion == null) {
			throw new MXPDataNullException("no promotion of type " + type + " stored");
		}
		show(activity, promotion);
	}

	private void requestAD(Activity activity, int type, int interval, int showType) {
		if (!MXPController.enabled || !MXPController.isInited) {
			return;
		}
		long now = System.currentTimeMillis();
		// immunity and the intervals are minutes, and MINUTE is a long, so the products are
		// computed in long; e.g. immunity 30 with a begin time 10 minutes ago gives 600,000 <
		// 1,800,000, so nothing is shown.
		if (now - MXPPreferencesUtils.getImmunityBeginTime(activity) < MXPController.immunity * MINUTE) {
			MLog.d(TAG, "in the immunity period");
			return;
		}
		String typeName = TYPE_NAMES.get(type);
		// e.g. interval_resume 5 and a resume promotion last shown 3 minutes ago gives 180,000 <
		// 300,000, so it is skipped.
		if (now - MXPPreferencesUtils.getLastShowTime(activity, typeName) < interval * MINUTE) {
			MLog.d(TAG, typeName + " promotion was shown within its interval");
			return;
		}
		Promotion promotion = findPromotion(type);
		if (promotion == null || isShowing()) {
			return;
		}
		MLog.d(TAG, "show " + typeName + " promotion, show type " + showType);
		show(activity, promotion);
		// The last show time is stored only here, so manual shows never delay the automatic ones.
		MXPPreferencesUtils.setLastShowTime(activity, typeName, now);
	}

	private Promotion findPromotion(int type) {
		for (Promotion promotion : promotions) {
			if (promotion.type == type) {
				return promotion;
			}
		}
		return null;
	}

	private boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	private void show(final Activity activity, final Promotion promotion) {
		// Only one promotion dialog is up at a time; a request while one is showing is dropped.
		if (isShowing()) {
			return;
		}
		final Dialog promotionDialog = new Dialog(activity);
		promotionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		promotionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		FrameLayout layout = new FrameLayout(activity);
		final ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setBackgroundColor(PLACEHOLDER_COLOR);
		image.setContentDescription(promotion.name);
		// The image box is four fifths of the screen in each direction, e.g. 864 × 1536 on a 1080
		// × 1920 screen; the dark placeholder fills it until the bitmap arrives.
		layout.addView(image, new FrameLayout.LayoutParams(MXPGlobalVAR.screenWidth * 4 / 5,
				MXPGlobalVAR.screenHeight * 4 / 5));

		ImageButton close = new ImageButton(activity);
		close.setImageResource(MXPResource.getInstance().getDrawableForId("ralnevan_close"));
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setContentDescription("close");
		layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is reported with the target URL; dismiss, unlike cancel, does not run
				// the cancel listener, so no close event follows.
				sendStatistics(ACTION_CLICK, promotion, promotion.url);
				promotionDialog.dismiss();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.url)));
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling rather than dismissing is what triggers the close statistic; the back
				// key also cancels a dialog and so reports close too.
				promotionDialog.cancel();
			}
		});
		promotionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				sendStatistics(ACTION_CLOSE, promotion, null);
			}
		});

		promotionDialog.setContentView(layout);
		promotionDialog.show();
		// Kept so that isShowing and onDestroy can find the dialog.
		dialog = promotionDialog;
		// Show is reported once the dialog is up, before the image has loaded.
		sendStatistics(ACTION_SHOW, promotion, null);
		loadImage(activity, promotion.imageUrl, image);
	}

	/**
	 * A cache hit fills the view at once. Otherwise Volley decodes the image no larger than the
	 * screen in ARGB_8888, caches it and sets it on the view. On failure the placeholder stays.
	 */
	private void loadImage(Context context, final String imageUrl, final ImageView image) {
		Bitmap cached = images.get(imageUrl);
		if (cached != null) {
			image.setImageBitmap(cached);
			image.setBackgroundColor(Color.TRANSPARENT);
			return;
		}
		ImageRequest request = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				images.put(imageUrl, bitmap);
				image.setImageBitmap(bitmap);
				image.setBackgroundColor(Color.TRANSPARENT);
			}
		}, MXPGlobalVAR.screenWidth, MXPGlobalVAR.screenHeight, ImageView.ScaleType.FIT_CENTER,
				Bitmap.Config.ARGB_8888,
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MLog.w(TAG, "promotion image unavailable: " + imageUrl);
			}
		});
		VolleyManager.getInstance(context).onRunHttp(request);
	}

	/**
	 * Show and close pass no url, and click passes the promotion's; the request is a GET with
	 * RP_STRING, so HttpUtils answers through onSuccess(String) and the stream callback stays
	 * empty.
	 */
	private void sendStatistics(int action, Promotion promotion, String url) {
		String statisticsUrl = MXPGlobalVAR.getStatisticsUrl(action, System.currentTimeMillis(),
				url, promotion.promotionId, promotion.creativeId, promotion.name);
		MLog.d(TAG, "statistics: " + statisticsUrl);

		HttpConfig config = new HttpConfig(statisticsUrl, HttpConfig.NetMethod.ASYNC,
				HttpConfig.HttpMethod.GET, HttpConfig.ResponseMethod.RP_STRING);
		new HttpUtils().startAsync(config, new HttpUtils.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				MLog.d(TAG, "statistics sent: " + response);
			}

			@Override
			public void onSuccess(InputStream inputStream) {
			}

			@Override
			public void onFail(String response) {
				MLog.w(TAG, "statistics failed: " + response);
			}
		});
	}

	/** Frees the promotion images. */
	public static void recycle() {
		// Recycled bitmaps can no longer be drawn, so the map is cleared right after to keep
		// loadImage from handing them out again.
		for (Bitmap bitmap : images.values()) {
			bitmap.recycle();
		}
		images.clear();
	}

	public void onDestroy() {
		if (isShowing()) {
			// Dismiss does not run the cancel listener, so tearing down reports no close event.
			dialog.dismiss();
		}
		dialog = null;
		// The next getInstance returns a new container with an empty list until setPromotions is
		// called again.
		instance = null;
	}
}
