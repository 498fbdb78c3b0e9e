/*
 * Keeps one process-wide holder of the activity the SDK works on; getInstance creates it lazily
 * under a lock, and setCurrent replaces the held activity.
 */
package com.ralnevan.android;

import android.app.Activity;

/**
 * Holds the activity the SDK currently works on.
 */
public class ActivityStorage {
	private static ActivityStorage instance = null;

	private Activity current = null;

	public static synchronized ActivityStorage getInstance() {
		if (instance == null) {
			instance = new ActivityStorage();
		}
		return instance;
	}

	public Activity getCurrent() {
		return current;
	}

	public void setCurrent(Activity activity) {
		current = activity;
	}
}
