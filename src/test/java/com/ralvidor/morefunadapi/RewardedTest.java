package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: rewarded videos load on the periodic check, show, reward and reload when closed. */
@RunWith(RobolectricTestRunner.class)
public class RewardedTest {
	@Test
	public void loadShowRewardAndReload() throws Exception {
		Ads listener = Ads.start();
		Ads.await("loaded by the periodic check", MoreFunAdAPI::isRewardedReady);
		assertTrue("on the UI thread", listener.calls.contains("video loaded"));
		listener.calls.clear();
		MoreFunAdAPI.showRewarded();
		assertFalse(MoreFunAdAPI.isRewardedReady());
		MoPubRewardedVideos.getRewardedVideoListener().onRewardedVideoCompleted(Collections.singleton("rewarded-unit-1"), new MoPubReward());
		MoPubRewardedVideos.getRewardedVideoListener().onRewardedVideoClosed("rewarded-unit-1");
		assertEquals(Arrays.asList("video shown", "video reward", "video dismissed", "video loaded"), listener.calls);

		listener.calls.clear();
		MoreFunAdAPI.showRewarded("level_end");
		assertEquals(Arrays.asList("video shown"), listener.calls);
		Ads.await("reloaded", MoreFunAdAPI::isRewardedReady);
		listener.calls.clear();
		MoreFunAdAPI.showRewarded("level_end");
		assertEquals("the placement's interval holds the second back", Arrays.asList(), listener.calls);
		MoreFunAdAPI.showRewarded();
		MoreFunAdAPI.showRewarded();
		assertEquals(Arrays.asList("video shown", "video failed to play"), listener.calls);
	}
}
