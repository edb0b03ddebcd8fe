package com.taldelor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldelor.c.a;
import com.taldelor.c.c;

import org.junit.Test;

public class SdkTypesTest {
	@Test
	public void channelInfoCopiesTheChannelAndKeepsItOnNull() {
		a channel = new a();
		channel.b = 5;
		channel.c = "lobby";
		SdkTypes.ChannelInfo info = new SdkTypes.ChannelInfo();

		info.update(channel);
		info.update(null);

		assertEquals(5, info.channelId);
		assertEquals("lobby", info.channelName);
	}

	@Test
	public void userInfoCopiesTheUserAndKeepsTalkStateOnUnknownCode() {
		c user = new c();
		user.b = 9;
		user.c = "alice";
		user.e = 3;
		user.f = 5;
		user.h = true;
		user.k = true;
		SdkTypes.UserInfo info = new SdkTypes.UserInfo();

		info.update(user);
		assertEquals(SdkTypes.TalkState.ALSDKTalkStateShouting, info.talkState);
		user.e = 4;
		info.update(user);

		assertEquals(9, info.userId);
		assertEquals("alice", info.userName);
		assertEquals(5, info.channelId);
		assertTrue(info.muted && info.banned && !info.deafened && !info.recording);
		assertEquals(-1, info.permission);
		assertEquals(SdkTypes.TalkState.ALSDKTalkStateShouting, info.talkState);
	}
}
