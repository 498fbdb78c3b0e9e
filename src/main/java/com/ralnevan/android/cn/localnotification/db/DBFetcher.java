/*
 * Each public method opens the database through a private SQLiteOpenHelper and does one insert,
 * query or delete keyed by request code. It closes the helper in finally, so no connection stays
 * open between calls. The methods are synchronized on the DBFetcher instance, which orders calls
 * only within that instance, and each new DBFetcher makes its own helper. readEntity maps a row
 * back to an entity using the same columns that saveNotification writes.
 */
package com.ralnevan.android.cn.localnotification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnevan.android.cn.localnotification.entity.LocalNotificationEntity;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;

/**
 * Stores the local notifications in SQLite, one row per request code.
 */
public class DBFetcher {

	private static final String TAG = "DBFetcher";
	private static final String DB_NAME = "ralnevan_local_notification.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "local_notification";

	private static final String COL_REQUEST_CODE = "request_code";
	private static final String COL_TITLE = "title";
	private static final String COL_TEXT = "text";
	private static final String COL_ICON = "icon";
	private static final String COL_HOUR = "hour";
	private static final String COL_MINUTE = "minute";
	private static final String COL_REPEAT = "repeat";
	private static final String COL_REPEAT_TIME = "repeat_time";
	private static final String COL_DELAY = "delay";
	private static final String COL_YEAR = "year";
	private static final String COL_MONTH = "month";
	private static final String COL_DAY = "day";

	/**
	 * Built on the application context, so the helper holds no activity.
	 */
	private DBHelper helper;

	public DBFetcher(Context context) {
		helper = new DBHelper(context.getApplicationContext());
	}

	/**
	 * Replaces any row with the same request code. Returns true when the row was written.
	 */
	public synchronized boolean saveNotification(LocalNotificationEntity notify) {
		ContentValues values = new ContentValues();
		// request_code is the INTEGER PRIMARY KEY, so SQLite uses it as the row id.
		values.put(COL_REQUEST_CODE, notify.getRequestCode());
		values.put(COL_TITLE, notify.getTitle());
		values.put(COL_TEXT, notify.getText());
		values.put(COL_ICON, notify.getIconResourceId());
		values.put(COL_HOUR, notify.getHour());
		values.put(COL_MINUTE, notify.getMinute());
		// Repeat is stored as 1 or 0, and readEntity turns any nonzero value back into true.
		values.put(COL_REPEAT, notify.getRepeat() ? 1 : 0);
		values.put(COL_REPEAT_TIME, notify.getRepeatTime());
		values.put(COL_DELAY, notify.getDelay());
		values.put(COL_YEAR, notify.getYear());
		values.put(COL_MONTH, notify.getMonth());
		values.put(COL_DAY, notify.getDay());
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// CONFLICT_REPLACE deletes the row with the same request code and inserts the new one;
			// the call returns -1 on failure.
			long row = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			MLog.d(TAG, "saveNotification " + notify.getRequestCode() + " row:" + row);
			return row != -1;
		} finally {
			// Runs on return or on an exception, closing the database handed out above.
			helper.close();
		}
	}

	/**
	 * Returns null when no row has this request code.
	 */
	public synchronized LocalNotificationEntity getNotificationByRequestCode(int requestCode) {
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// The code is passed as a bind argument rather than joined into the SQL text.
			Cursor cursor = db.query(TABLE, null, COL_REQUEST_CODE + " = ?",
					new String[] { String.valueOf(requestCode) }, null, null, null);
			LocalNotificationEntity notify = null;
			// The primary key allows at most one match. With none, moveToFirst is false and null
			// is returned.
			if (cursor.moveToFirst()) {
				notify = readEntity(cursor);
			}
			cursor.close();
			return notify;
		} finally {
			helper.close();
		}
	}

	/**
	 * Returns every stored row by request code; an empty list when there is none.
	 */
	public synchronized ArrayList<LocalNotificationEntity> getAllNotifications() {
		ArrayList<LocalNotificationEntity> list = new ArrayList<LocalNotificationEntity>();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// The last argument sorts the rows by request_code, ascending.
			Cursor cursor = db.query(TABLE, null, null, null, null, null, COL_REQUEST_CODE);
			while (cursor.moveToNext()) {
				list.add(readEntity(cursor));
			}
			cursor.close();
			return list;
		} finally {
			helper.close();
		}
	}

	/**
	 * Returns true when a row was deleted.
	 */
	public synchronized boolean delNotification(LocalNotificationEntity notify) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Only the entity's request code is used; its other fields are ignored.
			int count = db.delete(TABLE, COL_REQUEST_CODE + " = ?",
					new String[] { String.valueOf(notify.getRequestCode()) });
			MLog.d(TAG, "delNotification " + notify.getRequestCode() + " count:" + count);
			return count > 0;
		} finally {
			helper.close();
		}
	}

	/**
	 * Column indexes are looked up by name, so reading does not depend on the order of the table's
	 * columns.
	 */
	private LocalNotificationEntity readEntity(Cursor cursor) {
		LocalNotificationEntity notify = new LocalNotificationEntity();
		notify.setRequestCode(cursor.getInt(cursor.getColumnIndex(COL_REQUEST_CODE)));
		notify.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
		notify.setText(cursor.getString(cursor.getColumnIndex(COL_TEXT)));
		notify.setIconResourceId(cursor.getInt(cursor.getColumnIndex(COL_ICON)));
		notify.setHour(cursor.getInt(cursor.getColumnIndex(COL_HOUR)));
		notify.setMinute(cursor.getInt(cursor.getColumnIndex(COL_MINUTE)));
		notify.setRepeat(cursor.getInt(cursor.getColumnIndex(COL_REPEAT)) != 0);
		notify.setRepeatTime(cursor.getInt(cursor.getColumnIndex(COL_REPEAT_TIME)));
		notify.setDelay(cursor.getInt(cursor.getColumnIndex(COL_DELAY)));
		notify.setYear(cursor.getInt(cursor.getColumnIndex(COL_YEAR)));
		notify.setMonth(cursor.getInt(cursor.getColumnIndex(COL_MONTH)));
		notify.setDay(cursor.getInt(cursor.getColumnIndex(COL_DAY)));
		return notify;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		/**
		 * onCreate runs only when the database file does not exist yet.
		 */
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ COL_REQUEST_CODE + " INTEGER PRIMARY KEY, "
					+ COL_TITLE + " TEXT, "
					+ COL_TEXT + " TEXT, "
					+ COL_ICON + " INTEGER, "
					+ COL_HOUR + " INTEGER, "
					+ COL_MINUTE + " INTEGER, "
					+ COL_REPEAT + " INTEGER, "
					+ COL_REPEAT_TIME + " INTEGER, "
					+ COL_DELAY + " INTEGER, "
					+ COL_YEAR + " INTEGER, "
					+ COL_MONTH + " INTEGER, "
					+ COL_DAY + " INTEGER)");
		}

		/**
		 * Empty, so raising DB_VERSION leaves the existing table and rows as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
