/*
 * Rebuilds alarm scheduling from the database. On any broadcast it loads every stored local
 * notification from DBFetcher and passes each one to RalnevanAlarmManager to be set again.
 */
package com.ralnevan.android.cn.localnotification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.cn.localnotification.RalnevanAlarmManager;
import com.ralnevan.android.cn.localnotification.db.DBFetcher;
import com.ralnevan.android.cn.localnotification.entity.LocalNotificationEntity;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;

public class AlarmRootReceiver extends BroadcastReceiver {
    
    private final String TAG = "AlarmRootReceiver";
    
    @Override
    public void onReceive(Context ctx, Intent intent) {
        MLog.d(TAG, "alarm root receiver");
        DBFetcher db = new DBFetcher(ctx);
        ArrayList<LocalNotificationEntity> notifies = db.getAllNotifications();
        // With no stored notifications there is nothing to schedule.
        if(notifies == null || notifies.size() == 0)
            return;
        
        for(LocalNotificationEntity entity : notifies){
            // A new manager is built for each entity.
            RalnevanAlarmManager alarmManager = new RalnevanAlarmManager(ctx);
            alarmManager.setLocalNotification(entity);
        }
    }
    
    
}
