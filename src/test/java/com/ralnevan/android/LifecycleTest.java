/*
 * Drives the game activity through a pause, stop, restart, resume, create, pause round three
 * times: before login, after login, and after enabling cross promotion for user 10001. It then
 * checks that session data was collected, that no Timer thread remains, and that no host output
 * line contains " threw ".
 */
package com.ralnevan.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.cn.datacollect.DataCollectCenter;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class LifecycleTest extends HostCase {
	/**
	 * The round ends on onPause, and the Timer-thread check below relies on that last pause.
	 */
	private static final String[] ROUND = { "Ralnevan.onPause", "Ralnevan.onStop", "Ralnevan.onRestart",
			"Ralnevan.onResume", "Ralnevan.onCreate", "Ralnevan.onPause" };

	@Test
	public void runsBeforeAndAfterLoginWithAndWithoutCrossPromotion() throws Exception {
		start(INIT_CN).run(ROUND);
		host.run("checkLoginStatus");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback addLoginListenerComp 10001"));
		host.run(ROUND);
		host.run("RalnevanXPromotion.setEnabled true", "RalnevanXPromotion.setUserId 10001",
				"RalnevanXPromotion.initalization").run(ROUND);
		// the session is timed from onResume to onPause
		assertTrue(DataCollectCenter.getInstance().extractInfo().contains("\"session\""));
		// and the 33 ms tick that the login started stops on pause
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			assertFalse(thread.getName(), thread.getName().startsWith("Timer-"));
		}
		host.run("Ralnevan.onDestroy");
		assertFalse(host.saw(" threw "));
	}
}
