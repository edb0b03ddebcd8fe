/*
 * Abstract SDK callbacks implemented by the class that handles SDK events. Each pairs a message or
 * error kind with a payload whose type depends on that kind, such as a String array for token
 * creation.
 */
package com.taldelor.service;

/**
 * Receives the SDK's callbacks.
 */
public abstract class VoiceEventListener {
	public abstract void onMessage(SdkTypes.MessageType type, Object data);

	public abstract void onChannelInfo(SdkTypes.MessageType type, Object data);

	public abstract void onUserJoinChannel(SdkTypes.MessageType type, SdkTypes.ChannelInfo channelinfo,
			SdkTypes.UserInfo userinfo);

	public abstract void onUserStateChanged(SdkTypes.MessageType type, SdkTypes.UserInfo userinfo,
			SdkTypes.UserInfo changer);

	public abstract void onError(SdkTypes.ErrorMessage errortype, Object reason);
}
