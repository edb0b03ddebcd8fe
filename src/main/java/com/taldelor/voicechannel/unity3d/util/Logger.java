/*
 * Thin static wrappers over Android's info and error logging, using a tag the caller supplies.
 */
package com.taldelor.voicechannel.unity3d.util;

import android.util.Log;

public class Logger {
	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
