package com.ralnevan.android;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class StartUpTest extends HostCase {

	@Test
	public void initialisesCnAndAnswersTheMarketCode() throws Exception {
		start(INIT_CN, "GetMarketCode");
		assertTrue(Ralnevan.isInitialized());
		assertTrue(host.saw("UnitySendMessage RalnevanCallback GetMarketCode amkt"));
	}
}
