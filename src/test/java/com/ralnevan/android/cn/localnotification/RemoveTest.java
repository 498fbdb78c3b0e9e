/*
 * Removes stored local notifications, first one by request code and then all of them, checking
 * both the database rows and the scheduled alarms. A second test checks that calls without a
 * requestCode throw and store nothing.
 */
package com.ralnevan.android.cn.localnotification;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RemoveTest extends LocalNotificationCase {

	@Test
	public void removesOneThenAll() throws Exception {
		start(FOUR);
		host.run("removeLocalNotification {\"requestCode\":1}");
		assertTrue(host.saw("removeLocalNotification -> true"));
		// Removing a notification deletes both its row and its alarm.
		assertTrue(row(1) == null && alarm(1) == null);
		host.run("removeLocalNotification {\"requestCode\":1}", "removeAllNotification");
		assertTrue(host.saw("removeLocalNotification -> false"));
		// Removing the same code again returns false, and removing all reports the three that
		// remain.
		assertTrue(host.saw("removeAllNotification -> 3"));
		assertTrue(rows().isEmpty() && alarms().isEmpty());
		host.run("removeAllNotification");
		// On an empty store, removing all returns 0 rather than failing.
		assertTrue(host.saw("removeAllNotification -> 0"));
	}

	@Test
	public void aMissingRequestCodeThrows() throws Exception {
		// Both calls lack requestCode, so each throws a RuntimeException that the host records.
		start("setOnce {\"notify\":{}}", "removeLocalNotification {}");
		assertTrue(host.saw("setOnce threw java.lang.RuntimeException: setOnce Native code error"));
		assertTrue(host.saw("removeLocalNotification threw java.lang.RuntimeException: removeLocalNotification Native code error"));
		assertTrue(rows().isEmpty());
	}
}
