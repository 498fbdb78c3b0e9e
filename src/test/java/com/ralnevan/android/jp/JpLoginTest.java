/*
 * Checks the JP login. It answers from the stored token: a login is required when none is stored,
 * and the user's completion is sent once one is written. Closing the login page checks the stored
 * login again.
 */
package com.ralnevan.android.jp;

import static org.junit.Assert.assertTrue;

import com.ralnevan.android.cn.nativelogin.model.Sso;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class JpLoginTest extends HostCase {

	@Test
	public void answersFromTheStoredLogin() throws Exception {
		start(INIT_JP, "checkLoginStatus");
		// With no stored token, the check asks for a login instead of completing one.
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerRequied"));

		Utility.writeToken(new Sso("tjp", "10001", "alice"));
		host.run("checkLoginStatus");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10001"));

		// the login page; closing it checks the stored login again
		host.out.clear();
		// Back closes the login page, and the completion sent after it comes from checking the
		// stored token again.
		host.run("Ralnevan.showLoginDialog", "back");
		assertTrue(host.saw("INTENT .RalnevanActivity url=" + host.server.base() + "/login"));
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10001"));
	}
}
