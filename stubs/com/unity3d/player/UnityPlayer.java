/*
 * Stand-in for the Unity engine's UnityPlayer: the engine is not here, so each message that would
 * reach a GameObject is written to the log under the tag "UnityPlayer" as "object.method json",
 * where tests and the example read what reached the game.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
