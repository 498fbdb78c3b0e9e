/*
 * Checks that GetMarketCode answers mbga when sent before any initialization, and amkt once the CN
 * initialization line has run.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class MarketCodeTest extends HostCase {

	@Test
	public void answersMbgaBeforeInitialisationAndAmktAfter() throws Exception {
		start("GetMarketCode");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback GetMarketCode mbga"));
		host.run(INIT_CN, "GetMarketCode");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback GetMarketCode amkt"));
	}
}
