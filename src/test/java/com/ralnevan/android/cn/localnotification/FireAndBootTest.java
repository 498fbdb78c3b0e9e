package com.ralnevan.android.cn.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(instrumentedPackages = "com.ralnevan.android.cn.localnotification")
public class FireAndBootTest extends LocalNotificationCase {

	@Test
	public void firesThenReschedulesAfterBoot() throws Exception {
		start(FOUR[0], FOUR[1], "fire");
		assertTrue(host.saw("NOTIFICATION T | x"));
		assertTrue(host.saw("NOTIFICATION Daily | x"));
		// the fired one-shot's row is gone, the repeating one stays
		assertEquals(Arrays.asList(2), rows());

		// the device restarts (its alarms are gone) and AlarmRootReceiver sets the stored row again
		host.run("broadcast android.intent.action.BOOT_COMPLETED");
		assertEquals(Arrays.asList(2), alarmCodes());
		assertEquals(DAY, alarm(2).interval);
	}
}
