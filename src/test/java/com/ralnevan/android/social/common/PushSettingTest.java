package com.ralnevan.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class PushSettingTest extends HostCase {
	static final String GOT = "UnitySendMessage RalnevanCallback OnPushGetEnableCompleteSuccess ";

	@Test
	public void setsAndReadsTheSetting() throws Exception {
		// before login the social API refuses
		start(INIT_CN, "getRemoteNotificationsEnabled");
		assertTrue(host.saw("OnPushGetEnableCompleteError {\"code\":401"));

		host.run("checkLoginStatus", "setRemoteNotificationsEnabled false", "getRemoteNotificationsEnabled");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback OnPushSetEnableCompleteSuccess "));
		assertTrue(host.saw(GOT + "false"));
		host.run("setRemoteNotificationsEnabled true", "getRemoteNotificationsEnabled");
		assertTrue(host.saw(GOT + "true"));

		// only the exact "true" enables them
		host.run("setRemoteNotificationsEnabled True", "getRemoteNotificationsEnabled");
		assertEquals(GOT + "false", host.out.get(host.out.size() - 1));
	}
}
