/*
 * Contract for cancelling playback echo from captured audio. process writes the cleaned samples
 * into its second array.
 */
package com.taldelor.audio;

/**
 * Echo cancellation of captured audio against what is played back.
 */
public interface EchoProcessor {
	void reset();

	void feedPlayback(short[] playback);

	void clearQueue();

	/**
	 * @return true when voice is detected in the processed audio
	 */
	Boolean process(short[] neared, short[] aecNeared, int neared_size);
}
