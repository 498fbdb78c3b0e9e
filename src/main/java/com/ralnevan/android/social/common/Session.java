/*
 * Keeps one process-wide Session holding the consumer key and secret, set together by setConsumer,
 * and a separately set carrier string. getInstance creates it lazily under the class lock, and
 * each getter returns null until the matching setter has run.
 */
package com.ralnevan.android.social.common;

/**
 * The app's consumer key and secret and the device's carrier, for the social API.
 */
public class Session {
	private static Session sInstance = null;

	private String mConsumerKey;
	private String mConsumerSecret;
	private String mCarrier;

	public static synchronized Session getInstance() {
		if (sInstance == null) {
			sInstance = new Session();
		}
		return sInstance;
	}

	public void setConsumer(String consumerKey, String consumerSecret) {
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
	}

	public String getConsumerKey() {
		return mConsumerKey;
	}

	public String getConsumerSecret() {
		return mConsumerSecret;
	}

	public void setCarrier(String carrier) {
		mCarrier = carrier;
	}

	public String getCarrier() {
		return mCarrier;
	}
}
