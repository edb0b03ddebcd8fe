/*
 * Relays voice-channel API events to Unity scripts. Each callback logs the event, packs its
 * arguments into a JSON object and hands it to sendMessageToUnity, which calls
 * UnityPlayer.UnitySendMessage on every registered game-object name, using the callback's own name
 * as the Unity method. The receiver list is shared by all callbacks and maintained through the
 * add, remove and clear methods; while it is empty, events are logged and dropped. Enum arguments
 * travel as ordinal integers, so Unity-side code must mirror the constant order of each enum.
 */
package com.taldelor.voicechannel.unity3d.bridge;

import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPIListener;
import com.taldelor.voicechannel.unity3d.util.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityVoiceChannelListener implements VoiChannelAPIListener {
	
	/**
	 * Created lazily by addCallbackObject; null and empty both mean there is no receiver, and it
	 * never holds duplicates.
	 */
	private List<String> callbackObjects;
	
	public void sendMessageToUnity(String method, String param) {
		Logger.info(TAG, "sendMessageToUnity\nmethod: " + method + "\nparam: " + param);
		if (callbackObjects == null || callbackObjects.size() == 0) { 
			Logger.info(TAG, "empty callback list");
			return; 
		}
		
		// Each registered object receives the same method name and JSON text, in registration
		// order.
		for (String callbackObj : callbackObjects) {
			UnityPlayer.UnitySendMessage(callbackObj, method, param);
		}
	}
	
	public void addCallbackObject(String callbackObj) {
		if (callbackObjects == null) {
			callbackObjects = new ArrayList<String>();
		}

		// Skipping duplicates keeps an object from getting every event twice, and lets the
		// single-entry remove in removeCallbackObject fully unregister it.
		if (!callbackObjects.contains(callbackObj)) {
			callbackObjects.add(callbackObj);
		}
	}
	
	public void removeCallbackObject(String callbackObject) {
		if (callbackObjects != null) {
			callbackObjects.remove(callbackObject);
		}
	}
	
	/**
	 * Empties the list but keeps the instance, so later additions reuse it.
	 */
	public void clearCallbackObjects() {
		if (callbackObjects != null) {
			callbackObjects.clear();
		}
	}

	@Override
	public void onExit(boolean success) {
		Logger.info(TAG, "onExit: " + success);
		// If a put throws, the failure is only logged and the object built so far, possibly "{}",
		// is still sent, so Unity handlers should tolerate missing keys; the other callbacks
		// follow the same pattern.
		JSONObject param = new JSONObject();
		try {
			param.put("success", success);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onExit", param.toString());
	}

	@Override
	public void onJoinChannel(boolean success) {
		Logger.info(TAG, "onJoinChannel: " + success);
		JSONObject param = new JSONObject();
		try {
			param.put("success", success);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onJoinChannel", param.toString());
	}

	@Override
	public void onGetChannelMember(String userId) {
		Logger.info(TAG, "onGetChannelMember: " + userId);
		JSONObject param = new JSONObject();
		try {
			param.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onGetChannelMember", param.toString());
	}

	@Override
	public void onExitChannel(boolean success) {
		Logger.info(TAG, "onExitChannel: " + success);
		JSONObject param = new JSONObject();
		try {
			param.put("success", success);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onExitChannel", param.toString());
	}

	@Override
	public void onRemoveChannelMember(String userId) {
		Logger.info(TAG, "onRemoveChannelMember: " + userId);
		JSONObject param = new JSONObject();
		try {
			param.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onRemoveChannelMember", param.toString());
	}

	@Override
	public void onSilencedStateChanged(boolean silenced, String userId) {
		Logger.info(TAG, "onSilencedStateChanged: " + silenced + " " + userId);
		// Carries two keys, for example {"silenced":true,"userId":"u7"}.
		JSONObject param = new JSONObject();
		try {
			param.put("silenced", silenced);
			param.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onSilencedStateChanged", param.toString());
	}

	@Override
	public void onMuteStateChanged(boolean muted) {
		Logger.info(TAG, "onMuteStateChanged: " + muted);
		JSONObject param = new JSONObject();
		try {
			param.put("muted", muted);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onMuteStateChanged", param.toString());
	}

	@Override
	public void onStartTalking(String userId) {
		Logger.info(TAG, "onStartTalking: " + userId);
		JSONObject param = new JSONObject();
		try {
			param.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onStartTalking", param.toString());
	}

	@Override
	public void onStopTalking(String userId) {
		Logger.info(TAG, "onStopTalking: " + userId);
		JSONObject param = new JSONObject();
		try {
			param.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onStopTalking", param.toString());
	}

	@Override
	public void notifyChannelMemberTypes(Map<String, MemberType> typeMap) {
		Logger.info(TAG, "notifyChannelMemberTypes: " + typeMap);
		JSONObject param = new JSONObject();
		try {
			// Each user ID becomes a key whose value is the MemberType ordinal, so a member of the
			// second declared type yields {"u7":1}.
			for (Map.Entry<String, MemberType> entry : typeMap.entrySet()) {
				param.put(entry.getKey(), entry.getValue().ordinal());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("notifyChannelMemberTypes", param.toString());
	}

	@Override
	public void notifyChannelTalkMode(TalkMode talkMode) {
		Logger.info(TAG, "notifyChannelTalkMode: " + talkMode);
		JSONObject param = new JSONObject();
		try {
			// Sent as an ordinal, so the first declared TalkMode constant arrives as 0.
			param.put("talkMode", talkMode.ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("notifyChannelTalkMode", param.toString());
	}

	@Override
	public void onError(ErrorType exception) {
		Logger.info(TAG, "onError: " + exception);
		JSONObject param = new JSONObject();
		try {
			// The key is "exception" although the value is the ErrorType ordinal, not an exception
			// object.
			param.put("exception", exception.ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onError", param.toString());
	}
	
	@Override
	public void onGetUserNickname(Map<String, String> nickNames)  {
		Logger.info(TAG, "onGetUserNickname: " + nickNames);
		JSONObject param = new JSONObject();
		try {
			// Keys and nickname values are copied unchanged into one flat object, for example
			// {"u7":"nick1"}.
			for (Map.Entry<String, String> entry: nickNames.entrySet()) {
				param.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "json failed");
		}
		sendMessageToUnity("onGetUserNickname", param.toString());
	}

	/**
	 * Tag prefixed to every log line written by this listener.
	 */
	private static final String TAG = "VoiceChannel-Unity3D";
}
