/*
 * Checks that quitSdk shows the confirm dialog. Cancel leaves the activity running; OK finishes
 * it, and the host records GameActivity as closed.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class QuitTest extends HostCase {

	@Test
	public void quitsOnlyWhenConfirmed() throws Exception {
		start(INIT_CN, "Ralnevan.quitSdk");
		assertTrue(host.saw("DIALOG Notice | Do you really want to quit? [Cancel] [OK]"));
		host.run("press Cancel");
		assertFalse(host.activity().isFinishing());

		// quitSdk runs again because Cancel dismissed the first dialog.
		host.run("Ralnevan.quitSdk", "press OK");
		assertTrue(host.activity().isFinishing());
		assertTrue(host.saw("CLOSED GameActivity"));
	}
}
