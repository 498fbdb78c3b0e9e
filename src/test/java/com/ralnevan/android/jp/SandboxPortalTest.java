/*
 * With serverMode 0 instead of 2, LaunchPortalApp shows a notice dialog instead of opening the
 * portal. It sends OnDialogComplete only after OK is pressed.
 */
package com.ralnevan.android.jp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class SandboxPortalTest extends HostCase {

	@Test
	public void showsTheSandboxNoticeInsteadOfThePortal() throws Exception {
		start(INIT_JP.replace("\"serverMode\":2", "\"serverMode\":0"), "LaunchPortalApp");
		assertTrue(host.saw("DIALOG この機能はSandbox上では確認できません [OK]"));
		assertFalse(host.saw("INTENT"));
		// The callback must wait for the dialog to be dismissed.
		assertFalse(host.saw("OnDialogComplete"));
		host.run("press OK");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback OnDialogComplete LaunchPortalApp:"));
	}
}
