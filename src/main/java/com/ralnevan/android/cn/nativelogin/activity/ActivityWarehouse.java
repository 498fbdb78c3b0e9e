/*
 * Keeps a static list of activities so they can all be finished together. The list is created
 * lazily on the first add and dropped after closing.
 */
package com.ralnevan.android.cn.nativelogin.activity;

import android.app.Activity;

import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;

public class ActivityWarehouse {
    private static ArrayList<Activity> activities;
    
    private static final String TAG = "ActivityWarehouse";
    
    public static void addActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        // Duplicates are not checked, so an activity added twice is finished twice.
        activities.add(activity);
    }

    public static void closeAllActivities() {
        if (activities == null || activities.size() == 0)
            return;

        for (Activity activity : activities) {
            MLog.d(TAG, "finishing: " + activity);
            activity.finish();
        }
        // Dropping the list releases the finished activities, and the next add starts a fresh
        // list.
        activities = null;
    }
    
    public static void removeAllActivities(){
        // Unlike closeAllActivities, this forgets the activities without finishing them.
        activities = null;
    }
}
