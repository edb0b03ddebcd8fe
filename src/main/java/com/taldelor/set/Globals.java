/*
 * Static helpers that tag each Android log line with the simple class name of the object passed as
 * owner. A null owner throws.
 */
package com.taldelor.set;

import android.util.Log;

/**
 * Logging shared by the SDK classes, tagged with the owner's class name.
 */
public class Globals {
	public static void logInfo(Object owner, String message) {
		Log.i(owner.getClass().getSimpleName(), message);
	}

	public static void logError(Object owner, String message) {
		Log.e(owner.getClass().getSimpleName(), message);
	}
}
