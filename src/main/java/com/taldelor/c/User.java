/*
 * Plain holder for a user's protocol state, which SdkTypes.UserInfo copies. The talk state arrives
 * as a small integer code.
 */
package com.taldelor.c;

/**
 * A user as the protocol gives it.
 */
public class User {
	public int id;
	public String name;
	/** talk state code, 0 to 3 */
	public int talkState;
	public int channelId;
	public boolean muted;
	public boolean deafened;
	public boolean recording;
	public boolean banned;
}
