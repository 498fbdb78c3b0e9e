/*
 * Logs in the device's user with the login check and checks the Unity callback, the welcome toast,
 * the stored token, the query parameters and the data-collection call. A second check must then
 * send the stored token.
 */
package com.ralnevan.android.cn.nativelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class LoginTest extends HostCase {

	@Test
	public void logsInTheDevicesUser() throws Exception {
		start(INIT_CN, "checkLoginStatus");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10001"));
		assertTrue(host.saw("TOAST Welcome, alice"));
		String token = Utility.readToken().getToken();
		assertEquals("10001", Utility.readToken().getUserId());
		String query = host.server.callsTo("/sdk/login/check").get(0).query;
		assertTrue(query.contains("app_id=12000001") && query.contains("consumer_key=k") && query.contains("device_id="));
		// The first check has no stored token, so token is empty, either followed by & or at the
		// end of the query.
		assertTrue(query.contains("token=&") || query.endsWith("token="));
		assertFalse(host.server.callsTo("/sdk/datacollect").isEmpty());

		// the next check sends the stored token
		host.run("checkLoginStatus");
		// The second request, index 1, carries the token saved by the first login.
		assertTrue(host.server.callsTo("/sdk/login/check").get(1).query.contains("token=" + token));
	}
}
