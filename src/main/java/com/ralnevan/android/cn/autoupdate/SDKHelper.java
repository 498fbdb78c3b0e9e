/*
 * Drives an in-app update: it binds to DownloadService, decides from an UpdateInfo whether to
 * offer an update, and then either opens the store listing or downloads the package file and
 * broadcasts an install request. doUpdate records whether the user may cancel and binds the
 * service; once it is bound, handler message 1 runs doRealUpdate. doRealUpdate either reuses a
 * download already in progress or runs checkVersionTask, which validates the info, fetches the
 * expected file size and shows a cancellable confirm dialog or the forced ForceUpgradeDialog.
 * Download progress arrives through the iDownload callbacks, and a Wi-Fi callback starts a hidden
 * download after the user cancelled. The constructor registers two receivers, and destroy
 * unregisters them and unbinds.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.RalnevanCommonDialog;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.cn.nativelogin.entity.UpdateInfo;
import com.ralnevan.android.cn.nativelogin.model.NativeLoginCallback;
import com.ralnevan.android.utils.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SDKHelper {
    private static final String TAG = "SDKHelper";

    /**
     * Hidden folder under external storage, chosen by region; the constructor appends the package
     * name to SAVEPATH.
     */
    private final String SDK_SDCARD_PATH = (GlobalVAR.REGION == Ralnevan.Region.CN) ? ".ralnevan-cn" : ".ralnevan-tw" ;
    /**
     * Store URIs: the market scheme is tried first, and the web URL is the fallback when no app
     * can handle it.
     */
    private final String GOOGLE_PLAY_MARKET_SCHEMA = "market://details?id=";
    private final String GOOGLE_PLAY_WEB_SCHEMA = "http://play.google.com/store/apps/details?id=";

    private String SAVEPATH = SDK_SDCARD_PATH + "/";
    private NativeLoginCallback mCallback;
    private Activity mActivity;
    UpdateInfo updateInfo;
    private DownloadService mService;
    /**
     * Expected download length in bytes as reported by the server. It is static, so every helper
     * shares it, and isFileExist needs the file on disk to match it exactly. It stays 0 until a
     * size request finishes, and a failed request also gives 0.
     */
    public static int newFileSize;
    /**
     * True from onServiceConnected until unbindUpdateService or a disconnect; doUpdate uses it to
     * skip binding again.
     */
    boolean mBound = false;
    /**
     * Set by doUpdate and cleared after one doRealUpdate, so a later handler message with no
     * pending request does nothing.
     */
    boolean doUpdate = false;
    Handler mHandler;
    /**
     * Boxed and set only by doUpdate, and onPostExecute unboxes it, so doUpdate must run before
     * checkVersionTask.
     */
    private Boolean isCanCancel;
    AlertDialog alertdialog;
    //通知開始與完成註冊服務
    DownloadServiceReceiver mDownloadServiceReceiver = new DownloadServiceReceiver();
    //網路切換廣播註冊
    ConnectionChangeReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
    //是否己註冊訊息
    private boolean mStartedFlag;

    //點取消後切換Wifi時
    boolean cancelClick = false;


    /**
     * constructor
     *
     * @param callback
     * @param mActivity
     * @param affcode
     * @param info
     */
    public SDKHelper(NativeLoginCallback callback, Activity mActivity, String affcode, UpdateInfo info) {
        this.mActivity = mActivity;
        mCallback = callback;
        updateInfo = info;
        // SAVEPATH is built per instance; for example, .ralnevan-cn/ plus com.example.game gives
        // .ralnevan-cn/com.example.game/.
        SAVEPATH += mActivity.getPackageName() + "/";
        MLog.i(TAG, "save path without version :" + SAVEPATH);
        //開始訊息服務
        mDownloadServiceReceiver.setIDownload(mActivity, iDownload);

        //網路切換更新服務
        ConnectionChangeReceiver.registerNetWorkChangeReceiver(mActivity, mConnectionChangeReceiver);
        // The receiver is registered first through the static helper, then given the Wi-Fi
        // callback.
        mConnectionChangeReceiver.setIWifiConnected(iWifiConnected);
        // The handler is created in the constructor, so the constructing thread must have a
        // Looper; message 1 is posted once the service is bound.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The update runs only when doUpdate asked for it, and the flag is cleared after
                // one run.
                if (msg.what == 1 && doUpdate) {
                    MLog.d(TAG, "do update");
                    doRealUpdate();
                    doUpdate = false;
                }
                super.handleMessage(msg);
            }
        };
        // Marks both receivers as registered so that destroy unregisters them only once.
        mStartedFlag = true;
    }

    /**
     * A second call skips unregistering because mStartedFlag is false by then; unregistering a
     * receiver that is not registered would throw IllegalArgumentException.
     */
    public void destroy() {
        unbindUpdateService();
        if (alertdialog != null && alertdialog.isShowing()) {
            alertdialog.dismiss();
        }
        if (mStartedFlag) {
            mActivity.unregisterReceiver(mDownloadServiceReceiver);
            mActivity.unregisterReceiver(mConnectionChangeReceiver);
        }
        mStartedFlag = false;
    }

    private void doRealUpdate() {
        // A live downloader thread means an earlier download is still running, so the forced
        // dialog is shown again in its progress state instead of checking the version again.
        if (mService.downloaderThread != null
                && mService.downloaderThread.isAlive() == true) {
            //alreadly downloading
            MLog.i(TAG, "alreadly download do nothing");

            ForceUpgradeDialog updateDialog = ForceUpgradeDialog.getInstance();
            // Any nonzero force flag counts as forced.
            ForceUpgradeModel.isForced = updateInfo.getForce_flag() != 0;
            ForceUpgradeModel.setStatus(ForceUpgradeModel.DownloadStatus.DOWNLOADING);
            if (!updateDialog.isShowing()) {
                updateDialog.show();
                // The panels are switched only after show, because the views are looked up in
                // onCreate, which runs on the first show.
                updateDialog.fuDialog.setVisibility(View.GONE);
                updateDialog.fuPbContainer.setVisibility(View.VISIBLE);
                updateDialog.fuPbHint.setText(ForceUpgradeModel.getMessage());
                // A listener is missing when the model is new, for example after getInstance
                // rebuilt it for another activity; only then is the size fetched again and a
                // listener attached.
                if (updateDialog.getModel().getPositiveListener() == null) {
                    if (updateInfo != null && updateInfo.getUpdate() == 1) {
                        // 備下當時的file Size, off the main thread
                        new Thread() {
                            public void run() {
                                // Runs on a background thread because Android forbids network
                                // access on the main thread; the result lands in the shared static
                                // field.
                                newFileSize = getFileSize(updateInfo);
                            }
                        }.start();
                    }
                    updateDialog.getModel().setPositiveListener(positiveListener(updateInfo));
                }
            }
        } else {
            // No download is running, so the info is validated and the matching dialog is shown
            // asynchronously.
            checkVersionTask task = new checkVersionTask();
            task.execute();
        }
        // The service is unbound after each update pass, so the next doUpdate has to bind again.
        unbindUpdateService();
    }

    public void unbindUpdateService() {
        // Guarded by mBound, because unbinding a connection that is not bound throws.
        if (mActivity != null && mConnection != null && mBound == true) {
            mActivity.unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * 設置強制更新的dialog
     */
    private void popupForceUpgradeDialog() {
        MLog.d(TAG, "update cannot cancle");
        ForceUpgradeDialog updateDialog = ForceUpgradeDialog.getInstance();
        // The back key cannot close it, and the forced dialog also consumes the back key itself.
        updateDialog.setCancelable(false);  // Android Back key
        // The listener uses checkedInfo, so this must run after onPostExecute has stored it.
        updateDialog.getModel().setPositiveListener(positiveListener(checkedInfo));
        // Shows the dialog only when there is a current activity that is not finishing.
        if (ActivityStorage.getInstance().getCurrent() != null && !ActivityStorage.getInstance().getCurrent().isFinishing()) {
            updateDialog.show();
            // The message is set after show because fuDialogMsg is assigned in onCreate on the
            // first show.
            updateDialog.fuDialogMsg.setText(checkedInfo.getRelease_note());
        }
    }

    /**
     * 設置確認的動作
     *
     * @param info 更新資訊
     * @return 確認按鈕的listener
     */
    private ForceUpgradeModel.OnClickListener positiveListener(final UpdateInfo info) {
        //動作
        ForceUpgradeModel.OnClickListener listener = new ForceUpgradeModel.OnClickListener() {
            public void onClick() {
                // A market flag of 2 takes the store route: the redirect flag is set first so the
                // dialog leaves its panels alone, then the market URI is opened, or the web page
                // when no app handles it.
                if (info.getMarket_flag() == 2) {
                    ForceUpgradeModel.isRedirectGooglePlay = true;
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(GOOGLE_PLAY_MARKET_SCHEMA + mActivity.getPackageName())));
                    } catch (ActivityNotFoundException exception) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(GOOGLE_PLAY_WEB_SCHEMA + mActivity.getPackageName())));
                    }
                } else {
                    // A file that is already there counts only if it exists, its length equals
                    // newFileSize and its MD5 matches; in that case an install broadcast carries
                    // its path instead of a new download.
                    if (isFileExist(info, newFileSize) == true) {
                        ForceUpgradeModel.setStatus(ForceUpgradeModel.DownloadStatus.COMPLETED);
                        // version + sdkurl
                        String filePath = Environment.getExternalStorageDirectory()
                                + "/"
                                + SAVEPATH
                                + info.getVersion()
                                + info.getDl_url().substring(
                                info.getDl_url().lastIndexOf("/"),
                                info.getDl_url().length());
                        // The receiver of this action does the install. Example: for version 2.1
                        // and a URL ending in /files/game.apk, filePath is the external storage
                        // root plus /.ralnevan-cn/com.example.game/2.1/game.apk.
                        Intent installIntent = new Intent("com.denachina.nativesdk.install.sdk");
                        installIntent.putExtra("filePath", filePath);
                        mActivity.sendBroadcast(installIntent);
                        MLog.i(TAG, "file exist do install");
                    } else {

                        //防呆
                        if (ForceUpgradeModel.getStatus() != ForceUpgradeModel.DownloadStatus.DOWNLOADING) {
                            // The status check keeps repeated taps during a download from starting
                            // a second one. The target directory is SAVEPATH plus the version, and
                            // isHide false asks for visible notices.
                            doDownload(info.getDl_url(),
                                    SAVEPATH + info.getVersion(), false);
                            ForceUpgradeModel.setStatus(ForceUpgradeModel.DownloadStatus.DOWNLOADING);

                        }
                    }
                }
            }
        };
        return listener;
    }

    /**
     * 檢查檔案是否存在及MD5是否一致
     *
     * @param info 更新資訊
     * @return 檔案存在且MD5一致時回傳true
     */
    private boolean checkFileExist(UpdateInfo info) {
        // Takes everything from the last slash, so the name keeps its leading slash, for example
        // /game.apk.
        String apkName = info.getDl_url().substring(
                info.getDl_url().lastIndexOf("/"),
                info.getDl_url().length());
        MLog.d(TAG, "apk name:" + apkName);
        // version + sdkurl
        String apkPath = Environment.getExternalStorageDirectory()
                + "/"
                + SAVEPATH
                + info.getVersion()
                + apkName;
        MLog.i(TAG, "check path with version :" + apkPath);
        File apkFile = new File(apkPath);
        // Unlike isFileExist, this makes no size check: only that the path exists, that it is a
        // regular file and that its checksum equals the info's MD5 string.
        return apkFile.exists() && apkFile.isFile()
                && info.getMd5().equals(MD5.fileCheckSum(apkPath));
    }

    /**
     * Asks the server for the Content-Length of the download URL with a 30-second connect timeout.
     * It returns -1 when the server sends no length and 0 on any exception, such as a malformed
     * URL or a timeout.
     */
    public int getFileSize(UpdateInfo info) {
        URL url;
        try {
            url = new URL(info.getDl_url());
            HttpURLConnection conn;
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");

            // getContentLength makes the connection and reads the response headers itself.
            int fileLength = conn.getContentLength();
            conn.disconnect();
            return fileLength;
        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * The parameter hides the static field, and callers pass the static value. Example: if the
     * server reported 5,000,000 bytes but an interrupted download left 4,200,000 on disk, the
     * length check fails and the caller downloads again.
     */
    public boolean isFileExist(UpdateInfo info, int newFileSize) {
        String apkName = info.getDl_url().substring(
                info.getDl_url().lastIndexOf("/"),
                info.getDl_url().length());
        MLog.d(TAG, "apk name:" + apkName);
        // version + sdkurl
        String apkPath = Environment.getExternalStorageDirectory()
                + "/"
                + SAVEPATH
                + info.getVersion()
                + apkName;
        MLog.i(TAG, "check path with version :" + apkPath);
        File apkFile = new File(apkPath);

        // The cheap existence, type and length checks run before the whole file is hashed, and a
        // null MD5 gives false rather than a comparison.
        return apkFile.exists() && apkFile.isFile() && newFileSize == apkFile.length()
                && info.getMd5() != null && info.getMd5().equals(MD5.fileCheckSum(apkPath));
    }

    /**
     * 檢查更新資訊並顯示更新的dialog
     */
    class checkVersionTask extends AsyncTask<String, Void, UpdateInfo> {
        @Override
        protected UpdateInfo doInBackground(String... params) {
            // Works on the helper's own updateInfo and may fill in its release note; a null result
            // means there is nothing to offer.
            UpdateInfo info = updateInfo;
            if (info != null) {
                MLog.d(TAG, "info.update:" + info.getUpdate());
            }

            // With update flag 0 the info is returned unchanged, and onPostExecute then ignores it
            // because it acts only on flag 1.
            if (info != null && info.getUpdate() == 0) {

            } else if (info != null && info.getMarket_flag() == 2) {
                // The store route needs no URL or version, only a release note, which falls back
                // to the default update text.
                if (info.getRelease_note() == null || info.getRelease_note().equals("")) {
                    info.setRelease_note(RalnevanResource.getInstance()
                            .getString("mbga_SDKHelper_update"));
                }
            } else if (info == null || info.getDl_url() == null || info.getVersion() == null || info.getDl_url().equals(
                    "") || info.getVersion().equals("")) {
                // A missing or empty URL or version makes the result null, so no dialog is shown.
                info = null;
            } else {
                if (info.getRelease_note() == null || info.getRelease_note().equals("")) {
                    info.setRelease_note(RalnevanResource.getInstance()
                            .getString("mbga_SDKHelper_update"));
                }
                //記錄當前檔案大小
                if (info != null && info.getUpdate() == 1) {
                    // The size is fetched here, off the main thread, so isFileExist can compare
                    // against it later; if the request fails, the field is 0 or -1 and a non-empty
                    // cached file cannot match.
                    newFileSize = getFileSize(info);
                }
            }
            return info;
        }

        @Override
        protected void onPostExecute(UpdateInfo info) {
            // Runs on the main thread and stores the result for popupForceUpgradeDialog and the
            // button listeners.
            checkedInfo = info;
            if (checkedInfo != null && checkedInfo.getUpdate() == 1) {
                ForceUpgradeModel.isForced = checkedInfo.getForce_flag() != 0;
                // Skipped while the activity is finishing, since a dialog cannot be attached to
                // it.
                if (!mActivity.isFinishing()) {
                    DialogInterface.OnClickListener positiveButtonOnClickListener;
                    DialogInterface.OnClickListener negativeButtonOnClickListener;

                    // When cancelling is allowed, a confirm dialog with yes and cancel buttons is
                    // used; otherwise the forced full-screen dialog.
                    if (isCanCancel) {
                        MLog.d(TAG, "update can cancle ");
                        positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Same routing as positiveListener, but with no redirect flag or
                                // status change, because ForceUpgradeDialog is not involved here.
                                if (checkedInfo.getMarket_flag() == 2) {
                                    try {
                                        mActivity.startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(GOOGLE_PLAY_MARKET_SCHEMA
                                                        + mActivity
                                                        .getPackageName())));
                                    } catch (ActivityNotFoundException exception) {
                                        mActivity
                                                .startActivity(new Intent(
                                                        Intent
                                                                .ACTION_VIEW,
                                                        Uri
                                                                .parse(GOOGLE_PLAY_WEB_SCHEMA
                                                                        + mActivity
                                                                        .getPackageName())));
                                    }
                                } else {
                                    if (isFileExist(checkedInfo, newFileSize) == true) {
                                        // version + sdkurl
                                        String filePath = Environment
                                                .getExternalStorageDirectory()
                                                + "/"
                                                + SAVEPATH
                                                + checkedInfo.getVersion()
                                                + checkedInfo
                                                .getDl_url()
                                                .substring(
                                                        checkedInfo.getDl_url()
                                                                .lastIndexOf(
                                                                        "/"),
                                                        checkedInfo
                                                                .getDl_url()
                                                                .length());
                                        Intent installIntent = new Intent(
                                                "com.denachina.nativesdk.install.sdk");
                                        installIntent.putExtra("filePath",
                                                filePath);
                                        mActivity
                                                .sendBroadcast(installIntent);
                                        MLog.i(TAG, "file exist do install");
                                    } else {
                                        // Visible download into the versioned folder when no valid
                                        // file is on disk.
                                        doDownload(checkedInfo.getDl_url(), SAVEPATH
                                                + checkedInfo.getVersion(), false);
                                    }
                                    // The callback is told the dialog finished after an install or
                                    // a download, but not after a store redirect.
                                    mCallback.onDialogCancelBtnClick();
                                }
                            }
                        };
                        negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Remembers the cancel so that a later Wi-Fi connection starts a
                                // hidden download.
                                cancelClick = true;
                                mCallback.onDialogCancelBtnClick();
                            }
                        };
                        // The title, the button labels and, through checkedInfo, the release note
                        // are the dialog's text; the title and labels come from RalnevanResource.
                        RalnevanCommonDialog
                                .showConfirmDialog(mActivity, RalnevanResource
                                        .getInstance().getString(
                                                "mbga_SDKHelper_title"),
                                        checkedInfo.getRelease_note(),
                                        RalnevanResource
                                                .getInstance()
                                                .getString(
                                                        "mbga_CNPlatform_Dialog_yes"),
                                        positiveButtonOnClickListener,
                                        RalnevanResource
                                                .getInstance()
                                                .getString(
                                                        "mbga_CNPlatform_Dialog_cancel"),
                                        negativeButtonOnClickListener, false);
                    } else {
                        // An update that cannot be cancelled goes to the full-screen dialog.
                        popupForceUpgradeDialog();
                    }
                }
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast needs DownloadService to run in this process and return its LocalBinder.
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // Posting message 1 runs doRealUpdate through the handler, which acts only while
            // doUpdate is still set.
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mService keeps its old reference; only the bound flag is cleared.
            mBound = false;
        }
    };

    public void doUpdate(Boolean isCanCancel) {
        doUpdate = true;
        this.isCanCancel = isCanCancel;
        // If the service is already bound, the update is triggered now; otherwise it waits for
        // onServiceConnected to post the message.
        if (mBound == true) {
            mHandler.sendEmptyMessage(1);
        } else {
            Intent intent = new Intent(mActivity, DownloadService.class);
            // BIND_AUTO_CREATE creates the service if needed; the return value is only logged.
            boolean connected = mActivity.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE);
            MLog.d(TAG, "connected:" + connected);
        }
    }

    /**
     * 執行下載更新檔
     *
     * @param sdkurl
     * @param sdkpath
     * @param isHide
     */
    private void doDownload(String sdkurl, String sdkpath, boolean isHide) {
        //啟動下載服務(下載開始與下載完成通知開啟動列等功能)
        MLog.i(TAG, "save path with version before download:" + sdkpath);
        // Does nothing when offline or when the URL is empty.
        if (NetworkUtils.isOnline(mActivity)) {
            if (sdkurl.equals("")) {
                MLog.e(TAG, "sdkurl is null");
            } else {
                Intent intent = new Intent(mActivity, DownloadService.class);
                // DownloadService reads these extras: whether to hide notices, the source URL, the
                // target directory and the activity name.
                intent.putExtra("key_hide_notice", isHide);
                intent.putExtra("KeyDownloadURL", sdkurl);
                intent.putExtra("KeyDownloadPATH", sdkpath);
                // Package name plus the activity's class name relative to the package, for example
                // com.example.game.MainActivity.
                String activityName = mActivity.getPackageName() + "."
                        + mActivity.getLocalClassName();
                MLog.d(TAG, "ActivityName:" + activityName);
                MLog.d(TAG, "PackageName:" + mActivity.getPackageName());
                intent.putExtra("ActivityName", activityName);
                mActivity.startService(intent);
            }
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks, keeps the whole content in memory and closes
     * both streams.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inputStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Info that passed checkVersionTask; set in onPostExecute, read by the dialogs and listeners,
     * and null when the check rejected the info.
     */
    private UpdateInfo checkedInfo = null;

    /**
     * Except for the empty onConnectingStarted and the log line on completion, each callback
     * changes the dialog or the status only when the update is forced.
     */
    DownloadServiceReceiver.IDownload iDownload = new DownloadServiceReceiver.IDownload() {

        @Override
        public void onConnectingStarted(String title, String message) {

        }

        @Override
        public void onUpdateProgressBar(int size, int totalSize) {
            if (ForceUpgradeModel.isForced) {
                ForceUpgradeDialog updateDialog = ForceUpgradeDialog.getInstance();
                // getInstance returns the same dialog while the activity is unchanged, so progress
                // reaches the one already on screen.
                updateDialog.pb.setProgress(size);
                updateDialog.pb.setMax(totalSize);
            }
        }


        @Override
        public void onEncounteredError(String message) {
            if (ForceUpgradeModel.isForced) {
                // The status is set first so getMessage reads ERROR, then the progress panel is
                // swapped for the message panel.
                ForceUpgradeModel.setStatus(ForceUpgradeModel.DownloadStatus.ERROR);
                ForceUpgradeDialog updateDialog = ForceUpgradeDialog.getInstance();
                updateDialog.fuDialog.setVisibility(View.VISIBLE);
                updateDialog.fuPbContainer.setVisibility(View.GONE);
                updateDialog.fuDialogMsg.setText(ForceUpgradeModel.getMessage());
            }
        }

        @Override
        public void onDownloadStarted(String title, String message, int size, int totalSize) {
            if (ForceUpgradeModel.isForced) {
                ForceUpgradeDialog updateDialog = ForceUpgradeDialog.getInstance();
                updateDialog.fuPbContainer.setVisibility(View.VISIBLE);

                // The maximum is set before the progress, so the starting size is measured against
                // the new total.
                updateDialog.pb.setMax(totalSize);
                updateDialog.pb.setProgress(size);

                ForceUpgradeModel.setStatus(ForceUpgradeModel.DownloadStatus.DOWNLOADING);

                updateDialog.fuDialogMsg.setText(ForceUpgradeModel.getMessage());
            }
        }

        @Override
        public void onDownloadComplete(String apkAbsPath) {
            MLog.i(TAG, "receive file path:" + apkAbsPath);
            if (ForceUpgradeModel.isForced) {
                ForceUpgradeDialog updateDialog = ForceUpgradeDialog.getInstance();
                // Completion status and message are handled in OnCompleteDownloading.
                updateDialog.OnCompleteDownloading();
            }
        }

        @Override
        public void onDownloadCanceled() {
            if (ForceUpgradeModel.isForced) {
                // Returning to NOT_STARTED lets the positive button's status check start a new
                // download.
                ForceUpgradeModel.setStatus(ForceUpgradeModel.DownloadStatus.NOT_STARTED);
            }
        }
    };

    ConnectionChangeReceiver.IWifiConnected iWifiConnected = new ConnectionChangeReceiver.IWifiConnected() {

        @Override
        public void wifiConnected() {
            // Acts only after the user pressed cancel and an update with flag 1 is still pending.
            if (cancelClick == true && updateInfo != null && updateInfo.getUpdate() == 1) {
                //檢查檔案
                if (checkFileExist(updateInfo)) {
                    MLog.d(TAG, "wifi conntected file exist do nothing");
                } else {
                    MLog.d(TAG, "wifi connected :do hide download");
                    // Hidden download (isHide true) into the versioned folder, run only when no
                    // valid file is on disk.
                    doDownload(updateInfo.getDl_url(), SAVEPATH + updateInfo.getVersion(), true);
                    if (ForceUpgradeModel.isForced) {
                        ForceUpgradeModel.setStatus(ForceUpgradeModel.DownloadStatus.DOWNLOADING);
                    }
                }
                // Clearing updateInfo means this block runs at most once per helper, because the
                // check above needs it non-null; cancelClick stays true.
                updateInfo = null;
                cancelClick = true;
            }

        }
    };


}
