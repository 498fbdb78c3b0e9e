/*
 * Schedules and cancels local notifications as AlarmManager broadcasts to AlarmReceiver, with each
 * one keyed by its request code. setLocalNotification builds a wall-clock target in GMT+8 from the
 * entity's hour and minute. For repeating entries it shifts that target by a day delay counted
 * from a stored date, or moves it to a weekday. It then turns the gap from now into an
 * elapsed-realtime trigger for a one-shot, daily or weekly alarm. cancelLocalNotification cancels
 * the alarm and deletes the stored record through DBFetcher, and removeAllNotification applies it
 * to every stored entry.
 */
package com.ralnevan.android.cn.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ralnevan.android.cn.localnotification.db.DBFetcher;
import com.ralnevan.android.cn.localnotification.entity.LocalNotificationEntity;
import com.ralnevan.android.cn.localnotification.receiver.AlarmReceiver;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class RalnevanAlarmManager {

	private Context context;
	private DBFetcher fetcher;
	private final String TAG = "RalnevanAlarmManager";
	/**
	 * A repeatTime equal to this value means daily. Any other value is read as a Calendar
	 * DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
	 */
	private static final int EVERY_DAY = 5236;
	
	public RalnevanAlarmManager(Context context) {
		this.context = context;
		this.fetcher = new DBFetcher(context);
	}

	public void setLocalNotification(LocalNotificationEntity notify) {
		long firstTime = 0;
		if (notify == null) {
			MLog.e(TAG, "LocalNotificationEntity is null");
		} else {
			Intent notifyIntent = new Intent(context, AlarmReceiver.class);
			notifyIntent.putExtra("title", notify.getTitle());
			notifyIntent.putExtra("text", notify.getText());
			notifyIntent.putExtra("icon", notify.getIconResourceId());
			notifyIntent.putExtra("code", notify.getRequestCode());
			notifyIntent.putExtra("repeat", notify.getRepeat());

			// FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code,
			// so rescheduling swaps in the new extras.
			PendingIntent sender = PendingIntent.getBroadcast(context,
					notify.getRequestCode(), notifyIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// The trigger is the current elapsed time plus the wall-clock gap to the target, so
			// later wall-clock changes do not move the alarm.
			firstTime = SystemClock.elapsedRealtime();
			long systemTime = System.currentTimeMillis();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
		    // Setting the zone after the instant keeps the instant, and the fields set below are
		    // then taken in GMT+8. For example, hour 9 and minute 30 give today's 09:30:00.000
		    // GMT+8.
		    c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			c.set(Calendar.MINUTE, notify.getMinute());
			c.set(Calendar.HOUR_OF_DAY, notify.getHour());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			if (!notify.getRepeat()) {
				MLog.d(TAG, "not repeat notity");
				long selectTime = c.getTimeInMillis();
				// A one-shot time already past today is not scheduled at all.
				if ( selectTime >= systemTime) {
					MLog.d(TAG, "sent not repeat notity");
					firstTime += selectTime - systemTime;
					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,sender);
				}
			} else {
				MLog.d(TAG, "repeat notity");
				// 86,400,000 ms, multiplied by 7 for weekly repeats.
				long interval = 24 * 3600 * 1000;
				// Delays the first alarm until delay days after the stored year/month/day, where
				// the month is 1-based. Days already elapsed are counted across at most one month
				// boundary. If that span is already covered, or the dates are further apart, the
				// target stays today.
				if (notify.getDelay() != 0) {
					int currentyear = c.get(Calendar.YEAR);
					int currentmonth = c.get(Calendar.MONTH) + 1;
					int currentDay = c.get(Calendar.DAY_OF_MONTH);
					// This case handles the stored month 12 of last year while the current month
					// is 1. For example, stored day 28, today day 2 and delay 10 give an elapsed
					// count of 2-28+31 = 5, so the target moves 5 days.
					if (currentyear - notify.getYear() == 1 
							&& currentmonth + 12 - notify.getMonth() == 1 
							&& (currentDay - notify.getDay() + 31) < notify.getDelay()) {
						int dalayday = notify.getDelay() - (currentDay - notify.getDay() + 31);
						c.add(Calendar.DATE, dalayday);
					} else if (currentyear == notify.getYear() && currentmonth - notify.getMonth() == 1 
							&& (currentDay - notify.getDay() + getTotalDay(notify.getMonth())) < notify.getDelay()) {
						int dalayday = notify.getDelay() - (currentDay - notify.getDay() + getTotalDay(notify.getMonth()));
						c.add(Calendar.DATE, dalayday);
					} else if (currentyear == notify.getYear() && currentmonth == notify.getMonth() 
							&& (currentDay - notify.getDay()) < notify.getDelay()) {
						int dalayday = notify.getDelay() - (currentDay - notify.getDay());
						c.add(Calendar.DATE, dalayday);
					} else if (currentyear == notify.getYear() && currentmonth == notify.getMonth() && currentDay == notify.getDay()) {
						c.add(Calendar.DATE, notify.getDelay());
					}
				} else {
					// For example, today Tuesday (3) with repeatTime 6 moves +3 days, and today
					// Saturday (7) with repeatTime 2 moves 2-7+7 = +2 days. The same weekday stays
					// today.
					if ( notify.getRepeatTime() != EVERY_DAY){
					interval *= 7;
					int dayofweek = c.get(Calendar.DAY_OF_WEEK);
						if(dayofweek < notify.getRepeatTime()){
							int delay = notify.getRepeatTime() - dayofweek;
							c.add(Calendar.DATE, delay);
						} else if (dayofweek > notify.getRepeatTime()) {
							int delay = notify.getRepeatTime() - dayofweek + 7;
							c.add(Calendar.DATE, delay);
						} 
					}
				}
				long selectTime = c.getTimeInMillis();
				// A target already passed is moved one interval later.
				if(systemTime > selectTime){
					selectTime += interval;
				}
				// For example, with a target 2 h ahead, the trigger is the current elapsed time
				// plus 7,200,000 ms.
				firstTime += selectTime - systemTime;
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, interval, sender);
			}
			MLog.d(TAG, "send alram");
		} 
	}

	public synchronized boolean cancelLocalNotification(int requestCode) {
		Intent notifyIntent = new Intent(context, AlarmReceiver.class);
		// Cancellation matches on the intent's component and request code, not its extras, so this
		// bare intent matches the one scheduled earlier.
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode,
				notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		
		boolean isCancel = false;
		// Returns true only if a record exists and DBFetcher reports it deleted. The alarm is
		// cancelled in either case.
		LocalNotificationEntity notify = fetcher.getNotificationByRequestCode(requestCode);
		if(notify!=null){
			isCancel = fetcher.delNotification(notify);
		} else{
			MLog.e(TAG, "have no requestCode as " + requestCode);
		}
		return isCancel;
	}
	
	/**
	 * Counts only the entries whose records were deleted. A null or empty list gives 0.
	 */
	public synchronized int removeAllNotification() {
		int count = 0;
		ArrayList<LocalNotificationEntity> notifyList = fetcher.getAllNotifications();
		if(notifyList != null && notifyList.size() != 0){
			for (LocalNotificationEntity notify : notifyList) {
				int requestCode = notify.getRequestCode();
				if(cancelLocalNotification(requestCode))
					count++;
			}
		} else {
			return count;
		}
		return count;
	}
	
	/**
	 * Days in a 1-based month, with February fixed at 28. Months up to 7 have 31 days when odd,
	 * and from 8 on they have 31 when even, so 7 and 8 give 31 and 9 gives 30.
	 */
	private int getTotalDay(int month){
		switch(month){
		case 2:
			return 28;
		default:
			if(month<=7){
				if(month%2 == 0)
					return 30;
				else
					return 31;
			} else {
				if(month%2 == 0)
					return 31;
				else
					return 30;
			}
		}
	}
}
