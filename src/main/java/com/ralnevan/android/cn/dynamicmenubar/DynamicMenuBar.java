/*
 * Builds one view tree in the constructor: a horizontal container holds the icon frame (icon plus
 * a red badge) and the item row, and is placed by gravity inside this FrameLayout. A main-looper
 * Handler given to DynamicMenuBarController receives update and flash messages. Updates rebuild
 * the items from the controller's static menuList; flashes blink the icon. Opening the items sets
 * the controller's static showFlag and schedules an auto-hide. Attaching to and detaching from a
 * window start and stop NotifyHandler's message polling.
 */
package com.ralnevan.android.cn.dynamicmenubar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevan.android.Platform;
import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotifyHandler;
import com.ralnevan.android.utils.MLog;

import java.util.LinkedHashMap;

/**
 * The SDK's menubar, laid over the whole game screen: the menu icon at the set gravity, with the
 * unread count on it. Tapping the icon shows the menu's items beside it; an item opens its page.
 * Creating the menubar fetches the menu list; while it is on screen the unread count is polled.
 */
public class DynamicMenuBar extends FrameLayout {
	private static final String TAG = "DynamicMenuBar";

	/**
	 * Message codes that mHandler acts on; handleMessage ignores any other what value.
	 */
	static final int MSG_MENU_UPDATE = 19;
	static final int MSG_MENU_FLASH = 22;

	/**
	 * Sizes in dp, turned into pixels by dp(): 48 dp at density 2.0 gives 96 px.
	 */
	private static final int ICON_SIZE_DP = 48;
	private static final int ITEM_ICON_SIZE_DP = 32;

	private Activity mActivity;
	private LinearLayout mContainer;
	private FrameLayout mIconFrame;
	private ImageView mMenuIcon;
	private TextView mBadge;
	private LinearLayout mItemsLayout;

	/** Held here because DynamicMenuBarController keeps it only weakly. */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// This runs on the main thread, so refreshMenu and flashMenuIcon can touch views
			// whatever thread sent the message.
			if (msg.what == MSG_MENU_UPDATE) {
				refreshMenu();
			} else if (msg.what == MSG_MENU_FLASH) {
				flashMenuIcon();
			}
		}
	};

	/**
	 * A single shared instance, so removeCallbacks can cancel a pending auto-hide before a new one
	 * is posted.
	 */
	private final Runnable mHideItems = new Runnable() {
		@Override
		public void run() {
			showItems(false);
		}
	};

	/**
	 * Every view is built before setMenuIconGravity runs, because that call needs mContainer's
	 * layout params and both of its children.
	 */
	public DynamicMenuBar(Activity activity) {
		super(activity);
		mActivity = activity;

		mMenuIcon = new ImageView(activity);
		int iconId = RalnevanResource.getInstance().getDrawableForId("ralnevan_icon");
		// A zero id draws the icon as a gray square instead.
		if (iconId != 0) {
			mMenuIcon.setImageResource(iconId);
		} else {
			mMenuIcon.setBackgroundColor(Color.GRAY);
		}
		mMenuIcon.setContentDescription(RalnevanResource.getInstance().getString("ralnevan_menubar_icon"));
		mMenuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the items show hides them; otherwise it shows them and restarts the
				// auto-hide timer.
				showItems(mItemsLayout.getVisibility() != View.VISIBLE);
			}
		});

		mBadge = new TextView(activity);
		mBadge.setTextColor(Color.WHITE);
		mBadge.setBackgroundColor(Color.RED);
		mBadge.setTextSize(10);
		// Stays hidden until refreshMenu reads a count above zero.
		mBadge.setVisibility(View.GONE);

		mIconFrame = new FrameLayout(activity);
		mIconFrame.addView(mMenuIcon, new FrameLayout.LayoutParams(dp(ICON_SIZE_DP), dp(ICON_SIZE_DP)));
		mIconFrame.addView(mBadge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		mItemsLayout = new LinearLayout(activity);
		mItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Black with alpha 0xCC, about 80% opaque.
		mItemsLayout.setBackgroundColor(0xCC000000);
		mItemsLayout.setVisibility(View.GONE);

		mContainer = new LinearLayout(activity);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// mContainer must be added with FrameLayout params first, because setMenuIconGravity casts
		// its layout params to FrameLayout.LayoutParams.
		addView(mContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Top-left by default, so the icon comes first and the items open to its right.
		setMenuIconGravity(Gravity.TOP | Gravity.LEFT);

		// The new controller is not stored here; it reports back only through mHandler.
		new DynamicMenuBarController(activity, mHandler);
		Platform platform = Platform.getInstance();
		DynamicMenuBarController.getDynamicList(platform.getUserId(), platform.getAppId(),
				platform.getDeviceId(), platform.getSdkVersion(), GlobalVAR.affcode);
		// The list may not be ready yet, so this first pass draws the badge and whatever menuList
		// already holds, and no items while it is null.
		refreshMenu();
	}

	/**
	 * Hiding the bar also closes the items and cancels the auto-hide, so they are not left open
	 * when the bar shows again.
	 */
	public void setMenubarVisibility(int visibility) {
		setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			showItems(false);
		}
	}

	/**
	 * Moves the menu icon; the items open towards the screen's middle.
	 */
	public void setMenuIconGravity(int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
		params.gravity = gravity;
		mContainer.setLayoutParams(params);
		// A view can have only one parent, so both children are removed before they are added back
		// in the new order.
		mContainer.removeAllViews();
		// The mask drops the vertical bits: TOP|RIGHT gives RIGHT, and the items go left of the
		// icon. LEFT, CENTER_HORIZONTAL or no horizontal gravity keep the icon first.
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
			mContainer.addView(mItemsLayout);
			mContainer.addView(mIconFrame);
		} else {
			mContainer.addView(mIconFrame);
			mContainer.addView(mItemsLayout);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Polling runs only while this view is in a window.
		NotifyHandler.getInstance().startGetMessage();
	}

	@Override
	protected void onDetachedFromWindow() {
		NotifyHandler.getInstance().stopGetMessage();
		// Drops a pending auto-hide so it does not run after the view is gone.
		removeCallbacks(mHideItems);
		super.onDetachedFromWindow();
	}

	private void showItems(boolean show) {
		mItemsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// This static flag tracks whether the items are open, and is updated on every show and
		// hide here.
		DynamicMenuBarController.showFlag = show;
		// Any earlier timer is cancelled first, so each show restarts the full
		// HIDE_MENU_DELAY_TIME.
		removeCallbacks(mHideItems);
		if (show) {
			postDelayed(mHideItems, DynamicMenuBarController.HIDE_MENU_DELAY_TIME);
		}
	}

	/**
	 * Message 19: shows the unread count and rebuilds the items from the menu list.
	 */
	private void refreshMenu() {
		// The count is read again on each update: 0 hides the badge, and 3 shows "3".
		int count = NotifyHandler.getInstance().getMsgCount();
		mBadge.setText(String.valueOf(count));
		mBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

		// The items are rebuilt from scratch each time, so repeated updates never duplicate
		// buttons.
		mItemsLayout.removeAllViews();
		LinkedHashMap<String, MenuResource> menuList = DynamicMenuBarController.menuList;
		if (menuList == null) {
			return;
		}
		// The LinkedHashMap keeps the controller's insertion order, so the buttons appear in that
		// order.
		for (final MenuResource res : menuList.values()) {
			Button item = new Button(mActivity);
			item.setText(res.getTitle());
			Bitmap image = res.getNormalImage();
			// The notice image replaces the normal one only for the message item, only while the
			// controller flags a message update, and only once that image has been fetched.
			if (DynamicMenuBarController.isMsgUpdate && res.getNoticeImage() != null
					&& MenuResource.MESSAGE_MENU_ID.equals(res.getId())) {
				image = res.getNoticeImage();
			}
			Drawable icon;
			if (image != null) {
				icon = new BitmapDrawable(getResources(), image);
			} else {
				// An item whose image is not fetched yet gets a light gray square of the same
				// size.
				icon = new ColorDrawable(Color.LTGRAY);
			}
			// setCompoundDrawables draws nothing without bounds; the top slot puts the icon above
			// the title.
			icon.setBounds(0, 0, dp(ITEM_ICON_SIZE_DP), dp(ITEM_ICON_SIZE_DP));
			item.setCompoundDrawables(null, icon, null, null);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The items close before the page opens.
					showItems(false);
					openMenu(res);
				}
			});
			mItemsLayout.addView(item);
		}
	}

	/**
	 * Message 22: blinks the menu icon.
	 */
	private void flashMenuIcon() {
		// Fades from full to 20% opacity. Repeat count 5 with REVERSE gives six 300 ms passes,
		// down and up in turn, about 1.8 s, ending at full opacity.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
		animation.setDuration(300);
		animation.setRepeatCount(5);
		animation.setRepeatMode(Animation.REVERSE);
		mMenuIcon.startAnimation(animation);
	}

	/**
	 * DASH items open in the SDK's web screen, CP items in whatever app takes the URL.
	 */
	private void openMenu(MenuResource res) {
		String url = res.getUrl();
		// A relative path gets the web base URL, so "/news" becomes getWebUrl() + "/news". Any
		// other url is used as it is. If the base URL cannot be read, the error is logged and
		// nothing opens.
		if (url.startsWith("/")) {
			try {
				url = ServerConfig.getInstance().getWebUrl() + url;
			} catch (SDKException e) {
				MLog.e(TAG, "openMenu: " + e.toString());
				return;
			}
		}
		MLog.d(TAG, "openMenu " + res.getId() + " " + url);
		// Only the CP type goes to another app; DASH and every other value open in
		// RalnevanActivity.
		if (res.getOpenType() == DynamicMenuBarController.BUTTON_OPEN_TYPE_CP) {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			RalnevanActivity.launch(mActivity, url, null);
		}
	}

	/**
	 * Rounds to the nearest pixel: 32 dp at density 1.33 is 42.56, plus 0.5 gives 43.06, which
	 * becomes 43.
	 */
	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
