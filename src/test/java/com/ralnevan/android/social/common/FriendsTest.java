package com.ralnevan.android.social.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class FriendsTest extends HostCase {
	static final String OK = "UnitySendMessage RalnevanCallback OnGetUsersCompleteSuccess ";

	@Test
	public void listsFriendsAndThoseWithTheGame() throws Exception {
		start(INIT_CN, "checkLoginStatus", "GetFriends {userId::10001,OptStart::0,OptCount::10}");
		assertTrue(last().contains("{\"id\":\"10002\"") && last().contains("{\"id\":\"10003\""));
		assertTrue(last().endsWith("{start::0}{count::2}{total::2}}"));

		host.run("GetFriendsWithGame {userId::10001,OptStart::0,OptCount::10}");
		assertTrue(last().contains("{\"id\":\"10002\"") && !last().contains("10003"));
		assertTrue(last().endsWith("{start::0}{count::1}{total::1}}"));

		// the paging asked for is the paging answered
		host.run("GetFriends {userId::10001,OptStart::1,OptCount::1}");
		assertFalse(last().contains("10002"));
		assertTrue(last().contains("{\"id\":\"10003\"") && last().endsWith("{start::1}{count::1}{total::2}}"));
	}

	private String last() {
		String reply = null;
		for (String line : host.out) {
			reply = line.startsWith(OK) ? line : reply;
		}
		return reply;
	}
}
