/*
 * Declares an empty interface in the audio package with no members.
 */
package com.taldelor.audio;

public interface AudioCallback {
}
