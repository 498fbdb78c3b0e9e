/*
 * Authorizes the stored login token and a wrong one. The login token yields AuthorizeTokenSuccess
 * for user 10001 marked as authorized, and the other yields AuthorizeTokenError with code 401.
 */
package com.ralnevan.android.social.common;

import static org.junit.Assert.assertTrue;

import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class AuthTest extends HostCase {

	@Test
	public void authorisesTheLoginTokenOnly() throws Exception {
		start(INIT_CN, "checkLoginStatus");
		host.run("AuthorizeToken " + Utility.readToken().getToken(), "AuthorizeToken nope");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback AuthorizeTokenSuccess {\"userId\":\"10001\""));
		// The success payload is checked at its start and end because other fields lie between.
		assertTrue(host.saw("\"authorized\":true}"));
		assertTrue(host.saw("UnitySendMessage RalnevanCallback AuthorizeTokenError {\"code\":401,\"description\":\"invalid token\"}"));
	}
}
