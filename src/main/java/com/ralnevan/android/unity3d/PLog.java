package com.ralnevan.android.unity3d;

import com.ralnevan.android.utils.MLog;

/**
 * Log calls of the Unity plugin, passed on to MLog.
 */
public class PLog {
    public static void debug(String tag, String msg) {
        MLog.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        MLog.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        MLog.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        MLog.e(tag, msg);
    }
}
