/*
 * Checks that Logout asks for confirmation. Cancel keeps the stored token and sends no logout
 * callback; OK sends onLogoutProxyLogoutComplete and clears the token.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class LogoutTest extends HostCase {

	@Test
	public void logsOutOnlyWhenConfirmed() throws Exception {
		start(INIT_CN, "checkLoginStatus", "Logout");
		assertTrue(host.saw("DIALOG Notice | Do you really want to quit? [Cancel] [OK]"));
		host.run("press Cancel");
		assertFalse(host.saw("onLogoutProxyLogoutComplete"));
		assertNotNull(Utility.readToken());

		// Logout runs again because Cancel closed the first dialog.
		host.run("Logout", "press OK");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback onLogoutProxyLogoutComplete"));
		assertNull(Utility.readToken());
	}
}
