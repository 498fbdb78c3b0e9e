/*
 * Routes SDK log calls to android.util.Log and gates only the debug and verbose levels, on two
 * process-wide switches that start off and are changed by the setters. Each level has a plain form
 * and a form that also logs a Throwable's stack trace.
 */
package com.ralnevan.android.utils;

import android.util.Log;

/**
 * The SDK's logger. d and v are written only when enabled; i, w and e always.
 */
public class MLog {
    /**
     * Both flags are static, so one setter call affects every caller in the process until it is
     * changed again.
     */
    private static boolean sDebugLogEnabled = false;
    private static boolean sVerboseLogEnabled = false;

    public static void setDebugLogEnabled(boolean enabled) {
        sDebugLogEnabled = enabled;
    }

    public static void setVerboseLogEnabled(boolean enabled) {
        sVerboseLogEnabled = enabled;
    }

    /**
     * When disabled the call returns without touching Log, but the caller has already built its
     * message string.
     */
    public static void d(String tag, String msg) {
        if (sDebugLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (sDebugLogEnabled) {
            Log.d(tag, msg, t);
        }
    }

    public static void v(String tag, String msg) {
        if (sVerboseLogEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable t) {
        if (sVerboseLogEnabled) {
            Log.v(tag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
