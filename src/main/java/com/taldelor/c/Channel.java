/*
 * Plain holder for a channel's id and name, which SdkTypes.ChannelInfo copies.
 */
package com.taldelor.c;

/**
 * A channel as the protocol gives it.
 */
public class Channel {
	public int id;
	public String name;
}
