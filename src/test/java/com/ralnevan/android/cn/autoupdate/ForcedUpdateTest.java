/*
 * Walks a forced update from its dialog, which has only an Update button, through the download, a
 * full progress bar and a completion dialog, to the install broadcast with the saved file's path.
 * Along the way it checks the file's MD5 and that no login callback is sent.
 */
package com.ralnevan.android.cn.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ForcedUpdateTest extends UpdateCase {

	@Test
	public void downloadsTheFileThenSendsTheInstallBroadcast() throws Exception {
		startUpdate(1, 0, INIT_CN, "checkLoginStatus");
		assertTrue(host.saw("DIALOG Version 2.0: new castles [Update]"));

		host.run("press Update");
		assertEquals(1, count("SERVICE .cn.autoupdate.DownloadService"));
		ForceUpgradeDialog dialog = ForceUpgradeDialog.getInstance();
		// The update file is 19 bytes long, so max and progress both equal 19 and the bar is full.
		assertEquals(19, dialog.pb.getMax());
		assertEquals(19, dialog.pb.getProgress());
		assertTrue(host.saw("DIALOG Download complete. Tap Update to install. [Update]"));

		host.run("press Update");
		assertTrue(host.saw("BROADCAST com.denachina.nativesdk.install.sdk filePath=" + updateFile().getPath()));
		assertEquals(FILE_MD5, MD5.fileCheckSum(updateFile().getPath()));
		// Only one SERVICE line appears in all, so the second press installs without downloading
		// again.
		assertEquals(1, count("SERVICE"));
		// A forced update holds back the login completion.
		assertFalse(host.saw("addLoginListenerComp"));
	}
}
