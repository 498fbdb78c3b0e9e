package com.ralnevan.android.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class CommunityCommandRulesTest extends HostCase {

	@Test
	public void followsTheInstalledAppsAndCompletedSwitches() throws Exception {
		start(INIT_CN, "checkLoginStatus", "launchDashboardWithHomePage");
		// The URL is percent-encoded, and the packages are colon-separated, as in
		// com.other:com.android.browser.
		String web = "page ngcore:///can_launch?url=http%3A%2F%2Fexample.com%2F&packages=";
		host.run(web + "com.other:com.android.browser");
		assertEquals("javascript:can_launch(2);", CommunityCommandsTest.lastLoadedUrl());
		host.run(web + "com.other");
		assertEquals("javascript:can_launch(0);", CommunityCommandsTest.lastLoadedUrl());
		// An unknown scheme with no packages also gives 0.
		host.run("page ngcore:///can_launch?url=nothing%3A%2F%2Fhere");
		assertEquals("javascript:can_launch(0);", CommunityCommandsTest.lastLoadedUrl());

		host.run("page ngcore:///out?url=http%3A%2F%2Fexample.com%2Fa&packages=com.other",
				"page ngcore:///out?url=nothing%3A%2F%2Fhere",
				"page ngcore:///switch_account?user_id=10002&token=t2");
		assertFalse(host.saw("INTENT android.intent.action.VIEW"));
		assertFalse(host.saw("DIALOG Switch account"));
		host.run("page ngcore:///out?url=http%3A%2F%2Fexample.com%2Fb&packages=com.other:com.android.browser");
		assertTrue(host.saw("INTENT android.intent.action.VIEW http://example.com/b"));
	}
}
