/*
 * Checks the stored unfinished-purchase flow. A record holding only its type is never offered. A
 * full record is offered on every check until a resend succeeds after login. That resend posts
 * bankreceipt.resend with the order id and signature, and removes the record from the preferences
 * file.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;
import com.ralnevan.standin.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OrphanedReceiptTest extends HostCase {
	static final String RECORD = "{\"type\":\"inapp\",\"unit_price\":\"30\",\"user_id\":\"10001\",\"app_id\":\"12000001\",\"order_info\":\"x\",\"order_sign\":\"y\"}";
	static final String CHECK = "PurchaseController.checkOrphanedReceipt";

	@Test
	public void resendsAStoredReceiptAndClearsIt() throws Exception {
		// a record without its signed data is not offered
		start(INIT_CN, "PurchaseController.storeOrphanedData o0 {\"type\":\"inapp\"}", CHECK);
		assertEquals(0, dialogs());

		// not logged in: the resend is refused and the record stays
		host.run("PurchaseController.storeOrphanedData o1 " + RECORD, CHECK, "press Resend", "checkLoginStatus", CHECK);
		// Two dialogs in total: the first check offered o1, Resend was refused before login, and
		// the check after login offered o1 again.
		assertEquals(2, dialogs());
		assertTrue(host.saw("DIALOG Unfinished purchase | A purchase was not completed. Send its receipt again? [Cancel] [Resend]"));

		host.run("press Resend", CHECK);
		// Still two, because the successful resend cleared the record and the last check offers
		// nothing.
		assertEquals(2, dialogs());
		List<String> resent = new ArrayList<String>();
		for (PlatformServer.Call call : host.server.callsTo("/social/api")) {
			if (call.body.contains("bankreceipt.resend")) {
				resent.add(call.body);
			}
		}
		// Both Resend presses reached the server; the second, made after login, must carry o1 and
		// its signature.
		assertEquals(2, resent.size());
		assertTrue(resent.get(1).contains("\"order_id\":\"o1\"") && resent.get(1).contains("\"order_sign\":\"y\""));
		assertFalse(host.activity().getSharedPreferences("RalnevanNativeSdkOrphanedData", 0).contains("o1"));
	}

	private int dialogs() {
		int n = 0;
		for (String line : host.out) {
			n += line.startsWith("DIALOG Unfinished purchase") ? 1 : 0;
		}
		return n;
	}
}
