/*
 * run sends an asynchronous GET carrying the user, app, device, version and affcode to API_SERVER
 * plus MENU_LIST_PATH. onMenuList reads the "menus" array of the answer into MenuResource objects
 * keyed by id. It installs them as DynamicMenuBarController.menuList and refreshes the menubar. It
 * then queues a Volley request for each item's normal icon and its notice icon. Each icon that
 * arrives is stored on its MenuResource and refreshes the menubar again, so there is one redraw
 * for the list plus at most two per item.
 */
package com.ralnevan.android.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.dynamicmenubar.DynamicMenuBarController;
import com.ralnevan.android.cn.dynamicmenubar.MenuResource;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.android.utils.HttpConfig;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;

import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the menubar's items into DynamicMenuBarController.menuList, then their icons. The menubar
 * is told (setMsgButton) when the list and each icon arrive.
 */
public class GetMenuListTask implements Runnable {
	private static final String TAG = "GetMenuListTask";

	public static final String MENU_LIST_PATH = "/sdk/menu/list";

	private String userId;
	private String appId;
	private String devId;
	private String version;
	private String affcode;

	public GetMenuListTask(String userId, String appId, String devId, String version,
			String affcode) {
		this.userId = userId;
		this.appId = appId;
		this.devId = devId;
		this.version = version;
		this.affcode = affcode;
	}

	@Override
	public void run() {
		// A LinkedHashMap keeps the parameters in the order they are put.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_id", userId);
		params.put("app_id", appId);
		params.put("device_id", devId);
		params.put("version", version);
		params.put("affcode", affcode);
		HttpConfig config = new HttpConfig(GlobalVAR.API_SERVER + MENU_LIST_PATH,
				HttpConfig.NetMethod.ASYNC, HttpConfig.HttpMethod.GET,
				HttpConfig.ResponseMethod.RP_STRING);
		config.setRequestParams(HttpConfig.ParamMethod.FORM, params, null);
		new HttpUtils().startAsync(config, new HttpUtils.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				onMenuList(response);
			}

			@Override
			public void onSuccess(InputStream inputStream) {
			}

			@Override
			public void onFail(String response) {
				// On failure the current menuList stays as it was.
				MLog.e(TAG, "menu list failed: " + response);
			}
		});
	}

	private void onMenuList(String response) {
		LinkedHashMap<String, MenuResource> list = new LinkedHashMap<String, MenuResource>();
		try {
			// The answer must be an object holding a "menus" array; anything else ends in the
			// catch below.
			JSONArray menus = new JSONObject(response).getJSONArray("menus");
			for (int i = 0; i < menus.length(); i++) {
				MenuResource res = MenuResource.fromJson(menus.getJSONObject(i));
				// With a duplicate id, the later item replaces the earlier one's value but keeps
				// the earlier one's place in the order.
				list.put(res.getId(), res);
			}
		} catch (JSONException e) {
			MLog.e(TAG, "bad menu list: " + response, e);
			// A JSONException anywhere in the answer discards the whole new list and keeps the
			// current one.
			return;
		}
		// The old list's bitmaps may still be on screen until the menubar rebuilds, so they are
		// left to the garbage collector rather than recycled here.
		DynamicMenuBarController.menuList = list;
		DynamicMenuBarController.setMsgButton();

		// Requires a current activity; its application context is what VolleyManager receives.
		Context context = ActivityStorage.getInstance().getCurrent().getApplicationContext();
		for (MenuResource res : list.values()) {
			// Two icon requests per item, one for the normal image and one for the notice image.
			loadImage(context, res, false);
			loadImage(context, res, true);
		}
	}

	private void loadImage(Context context, final MenuResource res, final boolean notice) {
		final String url = notice ? res.getNoticeImageUrl() : res.getNormalImageUrl();
		// An item with an empty URL for this kind of icon gets no request, and its image is left
		// unset.
		if (url.length() == 0) {
			return;
		}
		// A maximum width and height of 0 make Volley decode the image at full size, as ARGB_8888.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// Volley delivers this callback on the main thread, so the menubar can be
				// refreshed directly.
				if (notice) {
					res.setNoticeImage(bitmap);
				} else {
					res.setNormalImage(bitmap);
				}
				DynamicMenuBarController.setMsgButton();
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed icon leaves that image unset, and the menubar is not refreshed
						// for it.
						MLog.w(TAG, "menu icon failed: " + url);
					}
				});
		VolleyManager.getInstance(context).onRunHttp(request);
	}
}
