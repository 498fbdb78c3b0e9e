/*
 * Schedules notifications through the string forms, which are comma-separated key::value pairs
 * ending in a brace. It checks that they are stored like the JSON forms and get alarms, and that
 * removeAllLocalNotification clears both the rows and the alarms.
 */
package com.ralnevan.android.cn.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.cn.localnotification.entity.LocalNotificationEntity;

import org.junit.Test;

public class StringFormsTest extends LocalNotificationCase {

	@Test
	public void storesTheStringForms() throws Exception {
		start("setLocalNotificationOnce requestCode::5,title::T,text::x,hour::23,minute::59,IconResourceId::0}",
				"setLocalNotificationRepeatingEveryDay requestCode::6,title::D,text::d,hour::8,minute::0,dayDelay::1,IconResourceId::0}",
				"setLocalNotificationRepeatingDayofWeek requestCode::7,title::W,text::w,hour::9,minute::30,dayNum::2,IconResourceId::0}");
		LocalNotificationEntity once = row(5);
		// The one-shot keeps its title, text, hour and minute from the pairs and is not repeating.
		assertEquals("T x 23:59", once.getTitle() + " " + once.getText() + " " + once.getHour() + ":" + once.getMinute());
		assertFalse(once.getRepeat());
		// The every-day form stores the same repeatTime, 5236, as the JSON daily kinds, and
		// dayDelay 1 is stored as the delay.
		assertTrue(row(6).getRepeat() && row(6).getRepeatTime() == 5236 && row(6).getDelay() == 1);
		// dayNum 2 is stored as the repeatTime, and minute 30 is kept.
		assertTrue(row(7).getRepeat() && row(7).getRepeatTime() == 2 && row(7).getMinute() == 30);
		assertTrue(alarm(6) != null && alarm(7) != null);

		host.run("removeAllLocalNotification");
		assertTrue(rows().isEmpty() && alarms().isEmpty());
	}
}
