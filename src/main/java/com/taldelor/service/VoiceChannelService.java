/*
 * Turns SDK callbacks into numbered events posted to the ApiServer, choosing the event code from
 * the message type and forwarding the payload or user info. onError maps SDK error kinds and their
 * reasons to an ErrorType and posts it as event 999. Token results also go to onTokenCreated or
 * onTokenFailed, and a transfer failure calls onConnectionLost.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.set.Globals;

public class VoiceChannelService extends VoiceEventListener {
	private ApiServer apiServer;
	private SdkClient sdk;

	public VoiceChannelService(ApiServer apiServer, SdkClient sdk) {
		this.apiServer = apiServer;
		this.sdk = sdk;
	}

	@Override
	public void onMessage(SdkTypes.MessageType type, Object data) {
		// These checks are independent. Registration and connection are only logged, and only
		// login success is forwarded, as event 0 with the SDK's data.
		if (type == SdkTypes.MessageType.ALSDKMsgRegSucceed) {
			Globals.logError(this, "Registr WebServer successfully.");
		}

		if (type == SdkTypes.MessageType.ALSDKMsgConnected) {
			Globals.logError(this, "Connected VoiceChannel successfully.");
		}

		if (type == SdkTypes.MessageType.ALSDKMsgLoginSucceed) {
			apiServer.postEvent(0, data);
		}
	}

	@Override
	public void onChannelInfo(SdkTypes.MessageType type, Object data) {
		if (type == SdkTypes.MessageType.ALSDKMsgChannelGetMembersType) {
			// The data must be a map of String to MemberType; a wrong payload fails only where the
			// map is read.
			apiServer.postEvent(11, data);
		} else if (type == SdkTypes.MessageType.ALSDKMsgChannelGetMembersInfo) {
			apiServer.postEvent(13, data);
		} else if (type == SdkTypes.MessageType.ALSDKMsgChannelTalkingModeState) {
			// Throws ClassCastException if the payload is not a TalkMode.
			apiServer.postEvent(12, (TalkMode) data);
		} else if (type == SdkTypes.MessageType.ALSDKMsgChannelACLMessage) {
			// ACL messages are ignored
		} else if (type == SdkTypes.MessageType.ALSDKMsgCreateToken) {
			// The payload must be a String[] of roomId, ip, port and udpPort. E.g.
			// {"12","host","7000","7001"} gives onTokenCreated(12,"host",7000,7001), and a
			// non-numeric field throws NumberFormatException.
			String[] array = (String[]) data;
			if (array.length < 4) {
				apiServer.postEvent(999, ErrorType.ErrorUnknown);
			} else {
				final int roomId = Integer.parseInt(array[0]);
				final String ip = array[1];
				final int port = Integer.parseInt(array[2]);
				final int udpPort = Integer.parseInt(array[3]);
				apiServer.onTokenCreated(roomId, ip, port, udpPort);
			}
		}
	}

	@Override
	public void onUserJoinChannel(SdkTypes.MessageType type,
			SdkTypes.ChannelInfo channelinfo, SdkTypes.UserInfo userinfo) {
		// Only the channel id is posted; userinfo is not used for this type.
		if (type == SdkTypes.MessageType.ALSDKMsgJoinChannelSucceed) {
			apiServer.postEvent(2,
					channelinfo.channelId);
		} else if (type == SdkTypes.MessageType.ALSDKMsgJoinedChannelUserState) {
			// Event 3 is posted only for names the ApiServer does not already hold, so a repeated
			// state report for a known user posts nothing.
			if (!apiServer.containsUser(userinfo.userName)) {
				apiServer.postEvent(3, userinfo);
			}
		} else if (type == SdkTypes.MessageType.ALSDKMsgExitChannelSucceed) {
			apiServer.postEvent(4, userinfo);
		}
	}

	@Override
	public void onUserStateChanged(SdkTypes.MessageType type,
			SdkTypes.UserInfo userinfo, SdkTypes.UserInfo changer) {
		switch (type) {
		case ALSDKMsgUserTalkStateChange: {
			// Passive posts 9. Talking, whispering, shouting or a null state all post 10.
			if (userinfo.talkState == SdkTypes.TalkState.ALSDKTalkStatePassive) {
				apiServer.postEvent(9,
						userinfo);
			} else {
				apiServer.postEvent(10,
						userinfo);
			}
			break;
		}
		case ALSDKMsgUserSelfMutedOrDeafened:
			apiServer.postEvent(7,
					userinfo);
			break;
		case ALSDKMsgUserRemovedSelfMuteOrDeafen:
			apiServer.postEvent(8,
					userinfo);
			break;
		case ALSDKMsgUserMutedByAdmin:
			apiServer.postEvent(5,
					userinfo);
			break;
		case ALSDKMsgUserUnMutedByAdmin:
			apiServer.postEvent(6,
					userinfo);
			break;
		// A kick and going offline both reuse event 4, the same code as exiting the channel.
		case ALSDKMsgUserKickedByAdmin:
		case ALSDKMsgUserOffline:
			apiServer.postEvent(4, userinfo);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(SdkTypes.ErrorMessage errortype, Object reason) {
		// Error kinds with no case below, such as the registration errors, keep this default.
		ErrorType errorreason = ErrorType.ErrorUnknown;
		switch (errortype) {
		case ALSDKErrorMsgConnection:
			errorreason = ErrorType.ErrorNetworkInvalid;
			break;
		case ALSDKErrorMsgConnectionTrust:
		case ALSDKErrorMsgGetChannelMemberType:
		case ALSDKErrorMsgGetChannelElevateCancelAdmin:
		case ALSDKErrorMsgChannelTalkModeType:
		case ALSDKErrorMsgChannelGetTalkingModeType:
		case ALSDKErrorMsgCreateToken: {
			// Token failure also notifies the ApiServer before its reason is mapped like the
			// others.
			if (errortype == SdkTypes.ErrorMessage.ALSDKErrorMsgCreateToken) {
				apiServer.onTokenFailed();
			}
			// A null reason counts as a network failure; otherwise it must be an Integer, e.g.
			// 4001 becomes ErrorPermissionDenial, and codes not listed stay ErrorUnknown.
			if (reason == null) {
				errorreason = ErrorType.ErrorNetworkInvalid;
			} else {
				int iReason = (Integer) reason;
				if (iReason == 500) {
					errorreason = ErrorType.ErrorUnknown;
				} else if (iReason == 1003) {
					errorreason = ErrorType.ErrorChannelIsNotExist;
				} else if (iReason == 2001) {
					errorreason = ErrorType.ErrorAppNotExsit;
				} else if (iReason == 3001) {
					errorreason = ErrorType.ErrorUserNotExsit;
				} else if (iReason == 4001) {
					errorreason = ErrorType.ErrorPermissionDenial;
				}
			}
			break;
		}
		case ALSDKErrorMsgTranferException:
			errorreason = ErrorType.ErrorNetworkInvalid;
			// The lost connection is reported before the error event is posted.
			apiServer.onConnectionLost();
			break;
		case ALSDKErrorMsgLoginRejected: {
			// Reasons not listed, e.g. wrong version, stay ErrorUnknown. For an invalid channel, a
			// true retryJoinChannel returns early, so no error event is posted.
			SdkTypes.LoginFailReason failreason = (SdkTypes.LoginFailReason) reason;
			if (failreason == SdkTypes.LoginFailReason.ALSDKLoinFailedReasonInvalidUsername)
				errorreason = ErrorType.ErrorInvalidUserID;
			else if (failreason == SdkTypes.LoginFailReason.ALSDKLoinFailedReasonUsernameInUse)
				errorreason = ErrorType.ErrorUserIDInUse;
			else if (failreason == SdkTypes.LoginFailReason.ALSDKLoinFailedReasonServerIsFull)
				errorreason = ErrorType.ErrorServerIsFull;
			else if (failreason == SdkTypes.LoginFailReason.ALSDKLoinFailedReasonWrongUserPassword)
				errorreason = ErrorType.ErrorWrongUserPassword;
			else if (failreason == SdkTypes.LoginFailReason.ALSDKLoginFailedReasonInvalidChannel) {
				// no error is reported when the server handles the invalid channel itself
				if (!apiServer.retryJoinChannel())	errorreason = ErrorType.ErrorChannelIsNotExist;
				else return;
			}
			break;
		}
		case ALSDKErrorMsgChannelPermissionDenied: {
			// Deny types other than these three stay ErrorUnknown.
			SdkTypes.PermissionDenyType denyType = (SdkTypes.PermissionDenyType) reason;
			if (denyType == SdkTypes.PermissionDenyType.ALSDKPermissionDenied_DenyTypePermission)
				errorreason = ErrorType.ErrorPermissionDenial;
			else if (denyType == SdkTypes.PermissionDenyType.ALSDKPermissionDenied_DenyTypeChannelFull)
				errorreason = ErrorType.ErrorChannelIsFull;
			else if (denyType == SdkTypes.PermissionDenyType.ALSDKPermissionDenied_DenyTypeChannelNotExist) {
				errorreason = ErrorType.ErrorChannelIsNotExist;
			}
			break;
		}
		default:
			break;
		}

		// Every path except a retried invalid-channel login ends here with exactly one event 999.
		apiServer.postEvent(999, errorreason);
	}
}
