/*
 * Plain JUnit tests of how SdkTypes.ChannelInfo and UserInfo copy fields from the protocol's
 * Channel and User.
 */
package com.taldelor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldelor.c.Channel;
import com.taldelor.c.User;

import org.junit.Test;

public class SdkTypesTest {
	@Test
	public void channelInfoCopiesTheChannelAndKeepsItOnNull() {
		Channel channel = new Channel();
		channel.id = 5;
		channel.name = "lobby";
		SdkTypes.ChannelInfo info = new SdkTypes.ChannelInfo();

		info.update(channel);
		// A null channel leaves the fields from the previous update.
		info.update(null);

		assertEquals(5, info.channelId);
		assertEquals("lobby", info.channelName);
	}

	@Test
	public void userInfoCopiesTheUserAndKeepsTalkStateOnUnknownCode() {
		User user = new User();
		user.id = 9;
		user.name = "alice";
		// Code 3 maps to ALSDKTalkStateShouting.
		user.talkState = 3;
		user.channelId = 5;
		user.muted = true;
		user.banned = true;
		SdkTypes.UserInfo info = new SdkTypes.UserInfo();

		info.update(user);
		assertEquals(SdkTypes.TalkState.ALSDKTalkStateShouting, info.talkState);
		// The unknown code 4 leaves talkState at Shouting, while the other fields are still
		// copied.
		user.talkState = 4;
		info.update(user);

		assertEquals(9, info.userId);
		assertEquals("alice", info.userName);
		assertEquals(5, info.channelId);
		assertTrue(info.muted && info.banned && !info.deafened && !info.recording);
		// permission is not taken from User and stays -1.
		assertEquals(-1, info.permission);
		assertEquals(SdkTypes.TalkState.ALSDKTalkStateShouting, info.talkState);
	}
}
