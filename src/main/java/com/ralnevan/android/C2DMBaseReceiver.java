/*
 * Passes each received push intent to the listener registered with RemoteNotification, and drops
 * it with a warning when none is set. displayStatusBarNotification is called separately: it reads
 * the message from the push's JSON extra and posts it as a status-bar notification titled with the
 * app's label, whose tap starts the app's launch activity.
 */
package com.ralnevan.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pushes (action com.google.android.c2dm.intent.RECEIVE) and hands each intent to the
 * listener set with RemoteNotification.setListener. The intent's "NOTIFICATION_MESSAGE" extra is
 * the JSON {"style", "iconUrl", "message", "extras"}.
 */
public class C2DMBaseReceiver extends BroadcastReceiver {

	private static final String TAG = "C2DMBaseReceiver";
	private static final String CHANNEL_ID = "ralnevan_push";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		MLog.d(TAG, "push received");
		RemoteNotification.RemoteNotificationListener listener = RemoteNotification.getListener();
		if (listener == null) {
			MLog.w(TAG, "no RemoteNotificationListener set, push dropped");
			return;
		}
		listener.handleReceive(context, intent);
	}

	/**
	 * Posts the push's message in the status bar under the app's name; tapping it opens the app.
	 * Each push replaces the one shown before.
	 */
	public static void displayStatusBarNotification(Context context, Intent intent) {
		String message;
		// Malformed JSON, or JSON without a "message" string, is logged and nothing is posted.
		try {
			message = new JSONObject(intent.getStringExtra("NOTIFICATION_MESSAGE")).getString("message");
		} catch (JSONException e) {
			MLog.e(TAG, "bad NOTIFICATION_MESSAGE: " + e.toString());
			return;
		}

		RalnevanResource R = RalnevanResource.getInstance();
		// A failed resource setup is only logged; the icon lookup below runs anyway.
		try {
			R.initialize(context);
		} catch (Exception e) {
			MLog.d(TAG, "RalnevanResource initialize failed");
		}
		int icon = R.getDrawableForId("ralnevan_icon");
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels are required from API 26 on; creating one again with an existing id adds no
		// second channel, so this can repeat on every push.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
		// activities above an existing instance of it.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// UPDATE_CURRENT refreshes the launch intent kept under the same request code, and newer
		// Android releases require mutability to be declared.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
				launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		nm.notify(NOTIFICATION_ID, builder.build());
		MLog.d(TAG, "status bar notification posted");
	}
}
