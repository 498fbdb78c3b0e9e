/*
 * Opens the dashboard after login and checks that it starts RalnevanActivity on the server's root
 * URL. Back then closes it, sends OnDashBoardComplete to Unity and makes the host's activity
 * current again.
 */
package com.ralnevan.android.cn;

import static org.junit.Assert.assertTrue;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class DashboardTest extends HostCase {

	@Test
	public void opensThePortalHomeAndBackCloses() throws Exception {
		start(INIT_CN, "checkLoginStatus", "launchDashboardWithHomePage");
		assertTrue(host.saw("INTENT .RalnevanActivity url=" + host.server.base() + "/"));
		assertTrue(Ralnevan.getCurrentActivity() instanceof RalnevanActivity);
		// OnDashBoardComplete belongs to closing, so it must not appear while the dashboard is
		// still open.
		assertTrue(!host.saw("OnDashBoardComplete"));

		host.run("back");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback OnDashBoardComplete"));
		assertTrue(host.saw("CLOSED RalnevanActivity"));
		assertTrue(Ralnevan.getCurrentActivity() == host.activity());
	}
}
