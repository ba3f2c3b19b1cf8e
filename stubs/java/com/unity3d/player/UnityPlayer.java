package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine: logs each message that the SDK sends to the game, tag "Unity".
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logged; real Unity invokes the method on the named object.
		Log.i("Unity", gameObject + "." + method + " " + message);
	}
}
