/*
 * Stand-in for the Unity engine's activity, which is not on these machines: a plain Activity that
 * Bridge extends, so the lifecycle calls reach Android as they would under the engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
