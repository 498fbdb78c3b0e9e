package com.ralnevan.android.social.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class BankPagesTest extends HostCase {
	static final String PAGE = "INTENT .RalnevanActivity url=";

	@Test
	public void opensThePagesAndTellsWhenTheyClose() throws Exception {
		start(INIT_CN, "wait 3000", "showBankUi");
		String base = host.server.base();
		assertTrue(host.out.contains(PAGE + base + "/_coin_hist?"));
		assertFalse(host.saw("OnDialogComplete"));
		host.run("back");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback OnDialogComplete showBankUi :onDismiss"));

		host.run("LaunchPortalApp");
		assertTrue(host.out.contains(PAGE + base + "/"));
		assertFalse(host.saw("LaunchPortalApp:"));
		host.run("back");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback OnDialogComplete LaunchPortalApp:"));

		host.run("openCustomerServicePage", "back", "openAccountRechargePage", "hasCustomerService", "getAffcode");
		assertTrue(host.out.contains(PAGE + base + "/_cs_index?"));
		assertTrue(host.out.lastIndexOf(PAGE + base + "/_coin_hist?") > host.out.indexOf(PAGE + base + "/_cs_index?"));
		assertTrue(host.out.contains("hasCustomerService -> true"));
		assertTrue(host.out.contains("getAffcode -> 10001"));
	}
}
