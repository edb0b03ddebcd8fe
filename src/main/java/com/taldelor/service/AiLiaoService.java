/*
 * Sends encoded voice over UDP to the host and UDP port named in a RoomToken, opening the socket
 * on the first send. It also creates the one echo canceller that every service and recorder share.
 * A VoiceRecorder is built around a service, as VoiceTest does.
 */
package com.taldelor.service;

import com.taldelor.audio.EchoProcessor;
import com.taldelor.audio.NativeEchoCanceller;
import com.taldelor.set.Globals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The voice connection of one room: sends voice frames by UDP to the room token's server.
 */
public class AiLiaoService {
	/**
	 * Shared by every recorder, which locks on it; made and initialised by the first service.
	 */
	public static EchoProcessor m_ec;

	/**
	 * False until the caller allows talking.
	 */
	public final AtomicBoolean bCanSpeak = new AtomicBoolean(false);

	private final RoomToken token;
	private final int codec;
	private DatagramSocket socket;
	private InetAddress server;

	public AiLiaoService(RoomToken token, int codec) {
		this.token = token;
		this.codec = codec;
		// The class lock means that two services built at the same time still create and init only
		// one canceller. Later services reuse that canceller.
		synchronized (AiLiaoService.class) {
			if (m_ec == null) {
				NativeEchoCanceller canceller = new NativeEchoCanceller();
				canceller.init();
				m_ec = canceller;
			}
		}
	}

	public int getCodec() {
		return codec;
	}

	/**
	 * synchronized serialises sends and the lazy socket setup. The host is resolved once, but the
	 * UDP port is read from the token on every send.
	 */
	public synchronized void sendUdpMessage(byte[] data, int length) {
		try {
			if (socket == null) {
				server = InetAddress.getByName(token.getIp());
				socket = new DatagramSocket();
			}
			socket.send(new DatagramPacket(data, length, server, token.getUdpPort()));
		} catch (IOException e) {
			Globals.logError(this, "UDP send failed: " + e);
		}
	}
}
