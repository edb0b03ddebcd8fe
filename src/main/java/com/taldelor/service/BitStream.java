/*
 * A cursor over a fixed byte array, used to build and parse voice packets. Reads and writes share
 * one position. Any access past the end clears a sticky valid flag, and after that every access
 * does nothing until rewind.
 */
package com.taldelor.service;

/**
 * Reads and writes a voice packet over a byte array: single bytes, variable-length integers
 * (seven bits a byte, low bits first, the top bit set while more follow) and raw bytes.
 */
public class BitStream {
	private final byte[] buffer;
	private int position;
	private boolean valid = true;

	public BitStream(byte[] buffer) {
		this.buffer = buffer;
	}

	public void rewind() {
		position = 0;
		valid = true;
	}

	/**
	 * @return the next byte, 0 to 255, or 0 past the end
	 */
	public int next() {
		// Once the stream is invalid, fits stays false, so every later read returns 0.
		if (!fits(1)) return 0;
		return buffer[position++] & 0xff;
	}

	public long readLong() {
		long value = 0;
		// Reads at most ten bytes, for shifts 0 to 63. For example, the bytes 0xAC then 0x02 give
		// 44 + (2 << 7) = 300.
		for (int shift = 0; shift < 64 && valid; shift += 7) {
			int b = next();
			value |= (long) (b & 0x7f) << shift;
			if ((b & 0x80) == 0) break;
		}
		return value;
	}

	public void writeLong(long value) {
		do {
			int b = (int) (value & 0x7f);
			// The unsigned shift makes negative values end after ten bytes instead of looping
			// forever.
			value >>>= 7;
			if (!fits(1)) return;
			// The continuation bit is set only while bits remain, so 300 is written as 0xAC then
			// 0x02.
			buffer[position++] = (byte) (value != 0 ? b | 0x80 : b);
		} while (value != 0);
	}

	public void readBytes(byte[] dest, int length) {
		// All or nothing: a short buffer copies nothing, so dest keeps its contents (zeros when
		// readBytes(int) made it).
		if (!fits(length)) return;
		System.arraycopy(buffer, position, dest, 0, length);
		position += length;
	}

	public byte[] readBytes(int length) {
		byte[] dest = new byte[length];
		readBytes(dest, length);
		return dest;
	}

	public void writeBytes(byte[] source) {
		if (!fits(source.length)) return;
		System.arraycopy(source, 0, buffer, position, source.length);
		position += source.length;
	}

	/**
	 * @return false once a read or write went past the end
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @return the bytes up to the position
	 */
	public int size() {
		return position;
	}

	private boolean fits(int length) {
		// This only ever clears valid, and a failed check does not move the position.
		if (position + length > buffer.length) valid = false;
		return valid;
	}
}
