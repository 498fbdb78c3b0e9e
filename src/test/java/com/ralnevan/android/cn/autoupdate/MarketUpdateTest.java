/*
 * Checks that pressing Update in the CN update prompt opens the app's own market details page with
 * a VIEW intent and starts no service.
 */
package com.ralnevan.android.cn.autoupdate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MarketUpdateTest extends UpdateCase {

	@Test
	public void theButtonOpensTheStorePage() throws Exception {
		startUpdate(1, 2, INIT_CN, "checkLoginStatus", "press Update");
		assertTrue(host.saw("INTENT android.intent.action.VIEW market://details?id=" + host.activity().getPackageName()));
		assertFalse(host.saw("SERVICE"));
	}
}
