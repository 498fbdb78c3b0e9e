/*
 * Buys four swords at 30 each, 120 coins, against a balance of 100. This gives a short-balance
 * toast, the coin history page opened in RalnevanActivity, and a cancel sent to Unity. Leaving the
 * page unchanged produces nothing more; raising the balance to 200 before leaving shows the
 * confirm dialog again.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class ShortBalanceTest extends HostCase {
	static final String BUY_4 = "CreateTransaction {id::a1,name::Sword,price::30,description::d,imageUrl::u,quantity::4},{Comment::hi}";

	@Test
	public void opensTheBankAndAsksAgainAfterATopUp() throws Exception {
		start(INIT_CN, "checkLoginStatus", BUY_4);
		assertTrue(host.saw("TOAST  Coins are not enough for this purchase. Please top up."));
		assertTrue(host.out.contains("INTENT .RalnevanActivity url=" + host.server.base() + "/_coin_hist?"));
		assertTrue(host.saw("UnitySendMessage RalnevanCallback TransactionWithDialogCompleteCancel CreateTransaction cancel"));

		// left with Back and no change: nothing more
		int before = host.out.size();
		host.run("back");
		String after = host.out.subList(before, host.out.size()).toString();
		assertTrue(after, after.contains("CLOSED RalnevanActivity"));
		assertFalse(after, after.contains("DIALOG") || after.contains("TOAST") || after.contains("INTENT") || after.contains("Transaction"));

		// topped up on the page: the same purchase is asked again on the new balance
		host.run(BUY_4);
		// Set while the page is open, as a top-up made there would change it.
		host.server.balanceOf("10001").addProperty("balance", 200);
		host.run("back");
		assertTrue(host.saw("DIALOG Confirm purchase | Item: Sword x 4\nTotal: 120 Coins\nBalance: 200 Coins"));
	}
}
