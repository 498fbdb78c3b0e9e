package com.ralnevan.mobagexpromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnevan.example.Host;
import com.ralnevan.example.HostCase;

import org.junit.After;
import org.junit.Test;

public class ResumePromotionTest extends HostCase {
	static final String[] NO_WAITING = { "RalnevanXPromotion.setImmunity 0", "RalnevanXPromotion.setStartInterval 0",
			"RalnevanXPromotion.setOnResumeInterval 0", "RalnevanXPromotion.setEndInterval 0" };

	/** The example seed with a resume promotion beside its start and exit ones. */
	static JsonObject seedWithAResumePromotion() throws Exception {
		JsonObject seed = seed();
		seed.getAsJsonArray("promotions").add(JsonParser.parseString("{\"promotionId\": \"p3\", \"creativeId\": \"c3\","
				+ " \"name\": \"Island\", \"imageUrl\": \"{base}/img/island.png\", \"url\": \"http://promo.example/island\", \"type\": \"resume\"}"));
		return seed;
	}

	private Host startWithAResumePromotion() throws Exception {
		return start(seedWithAResumePromotion(), InitialisationTest.SET_UP).run(NO_WAITING);
	}

	private int dialogs() {
		int count = 0;
		for (String line : host.out) {
			count += line.startsWith("DIALOG") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void showsTheResumePromotionOnceWithinItsInterval() throws Exception {
		startWithAResumePromotion().run("Ralnevan.onResume", "press close");
		assertTrue(host.saw("DIALOG [Island] [close]"));
		assertTrue(host.server.calls.toString().contains("/promotion/statistics?name=Island&action=3&"));

		host.run("RalnevanXPromotion.setOnResumeInterval 60", "Ralnevan.onResume");
		assertEquals(1, dialogs());
	}

	@Test
	public void showsNoneInTheImmunityPeriodOrWhenDisabled() throws Exception {
		startWithAResumePromotion().run("RalnevanXPromotion.setImmunity 60", "Ralnevan.onResume",
				"RalnevanXPromotion.setImmunity 0", "RalnevanXPromotion.setEnabled false", "Ralnevan.onResume");
		assertEquals(0, dialogs());
		host.run("RalnevanXPromotion.setEnabled true", "Ralnevan.onResume");
		assertEquals(1, dialogs());
	}

	/** The game's end, as Ralnevan.onDestroy forwards it: the next test starts with no promotion loaded. */
	@After
	public void closeThePromotions() {
		RalnevanXPromotion.getInstance().onDestroy(host.activity());
	}
}
