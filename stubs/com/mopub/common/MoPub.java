// Stand-in for the MoPub ad SDK's lifecycle entry point. The lifecycle calls do nothing.
package com.mopub.common;

import android.app.Activity;

import com.mopub.mobileads.MoPubRewardedVideos;

public class MoPub {
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onRestart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}
	public static void onBackPressed(Activity activity) {}

	/** Whether a rewarded video is loaded for the ad unit. */
	public static boolean hasRewardedVideo(String adUnitId) {
		return MoPubRewardedVideos.isLoaded(adUnitId);
	}
}
