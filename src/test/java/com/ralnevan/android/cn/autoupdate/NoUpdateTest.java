/*
 * Runs the login check with no update announced and checks that login completes for user 10001,
 * that no update dialog or sdkHelper appears, and that the announcement is fetched before the
 * login check.
 */
package com.ralnevan.android.cn.autoupdate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.standin.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NoUpdateTest extends UpdateCase {

	@Test
	public void logsInStraightAway() throws Exception {
		start(INIT_CN, "checkLoginStatus");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10001"));
		assertFalse(host.saw("Update available"));
		assertNull(GlobalVAR.sdkHelper);
		List<String> paths = new ArrayList<String>();
		for (PlatformServer.Call call : host.server.calls) {
			paths.add(call.path);
		}
		assertTrue(paths.indexOf("/sdk/announcement") >= 0);
		// indexOf finds first calls. If the login check were never called it would give -1, and
		// this assertion would fail.
		assertTrue(paths.indexOf("/sdk/announcement") < paths.indexOf("/sdk/login/check"));
	}
}
