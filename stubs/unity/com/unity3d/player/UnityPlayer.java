// Stand-in for the Unity engine's UnityPlayer. The engine is not rebuilt here: UnitySendMessage
// prints each message as "UnitySendMessage <node> <method> <param>" and keeps it, so that the
// host example and the tests can read what the game would have received.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	private static final List<String[]> s_messages = new ArrayList<>();

	public static void UnitySendMessage(String gameObject, String method, String msg) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + msg);
		synchronized (s_messages) {
			s_messages.add(new String[] { gameObject, method, msg });
		}
	}

	/** Every message sent so far, oldest first, as { node, method, param }. */
	public static List<String[]> messages() {
		synchronized (s_messages) {
			return new ArrayList<>(s_messages);
		}
	}

	public static void clearMessages() {
		synchronized (s_messages) {
			s_messages.clear();
		}
	}
}
