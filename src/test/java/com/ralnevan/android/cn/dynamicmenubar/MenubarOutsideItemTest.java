/*
 * Changes the third menu entry in the seed to openType CP with its own URL, then taps it from the
 * menubar. It expects a VIEW intent for that URL, opened outside the SDK, and no RalnevanActivity.
 */
package com.ralnevan.android.cn.dynamicmenubar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class MenubarOutsideItemTest extends HostCase {

	@Test
	public void opensACpItemOutsideTheSdk() throws Exception {
		JsonObject seed = seed();
		// Index 2 is the third menu entry, the one the taps below find as Customer service.
		JsonObject cs = seed.getAsJsonArray("menus").get(2).getAsJsonObject();
		cs.addProperty("openType", "CP");
		cs.addProperty("url", "http://cs.example/help");
		start(seed, INIT_CN, "checkLoginStatus", "tap Menu", "tap Customer service");
		assertTrue(host.saw("INTENT android.intent.action.VIEW http://cs.example/help"));
		assertFalse(host.saw("RalnevanActivity"));
	}
}
