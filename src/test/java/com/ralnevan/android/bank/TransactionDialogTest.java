/*
 * Checks the confirm dialog for two swords at 30 against a balance of 100. Buy posts
 * bankdebit.create and returns the authorized transaction to Unity, and Cancel returns a cancel. A
 * restricted balance gives error 409 and a notice, with no purchase dialog.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnevan.example.HostCase;
import com.ralnevan.standin.PlatformServer;

import org.junit.Test;

public class TransactionDialogTest extends HostCase {
	static final String BUY_2 = "CreateTransaction {id::a1,name::Sword,price::30,description::d,imageUrl::u,quantity::2},{Comment::hi}";
	static final String SENT = "UnitySendMessage RalnevanCallback TransactionWithDialogComplete";

	@Test
	public void buysAfterConfirmingAndCancels() throws Exception {
		start(INIT_CN, "checkLoginStatus", BUY_2);
		assertTrue(host.saw("DIALOG Confirm purchase | Item: Sword x 2\nTotal: 60 Coins\nBalance: 100 Coins"));
		host.run("press Buy");
		// the item's id and quantity are sent, never its price
		for (PlatformServer.Call call : host.server.callsTo("/social/api")) {
			if (call.body.contains("bankdebit.create")) {
				// Only the transaction object inside params is compared, as JSON text, so the key
				// order must match too.
				assertEquals("{\"comment\":\"hi\",\"state\":\"authorized\",\"items\":[{\"item\":{\"id\":\"a1\"},\"quantity\":2}]}",
						JsonParser.parseString(call.body).getAsJsonObject().getAsJsonObject("params").get("transaction").toString());
			}
		}
		// The loop keeps overwriting success, so the last success line wins; if none was sent it
		// stays null and the parse below fails.
		String success = null;
		for (String line : host.out) {
			success = line.startsWith(SENT + "Success ") ? line : success;
		}
		// The transaction JSON is whatever follows the prefix on that line.
		JsonObject t = JsonParser.parseString(success.substring((SENT + "Success ").length())).getAsJsonObject();
		assertEquals("authorized", t.get("state").getAsString());
		assertEquals("hi", t.get("comment").getAsString());
		JsonObject bought = t.getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals(2, bought.get("quantity").getAsInt());
		assertEquals("Sword", bought.getAsJsonObject("item").get("name").getAsString());
		assertEquals(30, bought.getAsJsonObject("item").get("price").getAsInt());

		host.run(BUY_2, "press Cancel");
		assertTrue(host.saw(SENT + "Cancel CreateTransaction cancel"));

		// a restricted balance: error 409, then the warning, and no dialog to buy
		host.server.balanceOf("10001").addProperty("state", "restricted");
		// Earlier output is excluded because the earlier purchase already showed a Confirm
		// purchase dialog.
		int before = host.out.size();
		host.run(BUY_2);
		assertTrue(host.saw(SENT + "Error {\"code\":409,\"description\":\"User's balance is restricted\"}"));
		assertTrue(host.saw("DIALOG Notice | Your coin account cannot be used right now. [OK]"));
		assertFalse(host.out.subList(before, host.out.size()).toString().contains("Confirm purchase"));
	}
}
