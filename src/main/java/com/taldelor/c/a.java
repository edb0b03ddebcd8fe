package com.taldelor.c;

/**
 * A channel as the protocol gives it.
 */
public class a {
	/** channel id */
	public int b;
	/** channel name */
	public String c;
}
