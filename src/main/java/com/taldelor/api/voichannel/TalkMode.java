/*
 * Talk modes a channel reports. Reordering these constants changes the numbers that are sent.
 */
package com.taldelor.api.voichannel;

/**
 * A channel's talk mode; Unity receives the ordinal.
 */
public enum TalkMode {
	FreedomTalk,
	AdminTalk
}
