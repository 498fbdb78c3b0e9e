/*
 * After Cancel on an optional update, the wifi event downloads the file quietly, with hidden
 * notices and no notification. The next check's Yes then installs the saved file without starting
 * another service.
 */
package com.ralnevan.android.cn.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WifiDownloadTest extends UpdateCase {
	@Test
	public void afterCancelWifiDownloadsQuietlyAndYesThenInstalls() throws Exception {
		startUpdate(0, 0, INIT_CN, "checkLoginStatus", "press Cancel", "wifi");
		// key_hide_notice=true appears once, on the download that the wifi event starts.
		assertEquals(1, count("key_hide_notice=true"));
		assertEquals(FILE_MD5, MD5.fileCheckSum(updateFile().getPath()));
		assertFalse(host.saw("NOTIFICATION"));

		host.run("checkLoginStatus", "press Yes");
		assertTrue(host.saw("BROADCAST com.denachina.nativesdk.install.sdk filePath=" + updateFile().getPath()));
		assertEquals(1, count("SERVICE"));
	}
}
