package com.ralnevan.android;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The activities pushed through Ralnevan.pushActivity, the last one on top.
 */
public class ActivityStack {
	private static ActivityStack instance = null;

	private ArrayList<Activity> stack = new ArrayList<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void push(Activity activity) {
		stack.add(activity);
	}

	/**
	 * Removes the top activity only when it is the given one.
	 */
	public void popIfMe(Activity activity) {
		if (!stack.isEmpty() && stack.get(stack.size() - 1) == activity) {
			stack.remove(stack.size() - 1);
		}
	}

	/**
	 * The top activity, or null when the stack is empty.
	 */
	public Activity peek() {
		if (stack.isEmpty()) {
			return null;
		}
		return stack.get(stack.size() - 1);
	}
}
