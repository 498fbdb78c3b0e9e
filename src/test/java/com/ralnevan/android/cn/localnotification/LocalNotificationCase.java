package com.ralnevan.android.cn.localnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ralnevan.android.cn.localnotification.db.DBFetcher;
import com.ralnevan.android.cn.localnotification.entity.LocalNotificationEntity;
import com.ralnevan.example.HostCase;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Local notification jobs. Tests that read alarm times run this package instrumented, so its clock is
 * Robolectric's: 1970-01-01, a Thursday, a little after 08:00 GMT+8, whatever the time of day.
 */
public abstract class LocalNotificationCase extends HostCase {
	static final long DAY = 24 * 3600 * 1000L;

	static String json(int code, String extra, int hour, int minute, String title) {
		return "{\"requestCode\":" + code + extra + ",\"notify\":{\"hour\":" + hour + ",\"minute\":" + minute
				+ ",\"title\":\"" + title + "\",\"text\":\"x\"}}";
	}

	/** The four kinds: a one-shot (1), every day (2), every day from two days on (3), Sundays (4). */
	static final String[] FOUR = { "setOnce " + json(1, "", 23, 59, "T"), "setRepeatingEveryDay " + json(2, "", 8, 0, "Daily"),
			"setRepeatingEveryDay2 " + json(3, ",\"delayDay\":2", 9, 0, "Later"),
			"setRepeatingDayOfWeek " + json(4, ",\"dayOfWeek\":1", 10, 0, "Sunday") };

	static List<Integer> rows() {
		List<Integer> codes = new ArrayList<Integer>();
		for (LocalNotificationEntity row : new DBFetcher(RuntimeEnvironment.getApplication()).getAllNotifications()) {
			codes.add(row.getRequestCode());
		}
		return codes;
	}

	static LocalNotificationEntity row(int code) {
		return new DBFetcher(RuntimeEnvironment.getApplication()).getNotificationByRequestCode(code);
	}

	static List<ScheduledAlarm> alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms();
	}

	/** The alarms' request codes, as AlarmReceiver reads them. */
	static List<Integer> alarmCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ScheduledAlarm alarm : alarms()) {
			codes.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("code", -1));
		}
		return codes;
	}

	static ScheduledAlarm alarm(int code) {
		for (ScheduledAlarm alarm : alarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("code", -1) == code) {
				return alarm;
			}
		}
		return null;
	}

	/** A time in GMT+8 on the instrumented clock, e.g. "1970-01-01T23:59". */
	static long at(String gmt8) {
		return LocalDateTime.parse(gmt8).toInstant(ZoneOffset.ofHours(8)).toEpochMilli();
	}
}
