/*
 * Walks through the bridge end to end. It registers a Unity callback object and wires ApiServer
 * and VoiceChannelService the way the program does. It then feeds in a token, a channel join, a
 * member, a talk-state change and an error, printing the phone info and the token JSON along the
 * way.
 */
package com.taldelor;

import android.app.Activity;

import com.galberio.PhoneInfo;
import com.taldelor.service.ApiServer;
import com.taldelor.service.SdkClient;
import com.taldelor.service.SdkTypes;
import com.taldelor.service.VoiceChannelService;
import com.taldelor.voicechannel.unity3d.bridge.UnityVoiceChannelListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Unity's part, joins the SDK's classes as the program does and hands them a few
 * SDK callbacks; each message to Unity prints through the UnityPlayer stand-in.
 * Run: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		UnityVoiceChannelListener unity = new UnityVoiceChannelListener();
		// This callback object name prefixes every message sent to Unity.
		unity.addCallbackObject("VoiceChannelManager");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		System.out.println("PhoneInfo " + PhoneInfo.getUserOtherInfo(activity));

		ApiServer apiServer = new ApiServer(unity);
		VoiceChannelService service = new VoiceChannelService(apiServer, new SdkClient());

		// The strings are room id, host, port and UDP port, which become the ApiServer's token.
		service.onChannelInfo(SdkTypes.MessageType.ALSDKMsgCreateToken, new String[] {"12", "127.0.0.1", "8000", "8001"});
		System.out.println("RoomToken " + apiServer.getToken().toJson());
		service.onUserJoinChannel(SdkTypes.MessageType.ALSDKMsgJoinChannelSucceed, new SdkTypes.ChannelInfo(), null);
		SdkTypes.UserInfo alice = new SdkTypes.UserInfo();
		alice.userName = "alice";
		service.onUserJoinChannel(SdkTypes.MessageType.ALSDKMsgJoinedChannelUserState, null, alice);
		alice.talkState = SdkTypes.TalkState.ALSDKTalkStateTalking;
		// The talking state makes the service report onStartTalking for this user.
		service.onUserStateChanged(SdkTypes.MessageType.ALSDKMsgUserTalkStateChange, alice, null);
		// A full channel is reported to Unity as ErrorChannelIsFull.
		service.onError(SdkTypes.ErrorMessage.ALSDKErrorMsgChannelPermissionDenied,
				SdkTypes.PermissionDenyType.ALSDKPermissionDenied_DenyTypeChannelFull);
	}
}
