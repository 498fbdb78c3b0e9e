package com.ralnevan.android.social.common;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class UsersTest extends HostCase {

	@Test
	public void getsTwoUsersWithTheirPaging() throws Exception {
		start(INIT_CN, "checkLoginStatus", "GetUsers {userId::{10002,10003}}");
		String reply = null;
		for (String line : host.out) {
			reply = line.startsWith("UnitySendMessage RalnevanCallback OnGetUsersCompleteSuccess ") ? line : reply;
		}
		assertTrue(reply, reply.contains(" {{Users::{\"id\":\"10002\",\"displayName\":\"Bob\""));
		assertTrue(reply, reply.contains("},{\"id\":\"10003\",\"displayName\":\"Carol\""));
		assertTrue(reply, reply.endsWith("}},{start::0}{count::2}{total::2}}"));
	}
}
