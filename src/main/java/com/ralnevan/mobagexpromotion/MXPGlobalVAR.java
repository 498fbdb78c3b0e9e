/*
 * Holds the SDK's process-wide settings and device identity in static fields, and builds the
 * request URLs from them. init must run first. It reads the manifest meta-data through
 * parseMXPInfo, which picks the environment, host_url and consumerSecret. It then fills in the
 * device identifiers and the user agent. Finally it checks that userId, consumerSecret, affcode
 * and gameId are all set. getPromotionUrl and getStatisticsUrl only read these fields, so anything
 * assigned before or after init ends up in their query strings.
 */
package com.ralnevan.mobagexpromotion;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralnevan.mobagexpromotion.exception.MXPInitFailedException;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.mobagexpromotion.utils.MXPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MXPGlobalVAR {
	private static final String TAG = "RalnevanXPromotion";

	/**
	 * Environments chosen by the "env" meta-data key; parseMXPInfo maps each one to a host URL and
	 * a secret.
	 */
	enum ENV {
		CNDEVELOP, CNPRODUCTION, CNSADBOX,

		TCDEVELOP, TCPRODUCTION, TCSADBOX
	}

	/**
	 * Applies until parseMXPInfo runs; an empty, missing or unknown env name also resolves to
	 * CNPRODUCTION.
	 */
	public static ENV ENVIRONMENT = ENV.CNPRODUCTION;
	public static String mVersion = "";
	public static String mChannelId = "";
	public static String mSdkVersion = "";
	/**
	 * Set true at the end of parseMXPInfo, before init's later steps run, so it can be true even
	 * when init then throws.
	 */
	public static boolean isVARReady = false;

	/**
	 * These stay null until init. Each is fetched only while still null, so a value assigned
	 * beforehand survives init and later init calls.
	 */
	public static String imsi = null;
	public static String imei = null;
	public static String mac = null;
	public static String androidId = null;
	/**
	 * Unlike the string identifiers, deviceId is fetched again on every init call.
	 */
	public static int deviceId = 0;

	public static String gameId = null;
	public static String mAffcode = null;

	/**
	 * Replaced by parseMXPInfo according to env; the starting value matches the CNPRODUCTION
	 * choice.
	 */
	public static String host_url = "http://x.promo-cn.example/promotion/";

	public static String userAgent = null;
	/**
	 * Used when MXPUtils.getUserAgentString returns null.
	 */
	public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.3.3; en-in; Build/GRI40) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

	public static String userId = null;
	/**
	 * Chosen from the production or sandbox secret by env; init fails if the chosen secret is
	 * null.
	 */
	public static String consumerSecret = null;

	public static String productionConsumerSecret = null;
	public static String sandboxConsumerSecret = null;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenOrientation = 0;

	public static String remoteAddr = null;

	/**
	 * Order matters: meta-data is parsed first so that its affcode, gameId and secret count toward
	 * the final null check. A missing package entry, or an exception from the user-agent lookup,
	 * ends init with MXPInitFailedException, and the remaining steps do not run.
	 */
	public static void init(Context context) throws MXPInitFailedException {
		try {
			parseMXPInfo(context);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			throw new MXPInitFailedException(
					"No meta-data setting in AndroidManifest");
		}

		if (imsi == null) {
			imsi = MXPUtils.getIMSI(context);
		}
		if (imei == null) {
			imei = MXPUtils.getIMEI(context);
		}
		if (mac == null) {
			mac = MXPUtils.getMac(context);
		}
		if (androidId == null) {
			androidId = MXPUtils.getAndroidId(context);
		}
		if (remoteAddr == null) {
			remoteAddr = MXPUtils.getLocalIpAddress();
		}
		deviceId = MXPUtils.getDeviceId();

		try {
			userAgent = MXPUtils.getUserAgentString(context);
		} catch (Exception e) {
			e.printStackTrace();
			userAgent = null;
			throw new MXPInitFailedException();
		}

		userAgent = userAgent == null ? DEFAULT_USER_AGENT : userAgent;

		// This runs last, so values supplied either by setters before init or by meta-data satisfy
		// it.
		if (userId == null || consumerSecret == null || mAffcode == null
				|| gameId == null) {
			MLog.e(TAG,
					"userId == null || consumerSecret == null || mAffcode == null || gameId == null, please check!!");
			throw new MXPInitFailedException();
		}
	}

	/**
	 * Reads the app's own manifest meta-data. affcode, gameId and both secrets are kept if they
	 * are already set. mVersion, env, host_url and consumerSecret are overwritten on every call.
	 */
	private static void parseMXPInfo(Context context)
			throws PackageManager.NameNotFoundException, MXPInitFailedException {
		ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
		if (appInfo.metaData == null) {
			throw new MXPInitFailedException("No meta-data setting in AndroidManifest");
		}
		if (mAffcode == null) {
			// Meta-data can hold the value as an int or a string. Bundle.getInt returns 0 when the
			// key is absent or not an int, so "0" triggers the string lookup. Example: affcode=345
			// gives "345", while affcode="A12" gives "0" and then "A12".
			mAffcode = appInfo.metaData.getInt("affcode", 0) + "";
			// fall back to a string-typed meta-data value
			if (mAffcode == null || mAffcode.equals("") || mAffcode.equals("0"))
				mAffcode = appInfo.metaData.getString("affcode");
		}
		MLog.d(TAG, "aff:" + mAffcode);

		mVersion = appInfo.metaData.getString("mxpVersion");
		MLog.i(TAG, "version:" + mVersion);
		// fall back to the float-typed version entry
		if (mVersion == null || mVersion.equals("")) {
			// A float entry such as 1.2f becomes "1.2"; if the key is absent the result is "0.0".
			mVersion = appInfo.metaData.getFloat("mxp_version", 0.0f) + "";
			MLog.i(TAG, "version:" + mVersion);
		}

		if (gameId == null) {
			// Same int-then-string lookup as affcode.
			gameId = appInfo.metaData.getInt("gameId", 0) + "";
			// fall back to a string-typed meta-data value
			if (gameId == null || gameId.equals("") || gameId.equals("0"))
				gameId = appInfo.metaData.getString("gameId");
		}
		MLog.d(TAG, "gameId:" + gameId);

		if (productionConsumerSecret == null) {
			productionConsumerSecret = appInfo.metaData
					.getString("productionConsumerSecret");
		}
		if (sandboxConsumerSecret == null) {
			sandboxConsumerSecret = appInfo.metaData
					.getString("sandboxConsumerSecret");
		}

		MLog.i(TAG, "productionConsumerSecret set: " + (productionConsumerSecret != null));
		MLog.i(TAG, "sandboxConsumerSecret set: " + (sandboxConsumerSecret != null));

		String env = appInfo.metaData.getString("env");
		MLog.i(TAG, "env:" + env);
		if (env == null || env.equals(""))
			env = "CNPRODUCTION";
		// Each branch sets ENVIRONMENT, host_url and consumerSecret together. DEVELOP and SADBOX
		// names take the sandbox secret; PRODUCTION names and unknown names take the production
		// secret.
		if (env.equals("CNDEVELOP")) {
			MLog.i(TAG, "CNDEVELOP");
			ENVIRONMENT = ENV.CNDEVELOP;
			host_url = "http://x.promo-dev.example/promotion/";
			consumerSecret = sandboxConsumerSecret;
		} else if (env.equals("CNPRODUCTION")) {
			MLog.i(TAG, "CNPRODUCTION");
			ENVIRONMENT = ENV.CNPRODUCTION;
			host_url = "http://x.promo-cn.example/promotion/";
			consumerSecret = productionConsumerSecret;
		} else if (env.equals("CNSADBOX")) {
			MLog.i(TAG, "CNSADBOX");
			ENVIRONMENT = ENV.CNSADBOX;
			host_url = "http://x.promo-cn.example/promotion/";
			consumerSecret = sandboxConsumerSecret;
		} else if (env.equals("TCDEVELOP")) {
			MLog.i(TAG, "TCDEVELOP");
			ENVIRONMENT = ENV.TCDEVELOP;
			host_url = "http://x.promo-dev.example/promotion/";
			consumerSecret = sandboxConsumerSecret;
		} else if (env.equals("TCPRODUCTION")) {
			MLog.i(TAG, "TCPRODUCTION");
			ENVIRONMENT = ENV.TCPRODUCTION;
			host_url = "http://x.promo-tw.example/promotion/";
			consumerSecret = productionConsumerSecret;
		} else if (env.equals("TCSADBOX")) {
			MLog.i(TAG, "TCSADBOX");
			ENVIRONMENT = ENV.TCSADBOX;
			host_url = "http://x.promo-tw.example/promotion/";
			consumerSecret = sandboxConsumerSecret;
		} else {
			MLog.i(TAG, "other-CNPRODUCTION");
			ENVIRONMENT = ENV.CNPRODUCTION;
			host_url = "http://x.promo-cn.example/promotion/";
			consumerSecret = productionConsumerSecret;
		}
		isVARReady = true;
	}

	/**
	 * Builds the getpromotion request URL on host_url. Only userAgent and remoteAddr are trimmed
	 * and URL-encoded, so both must be non-null here. The other fields are appended as they are,
	 * and a null field shows up as the text "null".
	 */
	public static String getPromotionUrl() {
		String userAgent_encode = userAgent;
		String remoteAddr_encode = remoteAddr;

		try {
			userAgent_encode = URLEncoder.encode(userAgent_encode.trim(),
					"UTF-8");
			remoteAddr_encode = URLEncoder.encode(remoteAddr_encode.trim(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String promotionUrl = host_url + "getpromotion?";

		promotionUrl += "deviceId=" + deviceId;
		promotionUrl += "&userAgent=" + userAgent_encode;
		promotionUrl += "&screenWidth=" + screenWidth;
		promotionUrl += "&screenHeight=" + screenHeight;
		promotionUrl += "&screenOrientation=" + screenOrientation;
		promotionUrl += "&affcode=" + mAffcode;
		promotionUrl += "&imsi=" + imsi;
		promotionUrl += "&imei=" + imei;
		promotionUrl += "&mac=" + mac;
		promotionUrl += "&androidId=" + androidId;
		promotionUrl += "&userId=" + userId;
		promotionUrl += "&remoteAddr=" + remoteAddr_encode;
		promotionUrl += "&gameId=" + gameId;
		return promotionUrl;
	}

	/**
	 * Builds a statistics URL for one event. name, promotionId and creativeId are URL-encoded and
	 * must be non-null. url is optional: it is encoded only when given, and its parameter is left
	 * out when null. service is always 0.
	 */
	public static String getStatisticsUrl(int action, long timeStamp,
			String url, String promotionId, String creativeId, String name) {
		String userAgent_encode = userAgent;
		String remoteAddr_encode = remoteAddr;

		try {
			userAgent_encode = URLEncoder.encode(userAgent_encode.trim(),
					"UTF-8");
			remoteAddr_encode = URLEncoder.encode(remoteAddr_encode.trim(),
					"UTF-8");
			if (url != null) {
				url = URLEncoder.encode(url, "UTF-8");
			}
			name = URLEncoder.encode(name, "UTF-8");
			promotionId = URLEncoder.encode(promotionId, "UTF-8");
			creativeId = URLEncoder.encode(creativeId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		StringBuilder builder = new StringBuilder();
		builder.append(host_url).append("statistics?")
				.append("name=").append(name);
		builder.append("&action=").append(action);
		builder.append("&deviceId=").append(deviceId);
		builder.append("&userAgent=").append(userAgent_encode);
		builder.append("&affcode=").append(mAffcode);
		builder.append("&imsi=").append(imsi);
		builder.append("&imei=").append(imei);
		builder.append("&mac=").append(mac);
		builder.append("&androidId=").append(androidId);
		builder.append("&userId=").append(userId);
		builder.append("&remoteAddr=").append(remoteAddr_encode);
		builder.append("&gameId=").append(gameId);
		builder.append("&service=").append(0);
		builder.append("&promotionId=").append(promotionId);
		builder.append("&creativeId=").append(creativeId);
		builder.append("&timeStamp=").append(timeStamp);
		// The url parameter goes last and only when a url was passed.
		if (url!=null) {
			builder.append("&url=").append(url);
		}
		return builder.toString();
	}
}
