package com.ralnevan.android.cn.dynamicmenubar;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * One item of the menubar, from the platform's menu list, with its two icons once they are
 * fetched.
 */
public class MenuResource {
	/** The item whose notice icon shows while there are unread messages. */
	public static final String MESSAGE_MENU_ID = "message";

	private String id;
	private String title;
	private String url;
	private int openType;
	private String normalImageUrl;
	private String noticeImageUrl;
	private Bitmap normalImage = null;
	private Bitmap noticeImage = null;

	public MenuResource(String id, String title, String url, int openType,
			String normalImageUrl, String noticeImageUrl) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.openType = openType;
		this.normalImageUrl = normalImageUrl;
		this.noticeImageUrl = noticeImageUrl;
	}

	/**
	 * Reads {"id","title","url","openType":"DASH"|"CP","normalImage","noticeImage"}; any openType
	 * other than CP opens in the SDK's web screen.
	 */
	public static MenuResource fromJson(JSONObject json) {
		int openType = "CP".equals(json.optString("openType"))
				? DynamicMenuBarController.BUTTON_OPEN_TYPE_CP
				: DynamicMenuBarController.BUTTON_OPEN_TYPE_DASH;
		return new MenuResource(json.optString("id"), json.optString("title"),
				json.optString("url"), openType, json.optString("normalImage"),
				json.optString("noticeImage"));
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return absolute, or a path on ServerConfig's web URL
	 */
	public String getUrl() {
		return url;
	}

	public int getOpenType() {
		return openType;
	}

	public String getNormalImageUrl() {
		return normalImageUrl;
	}

	public String getNoticeImageUrl() {
		return noticeImageUrl;
	}

	public Bitmap getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(Bitmap normalImage) {
		this.normalImage = normalImage;
	}

	public Bitmap getNoticeImage() {
		return noticeImage;
	}

	public void setNoticeImage(Bitmap noticeImage) {
		this.noticeImage = noticeImage;
	}
}
