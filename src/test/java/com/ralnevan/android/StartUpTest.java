/*
 * Initializes CN, then runs a TW line with another app id and checks that nothing changes. The
 * splash dialog is the same, the region stays CN, the app id stays 12000001, and no new server
 * calls are made, so the second initialization is ignored.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;

import com.ralnevan.android.cn.GlobalVAR;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartUpTest extends StartUpCase {

	@Test
	public void initialisesCnOnce() throws Exception {
		initialisesWithTheSplash(INIT_CN);
		Dialog splash = ShadowDialog.getLatestDialog();
		int calls = host.server.calls.size();
		host.run(INIT_TW.replace("12000001", "12000002"));
		assertSame(splash, ShadowDialog.getLatestDialog());
		assertEquals(Ralnevan.Region.CN, GlobalVAR.REGION);
		assertEquals("12000001", Platform.getInstance().getAppId());
		assertEquals(calls, host.server.calls.size());
	}
}
