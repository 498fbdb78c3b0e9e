/*
 * Runs the shared start-up checks with the TW initialization line. It then checks that the region
 * is TW and that the common preference XMPP_SERVER_MODE holds RESERVED0.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertEquals;

import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.utils.PreferencesUtils;

import org.junit.Test;

public class StartUpTwTest extends StartUpCase {

	@Test
	public void initialisesTw() throws Exception {
		initialisesWithTheSplash(INIT_TW);
		assertEquals(Ralnevan.Region.TW, GlobalVAR.REGION);
		// TW's push registration keeps the mode
		assertEquals("RESERVED0", new PreferencesUtils(host.activity()).getCommonString("XMPP_SERVER_MODE"));
	}
}
