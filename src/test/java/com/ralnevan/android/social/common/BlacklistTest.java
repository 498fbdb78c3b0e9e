package com.ralnevan.android.social.common;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class BlacklistTest extends HostCase {
	static final String OK = "UnitySendMessage RalnevanCallback OnCheckBlacklistCompleteSuccess ";

	@Test
	public void findsCarolButNotBob() throws Exception {
		start(INIT_CN, "checkLoginStatus", "CheckBlacklist {userId::10001,targetUserId::10003,OptStart::0,OptCount::10}",
				"CheckBlacklist {userId::10001,targetUserId::10002,OptStart::0,OptCount::10}");
		// found only when the user id is read whole, not as "::10001"
		assertTrue(host.out.contains(OK + "{{{10003},{start::0}{count::1}{total::1}}"));
		assertTrue(host.out.contains(OK + "{{,{start::0}{count::0}{total::0}}"));
	}
}
