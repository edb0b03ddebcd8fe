package com.unity3d.player;

/**
 * Plain stand-in for the Unity engine, which hosts this plug-in and is not here: each message
 * that would reach a Unity object prints one line.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String obj, String method, String param) {
		// Only prints the line; Unity instead calls the named method on the named GameObject.
		System.out.println("UnitySendMessage " + obj + " " + method + " " + param);
	}
}
