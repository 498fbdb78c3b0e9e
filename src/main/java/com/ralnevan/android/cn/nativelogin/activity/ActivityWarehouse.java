package com.ralnevan.android.cn.nativelogin.activity;

import android.app.Activity;

import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;

public class ActivityWarehouse {
    private static ArrayList<Activity> activities;
    
    private static final String TAG = "ActivityWarehouse";
    
    /**
     * Creates the static list on first use and keeps strong references until cleared.
     */
    public static void addActivity(Activity a) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        activities.add(a);
    }

    public static void closeAllActivities() {
        if (activities == null || activities.size() == 0)
            return;

        for (Activity a : activities) {
            MLog.d(TAG, "finishing: " + a);
            a.finish();
        }
        activities = null;
    }
    
    /**
     * Drops the references without finishing the activities, unlike closeAllActivities.
     */
    public static void removeAllActivities(){
        activities = null;
    }
}
