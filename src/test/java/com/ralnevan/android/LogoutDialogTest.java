/*
 * Checks the logout dialog shown for listener "game". Cancel reports onCancel and keeps the stored
 * token. OK reports onSuccess and sends onLogoutProxyLogoutComplete to Unity, after which
 * GetCurrentUser fails with 401.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class LogoutDialogTest extends HostCase {

	@Test
	public void cancelKeepsTheLoginAndOkLogsOutTellingTheListener() throws Exception {
		start(INIT_CN, "checkLoginStatus", "Ralnevan.showLogoutDialog game", "press Cancel");
		assertTrue(host.saw("DIALOG Notice | Do you really want to quit? [Cancel] [OK]"));
		assertTrue(host.saw("LISTENER game onCancel"));
		assertFalse(host.saw("onLogoutProxyLogoutComplete"));
		// The token is still readable, which shows that Cancel did not log out.
		assertNotNull(Utility.readToken());

		host.run("Ralnevan.showLogoutDialog game", "press OK", "GetCurrentUser {fields::{nickname}}");
		assertTrue(host.saw("LISTENER game onSuccess"));
		assertTrue(host.saw("UnitySendMessage RalnevanCallback onLogoutProxyLogoutComplete"));
		assertTrue(host.saw("UnitySendMessage RalnevanCallback OnGetCurrentUserError {\"code\":401,\"description\":\"not logged in\"}"));
	}
}
