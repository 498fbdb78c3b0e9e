package com.ralnevan.android.social.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class PushReceiveTest extends HostCase {
	static final String PUSH = "broadcast com.google.android.c2dm.intent.RECEIVE NOTIFICATION_MESSAGE="
			+ "{\"style\":\"normal\",\"iconUrl\":\"u\",\"message\":\"hello\",\"extras\":\"{\\\"a\\\":\\\"1\\\"}\"}";

	@Test
	public void showsAPushInTheStatusBar() throws Exception {
		// before start-up no listener is set and the push is dropped
		start(PUSH);
		assertFalse(host.saw("NOTIFICATION Ralnevan"));

		host.run(INIT_CN, "checkLoginStatus", PUSH);
		assertTrue(host.saw("NOTIFICATION Ralnevan | hello"));
	}
}
