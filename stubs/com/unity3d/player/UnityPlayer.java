// Stand-in for the Unity engine's player class: only the Activity that the Unity host sets.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
