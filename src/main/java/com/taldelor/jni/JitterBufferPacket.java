/*
 * Plain mutable holder of one packet's bytes and timing fields for the native jitter buffer.
 */
package com.taldelor.jni;

/**
 * One packet handed to and taken from the native jitter buffer.
 */
public class JitterBufferPacket {
	public byte[] data;
	public int len;
	public int timestamp;
	public int span;
	public int sequence;
}
