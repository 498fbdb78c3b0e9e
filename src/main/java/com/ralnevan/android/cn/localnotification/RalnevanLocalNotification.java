package com.ralnevan.android.cn.localnotification;

/**
 * What a local notification shows and when. Gson reads it from the "notify" object of UnityProxy's
 * JSON, so the field names are those keys.
 */
public class RalnevanLocalNotification {

	private int hour;
	private int minute;
	private String title;
	private String text;

	public void setStartTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	public void setNotification(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
