/*
 * Buys two swords, then checks GetPendingTransaction three times. It returns the authorized
 * transaction tx1 with its items and comment, returns nothing once tx1 is closed, and returns
 * error 401 after logout.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class PendingTransactionTest extends HostCase {

	@Test
	public void answersTheAuthorizedTransactionsUntilClosedAndAnErrorAfterLogout() throws Exception {
		start(INIT_CN, "checkLoginStatus",
				"CreateTransaction {id::a1,name::Sword,price::30,description::d,imageUrl::u,quantity::2},{Comment::hi}", "press Buy",
				"GetPendingTransaction");
		assertTrue(host.saw(TransactionTest.SENT + "TransactionCompleteSuccess {\"id\":\"tx1\",\"items\":[{\"quantity\":2,"
				+ "\"item\":{\"id\":\"a1\",\"name\":\"Sword\",\"price\":30,"));
		assertTrue(host.saw("\"comment\":\"hi\",\"state\":\"authorized\""));

		host.run("CloseTransaction tx1");
		// Only output after this point is checked, because the earlier success line is still in
		// host.out.
		int before = host.out.size();
		host.run("GetPendingTransaction");
		assertFalse(host.out.subList(before, host.out.size()).toString().contains("TransactionComplete"));

		// Logout takes effect only after OK is pressed.
		host.run("Logout", "press OK", "GetPendingTransaction");
		assertTrue(host.saw(TransactionTest.SENT + "TransactionCompleteError {\"code\":401,\"description\":\"not logged in\"}"));
	}
}
