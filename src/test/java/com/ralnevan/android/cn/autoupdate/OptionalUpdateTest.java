/*
 * Walks an optional update: Cancel logs in with no download. A second check answered with Yes
 * downloads the file, logs in again and shows a completion notification, and tapping that
 * notification installs the file.
 */
package com.ralnevan.android.cn.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionalUpdateTest extends UpdateCase {

	@Test
	public void cancelLogsInAndYesDownloadsTheFileWithNoticesThenLogsIn() throws Exception {
		// Force flag 0 makes the update optional, so the dialog offers Cancel beside Yes.
		startUpdate(0, 0, INIT_CN, "checkLoginStatus");
		assertTrue(host.saw("DIALOG Update available | Version 2.0: new castles [Cancel] [Yes]"));
		assertFalse(host.saw("addLoginListenerComp"));

		host.run("press Cancel");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10001"));
		assertFalse(host.saw("SERVICE"));

		host.run("checkLoginStatus", "press Yes");
		assertEquals(1, count("SERVICE .cn.autoupdate.DownloadService"));
		assertEquals(FILE_MD5, MD5.fileCheckSum(updateFile().getPath()));
		// One login completes after Cancel and one after Yes, so Yes does not hold the login back.
		assertEquals(2, count("addLoginListenerComp 10001"));
		// the notice of the download in progress is replaced at once by that of its completion
		assertTrue(host.saw("NOTIFICATION Ralnevan | Download complete. Tap to install."));

		host.run("tap Download complete. Tap to install.");
		assertTrue(host.saw("BROADCAST com.denachina.nativesdk.install.sdk filePath=" + updateFile().getPath()));
		assertTrue(host.saw("INTENT android.intent.action.VIEW file://" + updateFile().getPath()));
	}
}
