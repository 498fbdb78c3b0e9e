/*
 * Receiver that opens the system package installer for the file path in its "filePath" extra, the
 * extra DownloadService's completion notification sends.
 */
package com.ralnevan.android.cn.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralnevan.android.utils.MLog;

import java.io.File;

/**
 * 收到 com.denachina.nativesdk.install.sdk 時開啟安裝畫面
 */
public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    public static final String ACTION_INSTALL = "com.denachina.nativesdk.install.sdk";

    @Override
    public void onReceive(Context context, Intent intent) {
        String filePath = intent.getStringExtra("filePath");
        MLog.i(TAG, "install:" + filePath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The apk MIME type makes the view intent go to the package installer.
        install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }
}
