/*
 * Handles a fired alarm broadcast. It reads the title, text, request code, repeat flag and icon
 * from the intent extras and posts an auto-cancelling notification that opens the app's launch
 * activity. For a one-shot alarm it then removes the stored record for that code from DBFetcher.
 */
package com.ralnevan.android.cn.localnotification.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.cn.localnotification.db.DBFetcher;
import com.ralnevan.android.cn.localnotification.entity.LocalNotificationEntity;
import com.ralnevan.android.utils.MLog;

public class AlarmReceiver extends BroadcastReceiver {
    
    private final String TAG = "AlarmReceiver";
    
    @Override
    public void onReceive(final Context ctx, Intent intent) {
        MLog.d(TAG, "alarm receiver");
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        int code = intent.getIntExtra("code", 0);
        // A missing "repeat" extra counts as repeating, so the database record is kept.
        boolean isRepeat = intent.getBooleanExtra("repeat", true);
        
        RalnevanResource R = RalnevanResource.getInstance();
        try {
            R.initialize(ctx);
        } catch (Exception e) {
            Log.d(TAG, "Resource h");
        }
        // The default icon lookup runs even when the intent carries an "icon" extra, because Java
        // evaluates the argument first.
        int icon = intent.getIntExtra("icon", R.getDrawableForId("ralnevan_icon"));
        
        NotificationManager nm = (NotificationManager)ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        Intent launcherAppLaunchIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        launcherAppLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // The alarm's request code becomes the PendingIntent request code, so different codes give
        // distinct PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, code, launcherAppLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Zero clears the default sound, vibration and lights.
        notification.defaults = 0;
        notification.setLatestEventInfo(ctx, title, text, pendingIntent);
        // The fixed id 0 makes each new alarm replace any notification this receiver posted
        // earlier.
        nm.notify(0, notification);
        
        // delete not repeat notification
        if(!isRepeat){
            DBFetcher db = new DBFetcher(ctx);
            LocalNotificationEntity notify = db.getNotificationByRequestCode(code);
            // A record is deleted only when the intent and the stored entity both say
            // non-repeating; null means no row exists for that code.
            if(notify != null && !notify.getRepeat()){
                MLog.d(TAG, "del not repeat notity");
                db.delNotification(notify);
            }
        }
    }
}
