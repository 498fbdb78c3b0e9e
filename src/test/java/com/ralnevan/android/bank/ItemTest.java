/*
 * Checks GetItem after login. Id a1 returns the Sword's JSON, compared up to its imageUrl key, and
 * the unknown id zz returns error 404, item not found.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class ItemTest extends HostCase {

	@Test
	public void getsTheSwordAndNotAnUnknownItem() throws Exception {
		start(INIT_CN, "checkLoginStatus", "GetItem a1", "GetItem zz");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback GetItemCompleteSuccess "
				+ "{\"id\":\"a1\",\"name\":\"Sword\",\"price\":30,\"description\":\"A sword\",\"imageUrl\":"));
		assertTrue(host.saw("UnitySendMessage RalnevanCallback GetItemCompleteError {\"code\":404,\"description\":\"item not found\"}"));
	}
}
