/*
 * Checks the server-error dialog on the login check for an unreadable answer and for a stopped
 * server, and that Retry sends the check again. It also checks that with no current activity the
 * dialog is not shown at all.
 */
package com.ralnevan.android.cn.nativelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.cn.nativelogin.http.LoginTask;
import com.ralnevan.example.HostCase;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class LoginErrorTest extends HostCase {

	private static final String ERROR = "DIALOG Could not reach the server. Please retry. [Exit] [Retry]";

	@Test
	public void showsTheServerErrorDialogAndRetries() throws Exception {
		start(INIT_CN);
		// garbage makes the server's answer unreadable, which leads to the error dialog instead of
		// a login.
		host.server.garbage = true;
		host.run("checkLoginStatus");
		assertTrue(host.saw(ERROR));
		host.run("press Retry");
		assertEquals(2, host.server.callsTo("/sdk/login/check").size());
		// Retry sends the check again and, with the answer still unreadable, shows the dialog a
		// second time.
		assertEquals(2, Collections.frequency(host.out, ERROR));
		assertFalse(host.saw("addLoginListenerComp"));

		host.server.garbage = false;
		// Once the answers are readable again, Retry completes the login.
		host.run("press Retry");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10001"));

		// the stand-in down
		host.server.stop();
		host.run("checkLoginStatus");
		// A stopped server shows the same dialog, the third in all.
		assertEquals(3, Collections.frequency(host.out, ERROR));

		// with no current activity the error is only logged
		ActivityStorage.getInstance().setCurrent(null);
		new LoginTask(new HashMap<String, String>()).showServerErrorDialog();
		// settle lets pending work run, so a dialog shown late would still be counted and the
		// total would no longer stay at 3.
		host.settle();
		assertEquals(3, Collections.frequency(host.out, ERROR));
	}
}
