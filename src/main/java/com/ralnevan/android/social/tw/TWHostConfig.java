package com.ralnevan.android.social.tw;

import com.ralnevan.android.HostConfig;
import com.ralnevan.android.Ralnevan;

/**
 * The TW hosts. Every mode other than PRODUCTION uses the sandbox hosts; in RESERVED0 the
 * development config may replace them through loadConfigFromJson.
 */
public class TWHostConfig extends HostConfig {

	@Override
	public void loadConfig(Ralnevan.ServerMode mode) {
		String domain;
		if (mode == Ralnevan.ServerMode.PRODUCTION) {
			domain = "ralnevan.com.tw";
		}
		else {
			domain = "sandbox.ralnevan.com.tw";
		}
		useDomain(domain);
	}
}
