/*
 * A plain holder passed from RalnevanLocalNotificationManager to DBFetcher and
 * RalnevanAlarmManager, with one field per table column. Fields keep Java defaults (0, false,
 * null) until they are set.
 */
package com.ralnevan.android.cn.localnotification.entity;

/**
 * One stored local notification, a row of DBFetcher. Month is 1 to 12; year, month and day are
 * the day it was set.
 */
public class LocalNotificationEntity {

	private int requestCode;
	private String title;
	private String text;
	/**
	 * A drawable resource id, stored as an integer column.
	 */
	private int iconResourceId;
	private int hour;
	private int minute;
	/**
	 * False means a one-shot notification; repeatTime then stays 0.
	 */
	private boolean repeat;
	/**
	 * A Calendar.DAY_OF_WEEK value from 1 to 7 for weekly repeats, or the manager's every-day
	 * value.
	 */
	private int repeatTime;
	/**
	 * Days after the set date before the first showing; 0 means no wait.
	 */
	private int delay;
	/**
	 * Read in GMT+8 when the manager builds the entity.
	 */
	private int year;
	private int month;
	private int day;

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public boolean getRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public int getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(int repeatTime) {
		this.repeatTime = repeatTime;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
