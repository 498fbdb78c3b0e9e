package com.ralnevan.android.social.cn;

import com.ralnevan.android.HostConfig;
import com.ralnevan.android.Ralnevan;

/**
 * The CN hosts. Every mode other than PRODUCTION uses the sandbox hosts; in RESERVED0 the
 * development config may replace them through loadConfigFromJson.
 */
public class CNHostConfig extends HostConfig {

	@Override
	public void loadConfig(Ralnevan.ServerMode mode) {
		String domain;
		if (mode == Ralnevan.ServerMode.PRODUCTION) {
			domain = "ralnevan.cn";
		}
		else {
			domain = "sandbox.ralnevan.cn";
		}
		useDomain(domain);
	}
}
