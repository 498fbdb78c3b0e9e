/*
 * Checks getBalance. Before login it reports error 401; after login it answers user 10001 with
 * "100,5000,enabled". Once the server's state is set to restricted, the next answer ends in
 * "restricted".
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class BalanceTest extends HostCase {
	static final String SENT = "UnitySendMessage RalnevanCallback ";

	@Test
	public void answersBalanceLimitationAndState() throws Exception {
		start(INIT_CN, "getBalance", "checkLoginStatus", "getBalance");
		assertTrue(host.saw(SENT + "OnGetBalanceCompleteError Error(code=401, description=not logged in)"));
		assertTrue(host.out.contains(SENT + "OnGetBalanceCompleteSuccess 100,5000,enabled"));

		host.server.balanceOf("10001").addProperty("state", "restricted");
		host.run("getBalance");
		assertTrue(host.out.contains(SENT + "OnGetBalanceCompleteSuccess 100,5000,restricted"));
	}
}
