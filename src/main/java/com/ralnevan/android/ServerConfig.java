/*
 * Keeps the region, the server mode and six server addresses. A subclass is installed as the
 * single instance through setInstance, and getInstance throws until then. The subclass fills the
 * addresses in refresh, and it may copy them from a HostConfig through useHosts.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

/**
 * The server addresses of the running region and mode. CNServerConfig (CN and TW) and
 * JPServerConfig fill the addresses in refresh().
 */
public abstract class ServerConfig {
	private static ServerConfig sInstance = null;

	private Ralnevan.Region mRegion;
	/**
	 * The mode starts as SANDBOX but the constructor runs no refresh, so every address stays null
	 * until refresh or setServerMode runs.
	 */
	private Ralnevan.ServerMode mServerMode = Ralnevan.ServerMode.SANDBOX;

	protected String mWebUrl;
	protected String mSslWebUrl;
	protected String mApiServer;
	protected String mApiSslServer;
	protected String mSocialApiUrl;
	protected String mCookieDomain;

	protected ServerConfig(Ralnevan.Region region) {
		mRegion = region;
	}

	public static ServerConfig getInstance() throws SDKException {
		if (sInstance == null) {
			throw new SDKException("ServerConfig is not initialized.");
		}
		return sInstance;
	}

	public static void setInstance(ServerConfig serverConfig) {
		sInstance = serverConfig;
	}

	public Ralnevan.Region getRegion() {
		return mRegion;
	}

	public Ralnevan.ServerMode getServerMode() {
		return mServerMode;
	}

	public void setServerMode(Ralnevan.ServerMode serverMode) {
		// The mode is stored before refresh runs, so refresh sees the new mode through
		// getServerMode.
		mServerMode = serverMode;
		refresh();
	}

	/**
	 * Reads the addresses again for the current mode.
	 */
	public abstract void refresh();

	/**
	 * Takes every address from the hosts.
	 */
	protected void useHosts(HostConfig hosts) {
		// Values are copied at call time. A later change to the HostConfig, such as
		// loadConfigFromJson, shows here only after useHosts runs again.
		mWebUrl = hosts.getWebUrl();
		mSslWebUrl = hosts.getSslWebUrl();
		mApiServer = hosts.getApiServer();
		mApiSslServer = hosts.getApiSslServer();
		mSocialApiUrl = hosts.getSocialApiUrl();
		mCookieDomain = hosts.getCookieDomain();
	}

	public String getWebUrl() {
		return mWebUrl;
	}

	public String getSslWebUrl() {
		return mSslWebUrl;
	}

	public String getApiServer() {
		return mApiServer;
	}

	public String getApiSslServer() {
		return mApiSslServer;
	}

	public String getSocialApiUrl() {
		return mSocialApiUrl;
	}

	public String getCookieDomain() {
		return mCookieDomain;
	}
}
