/*
 * Captures everything printed to System.out while an action runs, restoring the previous stream in
 * finally even if the action throws, then keeps only lines with the send-message prefix, stripped
 * of it.
 */
package com.taldelor.voicechannel.unity3d.bridge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the lines that the UnityPlayer stand-in prints while an action runs, each as
 * "object method param".
 */
public class UnityMessages {
	public static List<String> of(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		List<String> messages = new ArrayList<String>();
		for (String line : bytes.toString().split("\n")) {
			if (line.startsWith("UnitySendMessage ")) messages.add(line.substring("UnitySendMessage ".length()));
		}
		// The list is empty when nothing was sent.
		return messages;
	}
}
