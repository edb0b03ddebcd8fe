package com.taldelor.c;

/**
 * A user as the protocol gives it.
 */
public class c {
	/** user id */
	public int b;
	/** user name */
	public String c;
	/** talk state code, 0 to 3 */
	public int e;
	/** channel id */
	public int f;
	/** muted */
	public boolean h;
	/** deafened */
	public boolean i;
	/** recording */
	public boolean j;
	/** banned */
	public boolean k;
}
