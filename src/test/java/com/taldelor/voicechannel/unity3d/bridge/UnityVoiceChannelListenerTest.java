/*
 * Checks that the listener relays each event to every registered callback object with a JSON
 * parameter, and that its set of objects follows add, remove and clear.
 */
package com.taldelor.voicechannel.unity3d.bridge;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityVoiceChannelListenerTest {
	private final UnityVoiceChannelListener listener = new UnityVoiceChannelListener();

	@Test
	public void sendsEachEventOnceToEveryCallbackObject() {
		listener.addCallbackObject("Voice");
		listener.addCallbackObject("Hud");
		// The second add of Voice must not create a second target, because the expected list has
		// one line per distinct object, in the order they were first added.
		listener.addCallbackObject("Voice");

		assertEquals(Arrays.asList("Voice onSilencedStateChanged {\"silenced\":true,\"userId\":\"bob\"}",
				"Hud onSilencedStateChanged {\"silenced\":true,\"userId\":\"bob\"}"),
				UnityMessages.of(() -> listener.onSilencedStateChanged(true, "bob")));
	}

	@Test
	public void sendsNothingWithoutCallbackObjectsAndHonoursRemoveAndClear() {
		assertEquals(Collections.emptyList(), UnityMessages.of(() -> listener.onExit(true)));
		// Removing an object that was never added must throw nothing.
		listener.removeCallbackObject("Voice");
		listener.addCallbackObject("Voice");
		listener.addCallbackObject("Hud");
		listener.removeCallbackObject("Voice");

		assertEquals(Arrays.asList("Hud onExit {\"success\":true}"), UnityMessages.of(() -> listener.onExit(true)));
		listener.clearCallbackObjects();
		assertEquals(Collections.emptyList(), UnityMessages.of(() -> listener.onExit(true)));
	}
}
