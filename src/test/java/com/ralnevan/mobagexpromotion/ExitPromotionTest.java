package com.ralnevan.mobagexpromotion;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class ExitPromotionTest extends HostCase {

	@Test
	public void showsTheExitPromotion() throws Exception {
		start(InitialisationTest.SET_UP);
		host.run("RalnevanXPromotion.requestExitAD");
		assertTrue(host.saw("DIALOG [Dragon] [close]"));
		assertTrue(host.server.calls.toString().contains("/promotion/statistics?name=Dragon&action=1&"));
	}
}
