/*
 * Logs in with username and password, then opens the login page, which starts WeakAccountActivity
 * with its server type and view URL. A wrong password must show the server-error dialog and send
 * no login callback.
 */
package com.ralnevan.android.cn.nativelogin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class PasswordLoginTest extends HostCase {

	@Test
	public void logsInWithThePasswordAndOpensTheLoginPage() throws Exception {
		start(INIT_CN, "Ralnevan.loginWithUsernameAndPassword alice pw");
		assertTrue(host.server.callsTo("/sdk/login/check").get(0).query.contains("username=alice"));
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10001"));

		host.run("Ralnevan.showLoginDialog");
		assertTrue(host.saw("INTENT .cn.nativelogin.weakaccount.WeakAccountActivity server_type=true view_url=/sdk/login/view"));

		// The output is cleared so that the checks below see only the wrong-password run.
		host.out.clear();
		host.run("Ralnevan.loginWithUsernameAndPassword alice wrong");
		assertTrue(host.saw("DIALOG Could not reach the server. Please retry. [Exit] [Retry]"));
		assertFalse(host.saw("addLoginListenerComp"));
	}
}
