/*
 * Six swords at 45 cost 270, so with a balance of 250 the bank page opens. A balance of 260 on
 * return is still short. The test expects a processing toast and a cancel, with neither the page
 * reopened nor the short-balance toast shown.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class TopUpStillShortTest extends HostCase {

	@Test
	public void aTopUpThatIsStillShortWaitsForTheCharge() throws Exception {
		start(INIT_CN, "checkLoginStatus");
		host.server.balanceOf("10001").addProperty("balance", 250);
		host.run("CreateTransaction {id::a1,name::Sword,price::45,description::d,imageUrl::u,quantity::6},{Comment::hi}");
		assertTrue(host.saw("INTENT .RalnevanActivity url="));

		host.server.balanceOf("10001").addProperty("balance", 260);
		int before = host.out.size();
		host.run("back");
		String after = host.out.subList(before, host.out.size()).toString();
		assertTrue(after, after.contains("TOAST Your top-up is being processed. Please wait a moment."));
		assertTrue(after, after.contains("TransactionWithDialogCompleteCancel CreateTransaction cancel"));
		assertFalse(after, after.contains("INTENT") || after.contains("TOAST  Coins"));
	}
}
