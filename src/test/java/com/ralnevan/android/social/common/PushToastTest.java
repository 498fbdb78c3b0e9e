package com.ralnevan.android.social.common;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class PushToastTest extends HostCase {

	@Test
	public void showsTheCommunityPagesPushToast() throws Exception {
		start(INIT_CN, "checkLoginStatus", "launchDashboardWithHomePage",
				"page ngcore:///push_toast?text=You%20have%20mail&_mUrl=%2F_mm_list");
		assertTrue(host.saw("INTENT .RalnevanActivity"));
		assertTrue(host.saw("TOAST You have mail"));
	}
}
