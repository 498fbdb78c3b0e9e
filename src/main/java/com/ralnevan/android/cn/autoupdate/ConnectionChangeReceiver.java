/*
 * Broadcast receiver that, once registered for connectivity changes, calls a single listener each
 * time the active network turns out to be a connected Wi-Fi network.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnevan.android.utils.MLog;

/**
 * 網路切換時，連上Wifi則通知
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChangeReceiver";

    public interface IWifiConnected {
        void wifiConnected();
    }

    private IWifiConnected iWifiConnected;

    public static void registerNetWorkChangeReceiver(Activity activity, ConnectionChangeReceiver receiver) {
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setIWifiConnected(IWifiConnected listener) {
        iWifiConnected = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Mobile data, a dropped connection or no active network are ignored; no state is kept, so
        // every broadcast that finds connected Wi-Fi calls the listener again.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            MLog.d(TAG, "wifi connected");
            // The listener is called without a null check, so setIWifiConnected must run before
            // the receiver is registered.
            iWifiConnected.wifiConnected();
        }
    }
}
