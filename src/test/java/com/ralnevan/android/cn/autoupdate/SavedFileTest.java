package com.ralnevan.android.cn.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * Puts a file at the update path that has the 2.0 file's length but other contents. The first Yes
 * downloads the file again instead of installing it, and the next check installs the now-matching
 * file without another download.
 */
public class SavedFileTest extends UpdateCase {

	@Test
	public void aFileOfTheRightSizeButAnotherMd5IsDownloadedAgainAndAMatchingOneInstalled() throws Exception {
		// The host is started before the file is written because updateFile reads the package name
		// from host.activity().
		startUpdate(0, 0);
		File file = updateFile();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// These 19 bytes match the 2.0 file's length, so only the MD5 can tell the two files
		// apart.
		out.write("ralnevan update 1.9".getBytes("UTF-8"));
		out.close();

		host.run(INIT_CN, "checkLoginStatus", "press Yes");
		assertEquals(1, count("SERVICE .cn.autoupdate.DownloadService"));
		assertFalse(host.saw("com.denachina.nativesdk.install.sdk"));
		assertEquals(FILE_MD5, MD5.fileCheckSum(file.getPath()));

		host.run("checkLoginStatus", "press Yes");
		assertTrue(host.saw("BROADCAST com.denachina.nativesdk.install.sdk filePath=" + file.getPath()));
		// A single SERVICE line means the second Yes installs the saved file and does not download
		// it again.
		assertEquals(1, count("SERVICE"));
		assertEquals(2, count("addLoginListenerComp 10001"));
	}
}
