/*
 * Each set call builds a LocalNotificationEntity from the notification's hour, minute, title and
 * text plus a repeat mode, and stamps it with today's date in GMT+8. It saves the entity through
 * DBFetcher and only then passes it to RalnevanAlarmManager. A failed save returns false and
 * schedules nothing. Removal goes straight to RalnevanAlarmManager by request code.
 */
package com.ralnevan.android.cn.localnotification;

import android.app.Activity;
import android.content.Context;

import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.cn.localnotification.db.DBFetcher;
import com.ralnevan.android.cn.localnotification.entity.LocalNotificationEntity;
import com.ralnevan.android.utils.MLog;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stores local notifications through DBFetcher and schedules them with RalnevanAlarmManager.
 */
public class RalnevanLocalNotificationManager {

	private static final String TAG = "RalnevanLocalNotificationManager";
	/** RalnevanAlarmManager's repeat time meaning every day. */
	private static final int EVERY_DAY = 5236;

	/**
	 * One shot: repeat is false, and repeat time and delay are 0.
	 */
	public static boolean setOnce(Activity activity, int requestCode,
			RalnevanLocalNotification notification) {
		return setNotification(activity, createEntity(requestCode, notification, false, 0, 0));
	}

	public static boolean setRepeatingEveryDay(Activity activity, int requestCode,
			RalnevanLocalNotification notification) {
		return setNotification(activity, createEntity(requestCode, notification, true, EVERY_DAY, 0));
	}

	/**
	 * Repeats every day, the first time delayDay days after today.
	 */
	public static boolean setRepeatingEveryDay(Activity activity, int requestCode,
			RalnevanLocalNotification notification, int delayDay) {
		return setNotification(activity,
				createEntity(requestCode, notification, true, EVERY_DAY, delayDay));
	}

	/**
	 * dayOfWeek is a Calendar.DAY_OF_WEEK value, 1 = Sunday to 7 = Saturday.
	 */
	public static boolean setRepeatingDayOfWeek(Activity activity, int requestCode,
			int dayOfWeek, RalnevanLocalNotification notification) {
		// The day of week goes into the repeat-time slot that EVERY_DAY fills for daily repeats.
		return setNotification(activity, createEntity(requestCode, notification, true, dayOfWeek, 0));
	}

	public static boolean removeLocalNotification(Activity activity, int requestCode) {
		return new RalnevanAlarmManager(activity).cancelLocalNotification(requestCode);
	}

	public static int removeAllNotification(Activity activity) {
		return new RalnevanAlarmManager(activity).removeAllNotification();
	}

	/**
	 * The request code is the stored row's key, so reusing a code replaces the earlier
	 * notification.
	 */
	private static LocalNotificationEntity createEntity(int requestCode,
			RalnevanLocalNotification notification, boolean repeat, int repeatTime, int delay) {
		LocalNotificationEntity notify = new LocalNotificationEntity();
		notify.setRequestCode(requestCode);
		notify.setTitle(notification.getTitle());
		notify.setText(notification.getText());
		// Every notification carries the same icon, looked up by name.
		notify.setIconResourceId(RalnevanResource.getInstance().getDrawableForId("ralnevan_icon"));
		notify.setHour(notification.getHour());
		notify.setMinute(notification.getMinute());
		notify.setRepeat(repeat);
		notify.setRepeatTime(repeatTime);
		notify.setDelay(delay);
		// Today in GMT+8, read from the clock and in the zone RalnevanAlarmManager compares these with.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.setTimeInMillis(System.currentTimeMillis());
		notify.setYear(c.get(Calendar.YEAR));
		// Calendar months run from 0 to 11; adding 1 stores January as 1.
		notify.setMonth(c.get(Calendar.MONTH) + 1);
		notify.setDay(c.get(Calendar.DAY_OF_MONTH));
		return notify;
	}

	private static boolean setNotification(Context context, LocalNotificationEntity notify) {
		if (!new DBFetcher(context).saveNotification(notify)) {
			MLog.e(TAG, "could not store notification " + notify.getRequestCode());
			return false;
		}
		// Scheduling comes after the save, so the row already exists when the alarm is set.
		new RalnevanAlarmManager(context).setLocalNotification(notify);
		return true;
	}
}
