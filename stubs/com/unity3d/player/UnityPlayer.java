// Stand-in for Unity's com.unity3d.player.UnityPlayer (the game engine hosting the SDK): prints and keeps the messages.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	/** One UnitySendMessage call. */
	public static class Message {
		public final String object;
		public final String method;
		public final String text;

		public Message(String object, String method, String text) {
			this.object = object;
			this.method = method;
			this.text = text;
		}

		@Override
		public String toString() {
			return "UnitySendMessage " + object + " " + method + " " + text;
		}
	}

	/** Every call so far, oldest first. */
	public static final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

	public static void UnitySendMessage(String object, String method, String text) {
		Message message = new Message(object, method, text);
		messages.add(message);
		System.out.println(message);
	}

	public static void clearMessages() {
		messages.clear();
	}
}
