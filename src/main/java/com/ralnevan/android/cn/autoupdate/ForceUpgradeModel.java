/*
 * State for the forced-update dialog: the download status and two flags are static and shared by
 * every instance, while each instance holds its own positive-button listener.
 */
package com.ralnevan.android.cn.autoupdate;

import com.ralnevan.android.cn.RalnevanResource;

/**
 * 強制更新dialog的狀態
 */
public class ForceUpgradeModel {

    public enum DownloadStatus {
        NOT_STARTED, DOWNLOADING, COMPLETED, ERROR
    }

    public interface OnClickListener {
        void onClick();
    }

    public static boolean isForced = false;
    public static boolean isRedirectGooglePlay = false;
    /**
     * Starts as NOT_STARTED and changes only through setStatus.
     */
    private static DownloadStatus status = DownloadStatus.NOT_STARTED;

    private OnClickListener positiveListener;

    public static DownloadStatus getStatus() {
        return status;
    }

    public static void setStatus(DownloadStatus downloadStatus) {
        status = downloadStatus;
    }

    /**
     * 當前狀態的訊息
     */
    public static String getMessage() {
        RalnevanResource R = RalnevanResource.getInstance();
        // NOT_STARTED falls to default and uses the mbga_SDKHelper_update string; each other
        // status has its own string, looked up by name through RalnevanResource, which must be
        // initialized first.
        switch (status) {
            case DOWNLOADING:
                return R.getString("mbga_ForceUpgrade_downloading");
            case COMPLETED:
                return R.getString("mbga_ForceUpgrade_completed");
            case ERROR:
                return R.getString("mbga_ForceUpgrade_error");
            default:
                return R.getString("mbga_SDKHelper_update");
        }
    }

    public OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public void setPositiveListener(OnClickListener listener) {
        positiveListener = listener;
    }
}
