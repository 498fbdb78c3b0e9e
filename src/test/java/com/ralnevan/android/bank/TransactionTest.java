/*
 * Walks transaction tx1 through get, open, continue, close and cancel after a purchase, checking
 * the state in each answer. It also checks that continue reuses the confirm dialog, that an
 * unknown id gives 404 on both callback kinds, and that a request with no Comment still completes.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.ralnevan.example.HostCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TransactionTest extends HostCase {
	static final String SENT = "UnitySendMessage RalnevanCallback ";

	@Test
	public void getsOpensContinuesClosesAndCancels() throws Exception {
		start(INIT_CN, "checkLoginStatus",
				"CreateTransaction {id::a1,name::Sword,price::30,description::d,imageUrl::u,quantity::2},{Comment::hi}", "press Buy",
				"GetTransaction tx1", "OpenTransaction tx1", "ContinueTransaction tx1", "press Buy", "CloseTransaction tx1",
				"CancelTransaction tx1", "GetTransaction nope", "ContinueTransaction nope");
		// One state per TransactionCompleteSuccess line, in order: the get sees authorized, then
		// open, close and cancel each report their new state.
		assertEquals("[authorized, open, closed, canceled]", states("TransactionCompleteSuccess").toString());
		// created, then continued through the same confirm dialog
		assertEquals("[authorized, authorized]", states("TransactionWithDialogCompleteSuccess").toString());
		int dialogs = 0;
		for (String line : host.out) {
			dialogs += line.startsWith("DIALOG Confirm purchase | Item: Sword x 2\nTotal: 60 Coins") ? 1 : 0;
		}
		// Two confirm dialogs: one for the create and one for the continue.
		assertEquals(2, dialogs);
		assertTrue(host.saw(SENT + "TransactionCompleteError {\"code\":404,\"description\":\"transaction not found\"}"));
		assertTrue(host.saw(SENT + "TransactionWithDialogCompleteError {\"code\":404,\"description\":\"transaction not found\"}"));

		// a request without a Comment is bought all the same
		host.run("CreateTransaction {id::a1,name::Sword,price::30,description::d,imageUrl::u,quantity::1}", "press Buy");
		assertEquals("[authorized, authorized, authorized]", states("TransactionWithDialogCompleteSuccess").toString());
	}

	/**
	 * Collects the state field from every line sent with the given method, parsing the JSON that
	 * follows the prefix, the method name and one space.
	 */
	private List<String> states(String method) {
		List<String> states = new ArrayList<String>();
		for (String line : host.out) {
			if (line.startsWith(SENT + method + " ")) {
				states.add(JsonParser.parseString(line.substring((SENT + method + " ").length())).getAsJsonObject().get("state").getAsString());
			}
		}
		return states;
	}
}
