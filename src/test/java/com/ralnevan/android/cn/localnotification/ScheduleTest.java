package com.ralnevan.android.cn.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(instrumentedPackages = "com.ralnevan.android.cn.localnotification")
public class ScheduleTest extends LocalNotificationCase {

	@Test
	public void schedulesTheFourKinds() throws Exception {
		start(FOUR);
		for (String call : new String[] { "setOnce", "setRepeatingEveryDay", "setRepeatingEveryDay2", "setRepeatingDayOfWeek" }) {
			assertTrue(call, host.saw(call + " -> true"));
		}
		assertEquals(Arrays.asList(1, 2, 3, 4), rows());
		assertFalse(row(1).getRepeat());
		assertEquals(5236, row(2).getRepeatTime());
		assertEquals(5236, row(3).getRepeatTime());
		assertEquals(2, row(3).getDelay());
		assertEquals(1, row(4).getRepeatTime());
		assertEquals("T", row(1).getTitle());
		assertEquals(0, alarm(1).interval);
		assertEquals(DAY, alarm(2).interval);
		assertEquals(DAY, alarm(3).interval);
		assertEquals(7 * DAY, alarm(4).interval);
	}

	@Test
	public void firstTimesFollowTheRules() throws Exception {
		// now: Thursday 1970-01-01, just after 08:00 GMT+8
		start(FOUR);
		assertEquals(at("1970-01-01T23:59"), alarm(1).triggerAtTime);
		assertEquals(at("1970-01-02T08:00"), alarm(2).triggerAtTime); // 08:00 has just passed
		assertEquals(at("1970-01-03T09:00"), alarm(3).triggerAtTime); // two days on
		assertEquals(at("1970-01-04T10:00"), alarm(4).triggerAtTime); // the next Sunday

		// a one-shot already passed today is stored but not scheduled
		host.run("setOnce " + json(5, "", 0, 0, "Past"));
		assertTrue(host.saw("setOnce -> true"));
		assertEquals("Past", row(5).getTitle());
		assertNull(alarm(5));

		// the same request code replaces the row and the alarm
		host.run("setOnce " + json(1, "", 22, 0, "U"));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), rows());
		assertEquals("U", row(1).getTitle());
		assertEquals(4, alarms().size());
		assertEquals(at("1970-01-01T22:00"), alarm(1).triggerAtTime);

		// a weekly one on today's weekday whose time has passed comes a week later
		host.run("setRepeatingDayOfWeek " + json(6, ",\"dayOfWeek\":5", 0, 0, "Thursday"));
		assertEquals(at("1970-01-08T00:00"), alarm(6).triggerAtTime);
	}
}
