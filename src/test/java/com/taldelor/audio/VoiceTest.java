/*
 * End-to-end audio tests. A real VoiceRecorder reads a 440 Hz tone from a shadowed microphone and
 * sends packets over UDP to a loopback socket. The tests parse those packets with BitStream, relay
 * them and decode them with AudioDecoder, and separately check the native echo canceller. Shared
 * helpers build tone blocks, run a recording and parse packet headers.
 */
package com.taldelor.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldelor.service.AiLiaoService;
import com.taldelor.service.BitStream;
import com.taldelor.service.RoomToken;
import com.taldelor.set.StatsMonitor;
import com.taldelor.user.UserSession;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	private static final int CODEC = 4;
	private static final String SENT = "monitor.single_voice_data_send";
	private DatagramSocket server;
	private AiLiaoService service;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free loopback port. The five-second timeout makes a missing packet fail
		// the test instead of hanging it.
		server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		// The token's UDP port points the service at the test socket.
		service = new AiLiaoService(new RoomToken(1, "127.0.0.1", 0, server.getLocalPort()), CODEC);
		service.bCanSpeak.set(true);
		// The sent-bytes counter is shared across tests, so it is reset here and compared only
		// against this test's total.
		StatsMonitor.get(SENT).setValue(null);
	}

	@After
	public void tearDown() {
		server.close();
		ShadowAudioRecord.clearSource();
	}

	private static short[] tone(int amplitude, int from) {
		short[] block = new short[320];
		for (int i = 0; i < block.length; i++) {
			// 320 samples at 8000 Hz is 40 ms. Starting at from keeps the phase continuous, so
			// block 2 starts at sample 640.
			block[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * (from + i) / 8000));
		}
		return block;
	}

	/** Runs a recorder on the microphone giving blocks of a tone, and returns what the server receives. */
	private List<byte[]> record(int amplitude, int blocks) throws Exception {
		int[] reads = {0};
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				System.arraycopy(tone(amplitude, reads[0] * size), 0, data, offset, size);
				// Interrupting the recorder thread after the last block is what ends the
				// recording.
				if (++reads[0] == blocks) Thread.currentThread().interrupt();
				return size;
			}
		});
		Thread recorder = new Thread(new VoiceRecorder(service, CODEC));
		recorder.start();
		// The join is bounded so that a stuck recorder cannot hang the suite.
		recorder.join(20000);
		List<byte[]> packets = new ArrayList<byte[]>();
		byte[] last;
		do {
			DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
			server.receive(packet);
			last = Arrays.copyOf(packet.getData(), packet.getLength());
			packets.add(last);
		} while ((header(last)[2] & 0x2000) == 0);
		return packets;
	}

	/** codec, timestamp, length and flags, payload start */
	private static long[] header(byte[] packet) {
		BitStream bits = new BitStream(packet);
		// The top three bits of the first byte are the codec, so codec 4 is written as 4 << 5 =
		// 128.
		long codec = bits.next() >> 5;
		long timestamp = bits.readLong();
		// The low 13 bits hold the payload length, and bit 0x2000 is the last-frame flag.
		long head = bits.readLong();
		return new long[] {codec, timestamp, head, bits.size()};
	}

	/** The packet as the server relays it: the sender's session written after the first byte. */
	private static byte[] relay(byte[] packet, int session) {
		// Ten spare bytes fit any varint session. Session 7 takes one byte, so the relayed packet
		// is one byte longer than the original.
		byte[] relayed = new byte[packet.length + 10];
		relayed[0] = packet[0];
		BitStream bits = new BitStream(relayed);
		bits.next();
		bits.writeLong(session);
		bits.writeBytes(Arrays.copyOfRange(packet, 1, packet.length));
		return Arrays.copyOf(relayed, bits.size());
	}

	@Test
	public void recorderSendsEncodedVoiceFramesByUdp() throws Exception {
		List<byte[]> packets = record(8000, 10);

		// Ten voiced blocks give eleven packets, and only the eleventh carries the last-frame
		// flag.
		assertEquals(11, packets.size());
		long total = 0;
		for (int i = 0; i < packets.size(); i++) {
			long[] header = header(packets.get(i));
			assertEquals(CODEC, header[0]);
			// Timestamps step by 4 per packet: 0, 4, 8 and so on.
			assertEquals(4 * i, header[1]);
			assertEquals(80, header[2] & 0x1fff);
			// Every payload is exactly 80 bytes, following the header.
			assertEquals(header[3] + 80, packets.get(i).length);
			assertEquals(i == 10, (header[2] & 0x2000) != 0);
			total += packets.get(i).length;
		}
		// The counter holds a Long, so it must equal the boxed total of all packet lengths.
		assertEquals(total, StatsMonitor.get(SENT).getValue());
	}

	@Test
	public void silenceSendsOnlyTheLastFrame() throws Exception {
		List<byte[]> packets = record(0, 5);

		assertEquals(1, packets.size());
		// Silence sends only the closing frame, stamped 20 after five blocks of 4 each.
		assertEquals(20, header(packets.get(0))[1]);
		assertEquals((long) packets.get(0).length, StatsMonitor.get(SENT).getValue());
	}

	@Test
	public void echoCancellerFlagsVoiceAndNotSilence() {
		NativeEchoCanceller canceller = new NativeEchoCanceller();
		canceller.init();
		short[] out = new short[320];
		// Silent playback leaves no echo to remove, so the tone must pass through and be flagged
		// as voice.
		canceller.feedPlayback(new short[320]);

		for (int i = 0; i < 4; i++) {
			assertTrue(canceller.process(tone(8000, 320 * i), out, 320));
		}
		assertTrue(Math.abs(out[40]) + Math.abs(out[100]) + Math.abs(out[200]) > 0);
		canceller.reset();
		// After reset, a silent frame reports no voice.
		assertFalse(canceller.process(new short[320], out, 320));
	}

	@Test
	public void decoderDecodesRelayedFramesIntoAContinuousTone() throws Exception {
		List<byte[]> packets = record(8000, 12);
		AudioDecoder decoder = new AudioDecoder(new UserSession(), CODEC, true, 0);
		int[] ready = {0};
		for (byte[] packet : packets) {
			byte[] relayed = relay(packet, 7);
			// Each accepted packet calls the ready callback exactly once.
			assertTrue(decoder.feedPacket(new BitStream(relayed), relayed, d -> ready[0]++));
		}
		assertEquals(packets.size(), ready[0]);

		float[] heard = new float[320 * packets.size()];
		for (int i = 0; i < packets.size(); i++) {
			assertTrue(decoder.decodeFrame());
			assertEquals(320, decoder.getOutput().length);
			System.arraycopy(decoder.getOutput(), 0, heard, 320 * i, 320);
		}
		// a pure tone obeys y[n] = 2 cos(w) y[n-1] - y[n-2]; a sign-flipped frame breaks it at its edges
		double c = 2 * Math.cos(2 * Math.PI * 440 / 8000), worst = 0, peak = 0;
		// Skips the first three frames and the last one, checking only the steady middle.
		for (int n = 320 * 3; n < heard.length - 320; n++) {
			worst = Math.max(worst, Math.abs(heard[n] - c * heard[n - 1] + heard[n - 2]));
			peak = Math.max(peak, Math.abs(heard[n]));
		}
		assertTrue(peak > 0.01f);
		// A residual under 5% of the peak means no frame came out sign-flipped or broken at its
		// edges.
		assertTrue(worst < peak / 20);

		// Once the queue is drained, decodeFrame fails and the output is silence.
		assertFalse(decoder.decodeFrame());
		assertArrayEquals(new float[320], decoder.getOutput(), 0f);
	}

	@Test
	public void decoderRefusesOtherTypesAndOversizedPayloads() {
		AudioDecoder decoder = new AudioDecoder(new UserSession(), CODEC, true, 0);
		byte[] packet = new byte[700];
		packet[0] = (byte) (CODEC << 5);
		BitStream bits = new BitStream(packet);
		bits.next();
		bits.writeLong(7);
		bits.writeLong(0);
		// A declared payload of 600 bytes must be refused.
		bits.writeLong(600);
		assertFalse(decoder.feedPacket(new BitStream(packet), packet, d -> { }));

		// Type 1 in the top bits is refused even though the header is the same.
		packet[0] = (byte) (1 << 5);
		assertFalse(decoder.feedPacket(new BitStream(packet), packet, d -> { }));
	}
}
