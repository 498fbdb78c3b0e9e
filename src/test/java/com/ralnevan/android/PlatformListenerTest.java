/*
 * Registers the listeners "kept" and "removed", removes the second, logs in, and checks that only
 * "kept" hears onLoginComplete for user 10001.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class PlatformListenerTest extends HostCase {

	@Test
	public void aRemovedListenerHearsNoMore() throws Exception {
		start(INIT_CN, "Ralnevan.addPlatformListener kept", "Ralnevan.addPlatformListener removed",
				"Ralnevan.removePlatformListener removed", "checkLoginStatus");
		assertTrue(host.saw("LISTENER kept onLoginComplete [10001]"));
		assertFalse(host.saw("LISTENER removed"));
	}
}
