package com.ralnevan.mobagexpromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.Host;
import com.ralnevan.example.HostCase;
import com.ralnevan.mobagexpromotion.utils.MXPPreferencesUtils;
import com.ralnevan.standin.PlatformServer;

import org.junit.Test;

public class InitialisationTest extends HostCase {
	/** The game's set-up of the cross-promotion, then its initialisation. */
	static final String[] SET_UP = { "RalnevanXPromotion.setEnabled true", "RalnevanXPromotion.setUserId 10001",
			"RalnevanXPromotion.setGameId 12000001", "RalnevanXPromotion.setAffcode 10001",
			"RalnevanXPromotion.setProductionConsumerSecret prod-77", "RalnevanXPromotion.setSandboxConsumerSecret sand-77",
			"RalnevanXPromotion.initalization" };

	static int promotionFetches(Host host) {
		int fetches = 0;
		for (PlatformServer.Call call : host.server.calls.toArray(new PlatformServer.Call[0])) {
			fetches += call.path.endsWith("/getpromotion") ? 1 : 0;
		}
		return fetches;
	}

	@Test
	public void fetchesAndStoresThePromotionsOnceAUserIdIsSet() throws Exception {
		start("RalnevanXPromotion.setEnabled true", "RalnevanXPromotion.initalization");
		assertTrue(host.saw("initalization threw com.ralnevan.mobagexpromotion.exception.MXPInitFailedException"));
		assertEquals(0, promotionFetches(host));

		host.run(SET_UP);
		assertEquals(1, promotionFetches(host));
		// the secrets set through the API, not the manifest's; the manifest's env is a sandbox one
		assertEquals("prod-77", MXPGlobalVAR.productionConsumerSecret);
		assertEquals("sand-77", MXPGlobalVAR.consumerSecret);
		assertTrue(host.server.calls.toString().contains("&userId=10001"));
		assertTrue(MXPPreferencesUtils.getPromotions(host.activity()).contains("\"Castle\""));

		// the game closes and starts again: the stored promotions are loaded, not fetched again
		RalnevanXPromotion.getInstance().onDestroy(host.activity());
		host.run("RalnevanXPromotion.initalization", "RalnevanXPromotion.requestManualAD");
		assertEquals(1, promotionFetches(host));
		assertTrue(host.saw("DIALOG [Castle] [close]"));
	}
}
