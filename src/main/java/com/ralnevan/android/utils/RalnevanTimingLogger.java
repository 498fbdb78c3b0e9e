/*
 * Measures the time taken by one labelled operation and writes each split at debug level, so
 * nothing appears unless MLog debug logging is on.
 */
package com.ralnevan.android.utils;

import android.os.SystemClock;

/**
 * Logs the time from its creation to each split.
 */
public class RalnevanTimingLogger {
    private String tag;
    private String label;
    private long startTime;

    public RalnevanTimingLogger(String tag, String label) {
        this.tag = tag;
        this.label = label;
        startTime = SystemClock.elapsedRealtime();
    }

    public void addSplit(String splitLabel) {
        // Each split is measured from creation, not from the previous split; e.g. a split 250 ms
        // after construction logs "label: step 250 ms".
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        MLog.d(tag, label + ": " + splitLabel + " " + elapsed + " ms");
    }
}
