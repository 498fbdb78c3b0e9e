package com.ralnevan.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class PushSendTest extends HostCase {
	static final String OK = "UnitySendMessage RalnevanCallback OnPushSendCompleteSuccess ";

	@Test
	public void sendsToBobAndFailsForNobody() throws Exception {
		start(INIT_CN, "checkLoginStatus",
				"send {recipientId::10002,badge::1,message::hi, bob,sound::s,collapseKey::c,style::normal,iconUrl::u,extras::a:1,b:2}");
		String line = null;
		for (String printed : host.out) {
			line = printed.startsWith(OK) ? printed : line;
		}
		JsonObject sent = JsonParser.parseString(line.substring(OK.length())).getAsJsonObject();
		assertEquals("10002", sent.get("recipientId").getAsString());
		JsonObject payload = sent.getAsJsonObject("payload");
		assertEquals("hi, bob", payload.get("message").getAsString());
		assertEquals("{\"a\":\"1\",\"b\":\"2\"}", payload.get("extras").toString());
		assertEquals("s c normal u", payload.get("sound").getAsString() + " " + payload.get("collapseKey").getAsString() + " "
				+ payload.get("style").getAsString() + " " + payload.get("iconUrl").getAsString());

		host.run("send {recipientId::99999,badge::1,message::hi,sound::s,collapseKey::c,style::normal,iconUrl::u,extras::a:1}");
		assertTrue(host.saw("OnPushSendCompleteError {\"code\":404,\"description\":\"recipient not found\"}"));
	}
}
