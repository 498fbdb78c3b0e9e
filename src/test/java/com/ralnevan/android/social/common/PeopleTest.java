package com.ralnevan.android.social.common;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class PeopleTest extends HostCase {
	static final String SENT = "UnitySendMessage RalnevanCallback ";

	@Test
	public void getsTheCurrentUserAndOthers() throws Exception {
		start(INIT_CN, "GetCurrentUser {fields::{nickname}}", "checkLoginStatus", "GetCurrentUser {fields::{nickname}}",
				"GetUser {userId::10002}", "GetUser {userId::99999}");
		// before the login the social API refuses, and its code and message reach Unity
		assertTrue(host.saw(SENT + "OnGetCurrentUserError {\"code\":401,\"description\":\"not logged in\"}"));
		// only the asked field, then every field when none is asked
		assertTrue(host.out.contains(SENT + "OnGetCurrentUserSuccess {\"id\":\"10001\",\"nickname\":\"alice\"}"));
		assertTrue(host.saw(SENT + "OnGetUserCompleteSuccess {\"id\":\"10002\",\"displayName\":\"Bob\",\"nickname\":\"bob\",\"hasApp\":true,"));
		assertTrue(host.saw(SENT + "OnGetUserCompleteError {\"code\":404,\"description\":\"user not found\"}"));
	}
}
