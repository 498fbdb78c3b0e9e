/*
 * Gathers device identifiers and network details for the promotion requests. The telephony, Wi-Fi
 * and IP lookups catch any exception and return an empty string, and emptyIfNull turns a null
 * platform value into "". getAndroidId and getUserAgentString have no try block.
 */
package com.ralnevan.mobagexpromotion.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Device lookups for the promotion requests; each returns "" when the value is unavailable.
 */
public class MXPUtils {
	// the platform code sent as deviceId
	public static final int DEVICE_ANDROID = 1;

	/**
	 * A null TelephonyManager and a thrown exception both end in the catch and give "".
	 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return emptyIfNull(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Uses the same catch-all as getIMSI, so a missing service or a refused call yields "".
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return emptyIfNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			// Looked up on the application context; a null manager or null connection info falls
			// into the catch.
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			return emptyIfNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * No try block here; only a null result is mapped to "".
	 */
	public static String getAndroidId(Context context) {
		return emptyIfNull(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface order. IPv6 addresses are skipped
	 * by the 4-byte length check, and no match or an exception gives "".
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// NetworkInterface.getNetworkInterfaces can return null when no interfaces are found,
			// hence the null check.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	public static int getDeviceId() {
		return DEVICE_ANDROID;
	}

	/**
	 * Creates a new WebView on every call just to read its default user agent. WebView work
	 * belongs on the UI thread.
	 */
	public static String getUserAgentString(Context context) {
		WebView webView = new WebView(context.getApplicationContext());
		return webView.getSettings().getUserAgentString();
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}
}
