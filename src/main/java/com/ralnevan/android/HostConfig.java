package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

import org.json.JSONObject;

/**
 * The hosts of one region per server mode (CNHostConfig, TWHostConfig). JP installs none.
 */
public abstract class HostConfig {
	private static HostConfig sInstance = null;

	protected String webUrl;
	protected String sslWebUrl;
	protected String apiServer;
	protected String apiSslServer;
	protected String socialApiUrl;
	protected String cookieDomain;

	public static HostConfig getInstance() throws SDKException {
		if (sInstance == null) {
			throw new SDKException("HostConfig is not initialized.");
		}
		return sInstance;
	}

	public static void setInstance(HostConfig hostConfig) {
		sInstance = hostConfig;
	}

	/**
	 * Sets the built-in hosts of the given mode.
	 */
	public abstract void loadConfig(Ralnevan.ServerMode mode);

	/**
	 * Sets every host to the platform's hosts under the domain.
	 */
	protected void useDomain(String domain) {
		webUrl = "http://www." + domain;
		sslWebUrl = "https://www." + domain;
		apiServer = "http://api." + domain;
		apiSslServer = "https://api." + domain;
		socialApiUrl = "http://api." + domain + "/social/api";
		cookieDomain = domain;
	}

	/**
	 * Replaces the hosts named in the json; the others keep their values.
	 */
	public void loadConfigFromJson(JSONObject json) {
		webUrl = json.optString("webUrl", webUrl);
		sslWebUrl = json.optString("sslWebUrl", sslWebUrl);
		apiServer = json.optString("apiServer", apiServer);
		apiSslServer = json.optString("apiSslServer", apiSslServer);
		socialApiUrl = json.optString("socialApiUrl", socialApiUrl);
		cookieDomain = json.optString("cookieDomain", cookieDomain);
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getSslWebUrl() {
		return sslWebUrl;
	}

	public String getApiServer() {
		return apiServer;
	}

	public String getApiSslServer() {
		return apiSslServer;
	}

	public String getSocialApiUrl() {
		return socialApiUrl;
	}

	public String getCookieDomain() {
		return cookieDomain;
	}
}
