/*
 * Removes devices from the seed so that the login check opens the weak-account screen, then feeds
 * it page messages. A reply that is not JSON logs nobody in, and goBackToGame closes the screen. A
 * success message for bob completes the login and stores his token, and the screen closes twice in
 * all.
 */
package com.ralnevan.android.cn.nativelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.example.HostCase;

import java.util.Collections;

import org.junit.Test;

public class WeakAccountLoginTest extends HostCase {

	/**
	 * The page's success message. credentialsInfo is itself JSON, written into a string, so its
	 * quotes are escaped twice.
	 */
	private static final String BOB = "js onSuccessed {\"sdk_chk_type\":\"login_complete\",\"user_id\":\"10002\","
			+ "\"user_name\":\"bob\",\"token\":\"tbob\",\"credentialsInfo\":\"{\\\"token\\\":\\\"tbob\\\"}\"}";

	@Test
	public void logsInThroughTheWeakAccountScreen() throws Exception {
		JsonObject seed = seed();
		seed.remove("devices");
		start(seed, INIT_CN, "checkLoginStatus");
		assertTrue(host.saw("INTENT .cn.nativelogin.weakaccount.WeakAccountActivity server_type=false view_url=/weak/login"));

		// a page answer that is not JSON logs nobody in; goBackToGame closes the screen
		host.run("js onSuccessed busy", "js goBackToGame");
		// An onSuccessed reply that is not JSON shows the WebView error string as a toast.
		assertTrue(host.saw("TOAST " + RalnevanResource.getInstance().getString("mbga_CNWebViewClient_error")));
		assertTrue(host.saw("CLOSED WeakAccountActivity"));
		assertFalse(host.saw("addLoginListenerComp"));
		// No token is stored after the failed reply.
		assertNull(Utility.readToken());

		host.run("checkLoginStatus", BOB);
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10002"));
		assertTrue(host.saw("TOAST Welcome, bob"));
		assertEquals("tbob", Utility.readToken().getToken());
		// The second check opened the screen again, and the successful login closed it.
		assertEquals(2, Collections.frequency(host.out, "CLOSED WeakAccountActivity"));
	}
}
