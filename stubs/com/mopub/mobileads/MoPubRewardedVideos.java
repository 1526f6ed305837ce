// Stand-in for the MoPub ad SDK's rewarded videos. The stand-in network always fills a load; a run
// plays completion, closing and load failures through getRewardedVideoListener().
package com.mopub.mobileads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
	private static MoPubRewardedVideoListener sListener;
	private static final Set<String> sLoaded = new HashSet<String>();

	public static void initializeRewardedVideo(Activity activity) {}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) { sListener = listener; }

	public static MoPubRewardedVideoListener getRewardedVideoListener() { return sListener; }

	public static void loadRewardedVideo(String adUnitId) {
		synchronized (sLoaded) { sLoaded.add(adUnitId); }
		if (sListener != null) { sListener.onRewardedVideoLoadSuccess(adUnitId); }
	}

	public static void showRewardedVideo(String adUnitId) {
		boolean loaded;
		synchronized (sLoaded) { loaded = sLoaded.remove(adUnitId); }
		if (sListener == null) {
			return;
		}
		if (loaded) {
			sListener.onRewardedVideoStarted(adUnitId);
		} else {
			sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
		}
	}

	public static boolean isLoaded(String adUnitId) {
		synchronized (sLoaded) { return sLoaded.contains(adUnitId); }
	}
}
