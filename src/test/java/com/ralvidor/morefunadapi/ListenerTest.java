/*
 * Checks that the game's listener gets each callback. After start it waits for the interstitial
 * and rewarded loads, then drives MoPub's interstitial and rewarded listeners directly with
 * failures.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertEquals;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 22: the game's listener gets each callback. */
@RunWith(RobolectricTestRunner.class)
public class ListenerTest {
	@Test
	public void listenerGetsEachCallback() throws Exception {
		Ads listener = Ads.start();
		// The first recorded callback is the interstitial load triggered by the manifest at start.
		assertEquals(Arrays.asList("loaded"), listener.calls.subList(0, 1));
		Ads.await("video loaded", () -> listener.calls.contains("video loaded"));
		MoPubInterstitial interstitial = ReflectionHelpers.getStaticField(MoreFunAdAPI.class, "mMoPubInterstitial");
		listener.calls.clear();
		interstitial.getInterstitialAdListener().onInterstitialFailed(interstitial, MoPubErrorCode.SERVER_ERROR);
		MoPubRewardedVideos.getRewardedVideoListener().onRewardedVideoLoadFailure("rewarded-unit-1", MoPubErrorCode.SERVER_ERROR);
		MoPubRewardedVideos.getRewardedVideoListener().onRewardedVideoPlaybackError("rewarded-unit-1", MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
		// Each MoPub failure maps to exactly one listener call, in the same order, with no extra
		// calls.
		assertEquals(Arrays.asList("failed", "video failed to load", "video failed to play"), listener.calls);
	}
}
