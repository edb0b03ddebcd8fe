/*
 * Drives VoiceChannelService with SDK callbacks and checks the exact messages that reach Unity
 * through ApiServer and UnityVoiceChannelListener, as captured by UnityMessages.of. It covers the
 * event-to-message mapping and member announcements that reset when the connection is lost. It
 * also covers the error-code table and the rule that an invalid-channel rejection is retried
 * silently once per token.
 */
package com.taldelor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.service.SdkTypes.ErrorMessage;
import com.taldelor.service.SdkTypes.LoginFailReason;
import com.taldelor.service.SdkTypes.MessageType;
import com.taldelor.service.SdkTypes.PermissionDenyType;
import com.taldelor.voicechannel.unity3d.bridge.UnityMessages;
import com.taldelor.voicechannel.unity3d.bridge.UnityVoiceChannelListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceChannelServiceTest {
	private ApiServer apiServer;
	private VoiceChannelService service;

	@Before
	public void setUp() {
		UnityVoiceChannelListener listener = new UnityVoiceChannelListener();
		// Every captured message starts with this object name, as in Voice onJoinChannel.
		listener.addCallbackObject("Voice");
		apiServer = new ApiServer(listener);
		service = new VoiceChannelService(apiServer, new SdkClient());
	}

	private static SdkTypes.UserInfo user(String name, SdkTypes.TalkState talkState) {
		SdkTypes.UserInfo user = new SdkTypes.UserInfo();
		user.userName = name;
		user.talkState = talkState;
		return user;
	}

	private List<String> errors(ErrorMessage error, Object reason) {
		// Collects only the messages sent while onError runs.
		return UnityMessages.of(() -> service.onError(error, reason));
	}

	private static List<String> error(ErrorType type) {
		// The expected form of one error message is the ErrorType ordinal under the key exception.
		// For example, {"exception":1} is ErrorNetworkInvalid.
		return Arrays.asList("Voice onError {\"exception\":" + type.ordinal() + "}");
	}

	@Test
	public void sdkCallbacksReachUnity() {
		SdkTypes.UserInfo alice = user("alice", SdkTypes.TalkState.ALSDKTalkStateTalking);
		List<String> messages = UnityMessages.of(() -> {
			service.onChannelInfo(MessageType.ALSDKMsgCreateToken, new String[] {"12", "127.0.0.1", "8000", "8001"});
			// Login and token creation send nothing to Unity, which is why the expected list
			// starts at onJoinChannel.
			service.onMessage(MessageType.ALSDKMsgLoginSucceed, "login");
			service.onUserJoinChannel(MessageType.ALSDKMsgJoinChannelSucceed, new SdkTypes.ChannelInfo(), null);
			service.onUserJoinChannel(MessageType.ALSDKMsgJoinedChannelUserState, null, alice);
			service.onUserStateChanged(MessageType.ALSDKMsgUserTalkStateChange, alice, null);
			// The passive talk state gives onStopTalking.
			service.onUserStateChanged(MessageType.ALSDKMsgUserTalkStateChange,
					user("alice", SdkTypes.TalkState.ALSDKTalkStatePassive), null);
			// Admin mute and unmute map to onSilencedStateChanged true and false, while self mute
			// maps to onMuteStateChanged.
			service.onUserStateChanged(MessageType.ALSDKMsgUserMutedByAdmin, alice, null);
			service.onUserStateChanged(MessageType.ALSDKMsgUserUnMutedByAdmin, alice, null);
			service.onUserStateChanged(MessageType.ALSDKMsgUserSelfMutedOrDeafened, alice, null);
			service.onUserStateChanged(MessageType.ALSDKMsgUserRemovedSelfMuteOrDeafen, alice, null);
			service.onChannelInfo(MessageType.ALSDKMsgChannelGetMembersType, Collections.singletonMap("alice", MemberType.Admin));
			service.onChannelInfo(MessageType.ALSDKMsgChannelTalkingModeState, TalkMode.AdminTalk);
			service.onChannelInfo(MessageType.ALSDKMsgChannelGetMembersInfo, Collections.singletonMap("alice", "Al"));
			// Being kicked removes the member, which gives onRemoveChannelMember.
			service.onUserStateChanged(MessageType.ALSDKMsgUserKickedByAdmin, alice, null);
		});

		assertEquals(Arrays.asList(
				"Voice onJoinChannel {\"success\":true}",
				"Voice onGetChannelMember {\"userId\":\"alice\"}",
				"Voice onStartTalking {\"userId\":\"alice\"}",
				"Voice onStopTalking {\"userId\":\"alice\"}",
				"Voice onSilencedStateChanged {\"silenced\":true,\"userId\":\"alice\"}",
				"Voice onSilencedStateChanged {\"silenced\":false,\"userId\":\"alice\"}",
				"Voice onMuteStateChanged {\"muted\":true}",
				"Voice onMuteStateChanged {\"muted\":false}",
				"Voice notifyChannelMemberTypes {\"alice\":" + MemberType.Admin.ordinal() + "}",
				"Voice notifyChannelTalkMode {\"talkMode\":" + TalkMode.AdminTalk.ordinal() + "}",
				"Voice onGetUserNickname {\"alice\":\"Al\"}",
				"Voice onRemoveChannelMember {\"userId\":\"alice\"}"), messages);
		// The token is built from the String array: room 12, UDP port 8001, marked as validated.
		RoomToken token = apiServer.getToken();
		assertEquals(12, token.getRoomId());
		assertEquals("127.0.0.1", token.getIp());
		assertEquals(8001, token.getUdpPort());
		assertEquals(true, token.isValidated());
	}

	@Test
	public void knownUserIsAnnouncedOnceUntilTheConnectionIsLost() {
		Runnable join = () -> service.onUserJoinChannel(MessageType.ALSDKMsgJoinedChannelUserState, null,
				user("bob", null));

		// The first join announces the member, and an identical second join sends nothing.
		assertEquals(1, UnityMessages.of(join).size());
		assertEquals(0, UnityMessages.of(join).size());
		// A transfer exception reports ErrorNetworkInvalid and clears the known members, so the
		// next join is announced again.
		assertEquals(error(ErrorType.ErrorNetworkInvalid), errors(ErrorMessage.ALSDKErrorMsgTranferException, null));
		assertEquals(1, UnityMessages.of(join).size());
	}

	@Test
	public void errorsMapToTheirErrorType() {
		// Numeric reasons map by value: 1003, 2001, 3001 and 4001 go to specific types, and any
		// other value, such as 500 or 42, goes to ErrorUnknown. A null reason follows the error
		// kind.
		Object[][] cases = {
				{ErrorMessage.ALSDKErrorMsgConnection, null, ErrorType.ErrorNetworkInvalid},
				{ErrorMessage.ALSDKErrorMsgReg, null, ErrorType.ErrorUnknown},
				{ErrorMessage.ALSDKErrorMsgConnectionTrust, null, ErrorType.ErrorNetworkInvalid},
				{ErrorMessage.ALSDKErrorMsgGetChannelMemberType, 500, ErrorType.ErrorUnknown},
				{ErrorMessage.ALSDKErrorMsgChannelTalkModeType, 1003, ErrorType.ErrorChannelIsNotExist},
				{ErrorMessage.ALSDKErrorMsgChannelGetTalkingModeType, 2001, ErrorType.ErrorAppNotExsit},
				{ErrorMessage.ALSDKErrorMsgGetChannelElevateCancelAdmin, 3001, ErrorType.ErrorUserNotExsit},
				{ErrorMessage.ALSDKErrorMsgConnectionTrust, 4001, ErrorType.ErrorPermissionDenial},
				{ErrorMessage.ALSDKErrorMsgConnectionTrust, 42, ErrorType.ErrorUnknown},
				{ErrorMessage.ALSDKErrorMsgLoginRejected, LoginFailReason.ALSDKLoinFailedReasonInvalidUsername, ErrorType.ErrorInvalidUserID},
				{ErrorMessage.ALSDKErrorMsgLoginRejected, LoginFailReason.ALSDKLoinFailedReasonUsernameInUse, ErrorType.ErrorUserIDInUse},
				{ErrorMessage.ALSDKErrorMsgLoginRejected, LoginFailReason.ALSDKLoinFailedReasonServerIsFull, ErrorType.ErrorServerIsFull},
				{ErrorMessage.ALSDKErrorMsgLoginRejected, LoginFailReason.ALSDKLoinFailedReasonWrongUserPassword, ErrorType.ErrorWrongUserPassword},
				{ErrorMessage.ALSDKErrorMsgLoginRejected, LoginFailReason.ALSDKLoinFailedReasonWrongVersion, ErrorType.ErrorUnknown},
				{ErrorMessage.ALSDKErrorMsgLoginRejected, null, ErrorType.ErrorUnknown},
				{ErrorMessage.ALSDKErrorMsgChannelPermissionDenied, PermissionDenyType.ALSDKPermissionDenied_DenyTypePermission, ErrorType.ErrorPermissionDenial},
				{ErrorMessage.ALSDKErrorMsgChannelPermissionDenied, PermissionDenyType.ALSDKPermissionDenied_DenyTypeChannelFull, ErrorType.ErrorChannelIsFull},
				{ErrorMessage.ALSDKErrorMsgChannelPermissionDenied, PermissionDenyType.ALSDKPermissionDenied_DenyTypeChannelNotExist, ErrorType.ErrorChannelIsNotExist},
				{ErrorMessage.ALSDKErrorMsgChannelPermissionDenied, PermissionDenyType.ALSDKPermissionDenied_DenyTypeText, ErrorType.ErrorUnknown},
		};
		for (Object[] c : cases) {
			assertEquals(c[0] + " " + c[1], error((ErrorType) c[2]), errors((ErrorMessage) c[0], c[1]));
		}
		// A token array with only two strings reports ErrorUnknown.
		assertEquals(error(ErrorType.ErrorUnknown), UnityMessages.of(
				() -> service.onChannelInfo(MessageType.ALSDKMsgCreateToken, new String[] {"12", "127.0.0.1"})));
	}

	@Test
	public void invalidChannelIsRetriedOncePerTokenAndAFailedTokenIsDropped() {
		List<String> reported = error(ErrorType.ErrorChannelIsNotExist);
		Object invalid = LoginFailReason.ALSDKLoginFailedReasonInvalidChannel;
		// With no token there is nothing to retry, so the rejection is reported at once.
		assertEquals(reported, errors(ErrorMessage.ALSDKErrorMsgLoginRejected, invalid));

		apiServer.onTokenCreated(12, "127.0.0.1", 8000, 8001);
		// A fresh token allows one silent retry, and the second rejection is reported.
		assertEquals(Collections.emptyList(), errors(ErrorMessage.ALSDKErrorMsgLoginRejected, invalid));
		assertEquals(reported, errors(ErrorMessage.ALSDKErrorMsgLoginRejected, invalid));
		// A new token re-arms the retry, so the next rejection is silent again.
		apiServer.onTokenCreated(13, "127.0.0.1", 8000, 8001);
		assertEquals(Collections.emptyList(), errors(ErrorMessage.ALSDKErrorMsgLoginRejected, invalid));

		apiServer.onTokenCreated(14, "127.0.0.1", 8000, 8001);
		// A failed token creation reports its error and drops the token, so the next rejection is
		// reported without a retry.
		assertEquals(error(ErrorType.ErrorAppNotExsit), errors(ErrorMessage.ALSDKErrorMsgCreateToken, 2001));
		assertNull(apiServer.getToken());
		assertEquals(reported, errors(ErrorMessage.ALSDKErrorMsgLoginRejected, invalid));
	}
}
