/*
 * Receiver that turns DownloadService's six broadcasts into calls on one IDownload listener:
 * setIDownload stores the listener and registers for all six actions, and onReceive reads the same
 * extra keys the service writes and dispatches by action.
 */
package com.ralnevan.android.cn.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 接收DownloadService的下載通知
 */
public class DownloadServiceReceiver extends BroadcastReceiver {

    /**
     * Action strings shared with DownloadService, which sends each with its package set to this
     * app.
     */
    public static final String ACTION_CONNECTING_STARTED = "com.ralnevan.android.cn.autoupdate.CONNECTING_STARTED";
    public static final String ACTION_DOWNLOAD_STARTED = "com.ralnevan.android.cn.autoupdate.DOWNLOAD_STARTED";
    public static final String ACTION_UPDATE_PROGRESS = "com.ralnevan.android.cn.autoupdate.UPDATE_PROGRESS";
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.ralnevan.android.cn.autoupdate.DOWNLOAD_COMPLETE";
    public static final String ACTION_ENCOUNTERED_ERROR = "com.ralnevan.android.cn.autoupdate.ENCOUNTERED_ERROR";
    public static final String ACTION_DOWNLOAD_CANCELED = "com.ralnevan.android.cn.autoupdate.DOWNLOAD_CANCELED";

    /**
     * Extra keys; sizes are ints in bytes, and EXTRA_MESSAGE holds the URL when connecting, the
     * saved file's path when started and the exception text on error.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_SIZE = "size";
    public static final String EXTRA_TOTAL_SIZE = "totalSize";
    public static final String EXTRA_FILE_PATH = "filePath";

    public interface IDownload {
        void onConnectingStarted(String title, String message);

        void onUpdateProgressBar(int size, int totalSize);

        void onEncounteredError(String message);

        /**
         * DownloadService sends size 0 here, and totalSize is -1 when the server gave no length.
         */
        void onDownloadStarted(String title, String message, int size, int totalSize);

        void onDownloadComplete(String apkAbsPath);

        void onDownloadCanceled();
    }

    private IDownload iDownload;

    /**
     * 設置listener並註冊接收下載通知
     */
    public void setIDownload(Context context, IDownload listener) {
        // The listener is set before registering, so no broadcast can reach onReceive while it is
        // still null.
        iDownload = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTING_STARTED);
        filter.addAction(ACTION_DOWNLOAD_STARTED);
        filter.addAction(ACTION_UPDATE_PROGRESS);
        filter.addAction(ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(ACTION_ENCOUNTERED_ERROR);
        filter.addAction(ACTION_DOWNLOAD_CANCELED);
        // From Android 13 a runtime receiver can take an export flag; RECEIVER_NOT_EXPORTED stops
        // other apps from sending these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CONNECTING_STARTED.equals(action)) {
            iDownload.onConnectingStarted(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE));
        } else if (ACTION_DOWNLOAD_STARTED.equals(action)) {
            iDownload.onDownloadStarted(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE),
                    intent.getIntExtra(EXTRA_SIZE, 0), intent.getIntExtra(EXTRA_TOTAL_SIZE, 0));
        } else if (ACTION_UPDATE_PROGRESS.equals(action)) {
            // Missing int extras read as 0, so a progress broadcast without sizes reports 0 of 0.
            iDownload.onUpdateProgressBar(intent.getIntExtra(EXTRA_SIZE, 0), intent.getIntExtra(EXTRA_TOTAL_SIZE, 0));
        } else if (ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            iDownload.onDownloadComplete(intent.getStringExtra(EXTRA_FILE_PATH));
        } else if (ACTION_ENCOUNTERED_ERROR.equals(action)) {
            iDownload.onEncounteredError(intent.getStringExtra(EXTRA_MESSAGE));
        } else if (ACTION_DOWNLOAD_CANCELED.equals(action)) {
            iDownload.onDownloadCanceled();
        }
    }
}
