package com.ralnevan.mobagexpromotion;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class ManualPromotionTest extends HostCase {

	@Test
	public void showsAPromotionAndOpensItsUrlWhenTapped() throws Exception {
		JsonObject seed = seed();
		seed.getAsJsonArray("promotions").get(0).getAsJsonObject().addProperty("creativeId", "c 1&x");
		start(seed, "RalnevanXPromotion.requestManualAD");
		assertTrue(host.saw("requestManualAD threw com.ralnevan.mobagexpromotion.exception.MXPDataNullException"));

		host.run(InitialisationTest.SET_UP);
		host.run("RalnevanXPromotion.requestManualAD", "press Castle");
		assertTrue(host.saw("DIALOG [Castle] [close]"));
		assertTrue(host.saw("INTENT android.intent.action.VIEW http://promo.example/castle"));
		String calls = host.server.calls.toString();
		assertTrue(calls.contains("/promotion/statistics?name=Castle&action=1&"));
		assertTrue(calls.contains("/promotion/statistics?name=Castle&action=2&"));
		assertTrue(calls.contains("&url=http%3A%2F%2Fpromo.example%2Fcastle"));
		assertTrue(calls.contains("&creativeId=c+1%26x&"));
	}
}
