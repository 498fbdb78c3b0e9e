package com.ralnevan.android.cn.nativelogin.entity;

/**
 * The game's consumer key and secret, and the credentials text the last login answered.
 */
public class CredentialsInfo {

	private String consumerKey;

	private String consumerSecret;

	private String credentialsJson;

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public void setCredentialsJson(String credentialsJson) {
		this.credentialsJson = credentialsJson;
	}

	public String getCredentialsJson() {
		return credentialsJson;
	}
}
