/*
 * Stops the server before a forced update's download, then checks that the error broadcast and a
 * retry dialog appear and that pressing Update again starts DownloadService a second time.
 */
package com.ralnevan.android.cn.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadErrorTest extends UpdateCase {

	@Test
	public void aFailedForcedDownloadSaysSoAndCanBeRetried() throws Exception {
		// Force flag 1 and market flag 0 give a forced, in-app download.
		startUpdate(1, 0, INIT_CN, "checkLoginStatus");
		host.server.stop();
		host.run("press Update");
		assertTrue(host.saw("BROADCAST com.ralnevan.android.cn.autoupdate.ENCOUNTERED_ERROR"));
		assertTrue(host.saw("DIALOG The download failed. Please try again. [Update]"));

		host.run("press Update");
		assertEquals(2, count("SERVICE .cn.autoupdate.DownloadService"));
	}
}
