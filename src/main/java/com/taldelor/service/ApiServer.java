/*
 * Turns VoiceChannelService's numbered events into VoiChannelAPIListener calls and tracks the
 * names of channel members announced so far. It also owns the current RoomToken and a flag that
 * allows one retry per token. Membership changes only through events 3 and 4 and onConnectionLost.
 * The token and the retry flag are guarded by this object's lock.
 */
package com.taldelor.service;

import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPIListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands the numbered events of VoiceChannelService to the API listener, keeps who is in the
 * channel and holds the room token.
 */
public class ApiServer {
	private final VoiChannelAPIListener listener;
	/**
	 * Holds names added by event 3 and removed by event 4. A duplicate add keeps a single entry.
	 */
	private final Set<String> users = Collections.synchronizedSet(new HashSet<String>());
	private RoomToken token;
	/**
	 * Set once the one allowed retry for the current token has been used. Every new token clears
	 * it.
	 */
	private boolean retried;

	public ApiServer(VoiChannelAPIListener listener) {
		this.listener = listener;
	}

	/**
	 * Event 0 (login) has no listener method and is dropped.
	 */
	@SuppressWarnings("unchecked")
	public void postEvent(int event, Object data) {
		switch (event) {
		case 2:
			listener.onJoinChannel(true);
			break;
		case 3:
			// In every user event, data must be an SdkTypes.UserInfo, or the cast in userName
			// throws. Null data throws as well.
			users.add(userName(data));
			listener.onGetChannelMember(userName(data));
			break;
		case 4:
			users.remove(userName(data));
			listener.onRemoveChannelMember(userName(data));
			break;
		case 5:
		case 6:
			// Event 5 means silenced and 6 means unsilenced. Likewise below, 7 means muted and 8
			// means unmuted.
			listener.onSilencedStateChanged(event == 5, userName(data));
			break;
		case 7:
		case 8:
			listener.onMuteStateChanged(event == 7);
			break;
		case 9:
			listener.onStopTalking(userName(data));
			break;
		case 10:
			listener.onStartTalking(userName(data));
			break;
		case 11:
			// The cast is unchecked, so a map with wrong key or value types fails only when the
			// listener reads it.
			listener.notifyChannelMemberTypes((Map<String, MemberType>) data);
			break;
		case 12:
			listener.notifyChannelTalkMode((TalkMode) data);
			break;
		case 13:
			listener.onGetUserNickname((Map<String, String>) data);
			break;
		case 999:
			listener.onError((ErrorType) data);
			break;
		default:
			break;
		}
	}

	private static String userName(Object user) {
		return ((SdkTypes.UserInfo) user).userName;
	}

	public boolean containsUser(String name) {
		return users.contains(name);
	}

	public void onConnectionLost() {
		users.clear();
	}

	/**
	 * Every new token counts as validated and re-arms the retry. For example, after
	 * onTokenCreated(12, …), retryJoinChannel returns true and then false, until
	 * onTokenCreated(13, …) re-arms it.
	 */
	public synchronized void onTokenCreated(int roomId, String ip, int port, int udpPort) {
		token = new RoomToken(roomId, ip, port, udpPort);
		token.setValidated(true);
		retried = false;
	}

	/**
	 * Dropping the token also stops retries, because retryJoinChannel needs a token.
	 */
	public synchronized void onTokenFailed() {
		token = null;
	}

	public synchronized RoomToken getToken() {
		return token;
	}

	/**
	 * @return true the first time for the token held, else false
	 */
	public synchronized boolean retryJoinChannel() {
		if (token == null || retried) return false;
		retried = true;
		return true;
	}
}
