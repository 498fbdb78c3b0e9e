/*
 * Started service that downloads one file at a time on a background thread into a directory under
 * external storage, reporting each stage as a broadcast for DownloadServiceReceiver.
 * onStartCommand reads the URL, relative directory and notice flag from the intent and ignores new
 * starts while a download thread is alive; the thread stops the service when download returns.
 * onDestroy interrupts that thread, which download checks between reads to delete the partial file
 * and report cancellation. Broadcasts go connecting, then started and progress, ending in
 * complete, error or canceled; an error can also come straight after connecting.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.utils.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下載更新檔到外部儲存空間，並以廣播通知DownloadServiceReceiver；key_hide_notice為false時在狀態列顯示下載開始與完成
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    public static final String KEY_DOWNLOAD_URL = "KeyDownloadURL";
    public static final String KEY_DOWNLOAD_PATH = "KeyDownloadPATH";
    public static final String KEY_HIDE_NOTICE = "key_hide_notice";
    private static final String CHANNEL_ID = "ralnevan_update";
    private static final int NOTIFICATION_ID = 2;

    /**
     * Binding hands out this binder so a client in the same process can call getService to reach
     * the running instance.
     */
    private final IBinder mBinder = new LocalBinder();
    public Thread downloaderThread;

    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a still-running download makes this call a no-op, so a second start
        // during a download is dropped rather than queued.
        if (intent != null && (downloaderThread == null || !downloaderThread.isAlive())) {
            final String url = intent.getStringExtra(KEY_DOWNLOAD_URL);
            final String path = intent.getStringExtra(KEY_DOWNLOAD_PATH);
            final boolean hideNotice = intent.getBooleanExtra(KEY_HIDE_NOTICE, false);
            MLog.i(TAG, "download " + url + " to " + path);
            downloaderThread = new Thread(new Runnable() {
                public void run() {
                    download(url, path, hideNotice);
                    // stopSelf runs once download returns, whether it completed, caught an
                    // IOException or was canceled.
                    stopSelf();
                }
            });
            downloaderThread.start();
        }
        // START_NOT_STICKY: if the process is killed mid-download, the system does not restart the
        // service and the download is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (downloaderThread != null && downloaderThread.isAlive()) {
            downloaderThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * 下載url到 外部儲存空間/path/檔名
     */
    private void download(String url, String path, boolean hideNotice) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        File file = new File(dir, name);
        Intent connecting = newIntent(DownloadServiceReceiver.ACTION_CONNECTING_STARTED);
        connecting.putExtra(DownloadServiceReceiver.EXTRA_TITLE, name);
        connecting.putExtra(DownloadServiceReceiver.EXTRA_MESSAGE, url);
        sendBroadcast(connecting);

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            // Any status other than 200 goes to the catch block as an IOException, giving an error
            // broadcast right after the connecting one.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the server sends no length; the percent formula then stays 0 and no progress
            // broadcast is sent.
            int totalSize = conn.getContentLength();
            dir.mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(file);

            Intent started = newIntent(DownloadServiceReceiver.ACTION_DOWNLOAD_STARTED);
            started.putExtra(DownloadServiceReceiver.EXTRA_TITLE, name);
            started.putExtra(DownloadServiceReceiver.EXTRA_MESSAGE, file.getAbsolutePath());
            started.putExtra(DownloadServiceReceiver.EXTRA_SIZE, 0);
            started.putExtra(DownloadServiceReceiver.EXTRA_TOTAL_SIZE, totalSize);
            sendBroadcast(started);
            if (!hideNotice) {
                showNotice("mbga_ForceUpgrade_downloading", android.R.drawable.stat_sys_download, null);
            }

            byte[] buffer = new byte[8192];
            int size = 0;
            int lastPercent = 0;
            int len;
            // Interruption is checked once per read of up to 8 KB, so a cancel waits for the
            // current read to return.
            while ((len = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    out.close();
                    file.delete();
                    MLog.i(TAG, "download canceled");
                    sendBroadcast(newIntent(DownloadServiceReceiver.ACTION_DOWNLOAD_CANCELED));
                    return;
                }
                out.write(buffer, 0, len);
                size += len;
                // The 100L makes the product a long; in int, size * 100 overflows past about 21
                // MB. Example: with totalSize 1,000,000 and full 8 KB reads, 8,192 bytes give 0
                // percent and nothing is sent, and the first progress broadcast comes at 16,384
                // bytes (1 percent).
                int percent = totalSize > 0 ? (int) (size * 100L / totalSize) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    Intent progress = newIntent(DownloadServiceReceiver.ACTION_UPDATE_PROGRESS);
                    progress.putExtra(DownloadServiceReceiver.EXTRA_SIZE, size);
                    progress.putExtra(DownloadServiceReceiver.EXTRA_TOTAL_SIZE, totalSize);
                    sendBroadcast(progress);
                }
            }
            out.close();
            MLog.i(TAG, "download complete:" + file.getAbsolutePath());
            Intent complete = newIntent(DownloadServiceReceiver.ACTION_DOWNLOAD_COMPLETE);
            complete.putExtra(DownloadServiceReceiver.EXTRA_FILE_PATH, file.getAbsolutePath());
            sendBroadcast(complete);
            if (!hideNotice) {
                // 點選通知後以SDKHelper相同的廣播安裝
                Intent install = newIntent(InstallReceiver.ACTION_INSTALL);
                install.putExtra("filePath", file.getAbsolutePath());
                // The PendingIntent uses NOTIFICATION_ID as its request code with
                // FLAG_UPDATE_CURRENT, so a later download's notification carries the newer file
                // path; Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
                showNotice("mbga_DownloadService_completed", android.R.drawable.stat_sys_download_done,
                        PendingIntent.getBroadcast(this, NOTIFICATION_ID, install,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        } catch (IOException e) {
            MLog.e(TAG, "download failed:" + url, e);
            // Deletes the partial file so a failed download does not leave a truncated file at
            // that path.
            file.delete();
            Intent error = newIntent(DownloadServiceReceiver.ACTION_ENCOUNTERED_ERROR);
            error.putExtra(DownloadServiceReceiver.EXTRA_MESSAGE, e.toString());
            sendBroadcast(error);
        } finally {
            // Close failures are swallowed so they cannot replace the outcome already broadcast.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 在狀態列顯示下載的通知，後一則取代前一則
     */
    private void showNotice(String textName, int icon, PendingIntent tap) {
        // Android 8.0 and later require a channel; it is created before each notice, and creating
        // one that already exists adds no duplicate. The app's label is the title, and a null tap
        // intent means touching the downloading notice does nothing.
        CharSequence title = getApplicationInfo().loadLabel(getPackageManager());
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(RalnevanResource.getInstance().getString(textName))
                .setAutoCancel(true)
                .setContentIntent(tap);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    private Intent newIntent(String action) {
        Intent intent = new Intent(action);
        // Setting the package limits each broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        return intent;
    }
}
