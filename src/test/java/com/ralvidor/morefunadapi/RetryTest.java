/*
 * Drives the load-failure listeners with the network removed and counts the retry log lines. An
 * interstitial gets two immediate retries for NO_FILL before the delayed retry takes over, and
 * another code gets no immediate retry. A rewarded video gets one immediate retry. While the
 * delayed retry waits, no periodic load may make either ad ready.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.ralvidor.magic.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The retries after load failures: interstitial 3, rewarded 2, other codes the delayed retry. */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {
	/**
	 * These exact log messages are counted through Ads.logged, one line for each immediate retry
	 * attempt.
	 */
	private static final String INTERSTITIAL_RETRY = "loadInterstitial - failed";
	private static final String REWARDED_RETRY = "loadRewardedVideo() - fail - either the MainActivity is null or there is no network connection.";

	@Test
	public void immediateRetriesUpToTheLimitThenDelayed() throws Exception {
		Ads.start();
		Ads.await("rewarded", MoreFunAdAPI::isRewardedReady);
		ConnectivityManager connectivity = (ConnectivityManager) Host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the retries cannot succeed, so the counts reflect only the retry
		// decisions.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MoPubInterstitial interstitial = ReflectionHelpers.getStaticField(MoreFunAdAPI.class, "mMoPubInterstitial");
		MoPubInterstitial.InterstitialAdListener interstitialListener = interstitial.getInterstitialAdListener();
		MoPubRewardedVideoListener rewardedListener = MoPubRewardedVideos.getRewardedVideoListener();

		for (int failure = 1; failure <= 3; failure++) {
			interstitialListener.onInterstitialFailed(interstitial, MoPubErrorCode.NO_FILL);
		}
		// Three NO_FILL failures log two immediate retries, and the third failure is left to the
		// delayed retry.
		assertEquals("two immediate retries, then the delayed one", 2, Ads.logged(INTERSTITIAL_RETRY));
		interstitialListener.onInterstitialFailed(interstitial, MoPubErrorCode.SERVER_ERROR);
		// A SERVER_ERROR failure adds no log line, so it too waits for the delayed retry.
		assertEquals("another code waits for the delayed retry", 2, Ads.logged(INTERSTITIAL_RETRY));

		rewardedListener.onRewardedVideoLoadFailure("rewarded-unit-1", MoPubErrorCode.NETWORK_NO_FILL);
		rewardedListener.onRewardedVideoLoadFailure("rewarded-unit-1", MoPubErrorCode.NETWORK_NO_FILL);
		// Two rewarded failures log one immediate retry.
		assertEquals("one immediate retry, then the delayed one", 1, Ads.logged(REWARDED_RETRY));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The network is restored and 1.5 seconds pass, yet neither ad becomes ready, so no
		// periodic load ran while the delayed retry was pending.
		Thread.sleep(1500);
		Host.idle();
		assertFalse("no periodic load while the delayed retry waits", MoreFunAdAPI.isReady() || MoreFunAdAPI.isRewardedReady());
	}
}
