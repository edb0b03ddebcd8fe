/*
 * Checks RoomToken's JSON form: a full round trip, and a parse that stops at a missing port key.
 */
package com.taldelor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomTokenTest {
	@Test
	public void jsonRoundTrip() {
		RoomToken token = new RoomToken(12, "127.0.0.1", 8000, 8001);
		token.setValidated(true);

		RoomToken back = new RoomToken(token.toJson());

		assertEquals(12, back.getRoomId());
		assertEquals("127.0.0.1", back.getIp());
		assertEquals(8000, back.getPort());
		assertEquals(8001, back.getUdpPort());
		assertTrue(back.isValidated());
	}

	@Test
	public void missingPortKeepsTheFieldsReadBeforeIt() {
		// Without port, roomId and ip are read, but udpPort and validated keep their defaults even
		// though they are present in the JSON.
		RoomToken token = new RoomToken("{\"roomId\":7,\"ip\":\"127.0.0.1\",\"udpPort\":9,\"validated\":true}");

		assertEquals(7, token.getRoomId());
		assertEquals("127.0.0.1", token.getIp());
		assertEquals(0, token.getUdpPort());
		assertFalse(token.isValidated());
	}
}
