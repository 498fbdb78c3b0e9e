package com.ralnevan.android.cn.denachina.androidpn.client;

import android.app.Activity;
import android.widget.Toast;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.utils.MLog;

import java.util.LinkedList;

/**
 * Keeps notifications to show as toasts. Platform.resume and the community page's push-toast
 * command call scheduleView.
 */
public class NotifacationQueue {

	public static final String TAG = "NotifacationQueue";

	private static NotifacationQueue instance;

	private final LinkedList<RemoteNotificationPayload> queue = new LinkedList<RemoteNotificationPayload>();

	public static synchronized NotifacationQueue getInstance() {
		if (instance == null) {
			instance = new NotifacationQueue();
		}
		return instance;
	}

	public synchronized void offer(RemoteNotificationPayload payload) {
		queue.offer(payload);
	}

	/**
	 * Shows the next message as a toast over the current activity. Without a current activity
	 * the messages stay queued for the next call.
	 */
	public synchronized void scheduleView() {
		final Activity activity = ActivityStorage.getInstance().getCurrent();
		if (queue.isEmpty() || activity == null || activity.isFinishing()) {
			return;
		}
		final RemoteNotificationPayload payload = queue.poll();
		MLog.d(TAG, "scheduleView: " + payload.getMessage());
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, payload.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}
}
