// Stand-in for the maker's ad service: its calls do nothing.
package com.denachina.advertise;

import android.app.Activity;

public class RalnevanAdvertise {
	private static RalnevanAdvertise instance = null;

	public static synchronized RalnevanAdvertise getInstance() {
		if (instance == null) {
			instance = new RalnevanAdvertise();
		}
		return instance;
	}

	public void execute(Activity activity, String advertiseInfo) {
	}

	public void doResume(Activity activity) {
	}
}
