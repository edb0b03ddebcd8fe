/*
 * Callbacks that ApiServer.postEvent drives, one numbered event per call. They carry a user name,
 * maps of member types or nicknames keyed by user name, a TalkMode, or an ErrorType.
 */
package com.taldelor.api.voichannel;

import java.util.Map;

/**
 * Receives the voice channel's events.
 */
public interface VoiChannelAPIListener {
	void onExit(boolean success);

	void onJoinChannel(boolean success);

	void onGetChannelMember(String userId);

	void onExitChannel(boolean success);

	void onRemoveChannelMember(String userId);

	void onSilencedStateChanged(boolean silenced, String userId);

	void onMuteStateChanged(boolean muted);

	void onStartTalking(String userId);

	void onStopTalking(String userId);

	void notifyChannelMemberTypes(Map<String, MemberType> typeMap);

	void notifyChannelTalkMode(TalkMode talkMode);

	void onError(ErrorType exception);

	void onGetUserNickname(Map<String, String> nickNames);
}
