/*
 * Singleton that gathers one JSON object of named sections: each get method builds one section and
 * replaces any earlier one under its key, start and end measure foreground time into the session
 * section, and extractInfo, clearInfo and sendDataInfo read, reset and upload it. init must run
 * before the device, network and game sections, which read through the stored context.
 */
package com.ralnevan.android.cn.datacollect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ralnevan.android.Platform;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.utils.HttpConfig;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device, network, game and common info and timings into one JSON object held in memory;
 * LoginTask sends it after login and clears it once the server has answered.
 */
public class DataCollectCenter {
    private static final String TAG = "DataCollectCenter";
    private static final String DATA_COLLECT_PATH = "/sdk/datacollect";

    private static DataCollectCenter sInstance = null;

    /**
     * The application context, so the singleton does not keep an activity alive; destroy sets it
     * to null, after which init must run again before the context-based sections.
     */
    private Context mContext;
    private JSONObject mInfo = new JSONObject();

    /**
     * mResumeTime 0 means not running; mSessionStart is the first start's time and is kept across
     * pauses; mSessionDuration adds up each running span in milliseconds.
     */
    private long mSessionStart = 0;
    private long mResumeTime = 0;
    private long mSessionDuration = 0;

    public static synchronized DataCollectCenter getInstance() {
        if (sInstance == null) {
            sInstance = new DataCollectCenter();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void getDeviceInfo() {
        try {
            JSONObject device = new JSONObject();
            device.put("model", Build.MODEL);
            device.put("brand", Build.BRAND);
            device.put("os_version", Build.VERSION.RELEASE);
            device.put("sdk_int", Build.VERSION.SDK_INT);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            device.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            device.put("language", Locale.getDefault().toString());
            mInfo.put("device", device);
        } catch (JSONException e) {
            MLog.e(TAG, "getDeviceInfo error:", e);
        }
    }

    public void getNetWorkStatus() {
        try {
            JSONObject network = new JSONObject();
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                network.put("type", info.getTypeName());
            } else {
                network.put("type", "none");
            }
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            network.put("carrier", tm.getNetworkOperatorName());
            mInfo.put("network", network);
        } catch (JSONException e) {
            MLog.e(TAG, "getNetWorkStatus error:", e);
        }
    }

    public void getGameInfo() {
        try {
            JSONObject game = new JSONObject();
            String packageName = mContext.getPackageName();
            game.put("package", packageName);
            try {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
                game.put("version_name", pi.versionName);
                game.put("version_code", pi.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                MLog.e(TAG, "package not found: " + packageName, e);
            }
            // org.json drops a key whose value is null, so with no affcode in the manifest the
            // section has no affcode key.
            game.put("affcode", GlobalVAR.affcode);
            mInfo.put("game", game);
        } catch (JSONException e) {
            MLog.e(TAG, "getGameInfo error:", e);
        }
    }

    /**
     * The info known once the user has logged in.
     */
    public void getCommonInfo() {
        try {
            JSONObject common = new JSONObject();
            common.put("app_id", GlobalVAR.gameId);
            // A null gameId or userid leaves its key out in the same way; region is always
            // present, as the text null when no region is set.
            common.put("user_id", GlobalVAR.userid);
            common.put("region", String.valueOf(GlobalVAR.REGION));
            common.put("sdk_version", Platform.getInstance().getSdkVersion());
            common.put("device_id", Platform.getInstance().getDeviceId());
            common.put("time", System.currentTimeMillis());
            mInfo.put("common", common);
        } catch (JSONException e) {
            MLog.e(TAG, "getCommonInfo error:", e);
        }
    }

    /**
     * Records how long the login answer took since the game was last resumed.
     */
    public void getApiPerformance() {
        // Skipped while not running, since login_time needs the last resume time; example: resumed
        // at 5,000 ms and called at 5,800 ms records 800.
        if (mResumeTime == 0) {
            return;
        }
        try {
            JSONObject api = new JSONObject();
            api.put("login_time", System.currentTimeMillis() - mResumeTime);
            mInfo.put("api_performance", api);
        } catch (JSONException e) {
            MLog.e(TAG, "getApiPerformance error:", e);
        }
    }

    /**
     * Starts timing the session (the game is resumed).
     */
    public void start() {
        mResumeTime = System.currentTimeMillis();
        // Only the first start sets the session start, so resuming later keeps the original start.
        if (mSessionStart == 0) {
            mSessionStart = mResumeTime;
        }
    }

    /**
     * Stops timing the session (the game is paused) and records its total time so far.
     */
    public void end() {
        // A second end without a start in between does nothing, so no span is counted twice.
        if (mResumeTime == 0) {
            return;
        }
        // Example: start at 1,000, end at 4,000, start at 10,000, end at 12,000 gives start 1,000
        // and duration 5,000.
        mSessionDuration += System.currentTimeMillis() - mResumeTime;
        mResumeTime = 0;
        try {
            JSONObject session = new JSONObject();
            session.put("start", mSessionStart);
            session.put("duration", mSessionDuration);
            mInfo.put("session", session);
        } catch (JSONException e) {
            MLog.e(TAG, "end error:", e);
        }
    }

    public void destroy() {
        // Ending first records the running span before the context is dropped.
        end();
        mContext = null;
    }

    /**
     * @return the collected info as JSON text, or "" when nothing is collected
     */
    public String extractInfo() {
        // length counts keys, so an object with no sections gives the empty string instead of
        // "{}".
        if (mInfo.length() == 0) {
            return "";
        }
        return mInfo.toString();
    }

    public void clearInfo() {
        // Replaces the object, so every section goes, while the session timing fields keep their
        // values and the next end writes the running total again.
        mInfo = new JSONObject();
    }

    /**
     * POSTs data=<data> to the data collection address.
     */
    public void sendDataInfo(String data, HttpUtils.ResponseListener listener) {
        // API_SERVER comes from GlobalVAR.initServerVariable, which must have run before this
        // call.
        String url = GlobalVAR.API_SERVER + DATA_COLLECT_PATH;
        MLog.d(TAG, "send data info: " + url);
        HttpConfig config = new HttpConfig(url, HttpConfig.NetMethod.ASYNC,
                HttpConfig.HttpMethod.POST, HttpConfig.ResponseMethod.RP_STRING);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", data);
        // Sent as a form body with the single field data, and the answer goes to listener
        // asynchronously.
        config.setRequestParams(HttpConfig.ParamMethod.FORM, params, null);
        new HttpUtils().startAsync(config, listener);
    }
}
