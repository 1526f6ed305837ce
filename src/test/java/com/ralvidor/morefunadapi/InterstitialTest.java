/*
 * Checks the interstitial cycle: a show, a second show ignored while nothing is ready, a reload by
 * the periodic load check, and a reload that follows at once after a dismissal.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubInterstitial;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 18: interstitials load, show, reload after dismissal and on the periodic load check. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	@Test
	public void loadShowAndReload() throws Exception {
		Ads listener = Ads.start();
		listener.calls.clear();
		MoreFunAdAPI.show();
		assertFalse("shown once", MoreFunAdAPI.isReady());
		// The ad was used by the first show, so this second show produces no callback, and calls
		// holds only "shown".
		MoreFunAdAPI.show();
		assertEquals(Arrays.asList("shown"), listener.calls);
		Ads.await("the periodic load check reloads", MoreFunAdAPI::isReady);
		assertTrue("on the UI thread", listener.calls.contains("loaded"));

		// Reads the private MoPub interstitial by reflection so that its listener can be driven
		// directly with click and dismissal.
		MoPubInterstitial interstitial = ReflectionHelpers.getStaticField(MoreFunAdAPI.class, "mMoPubInterstitial");
		listener.calls.clear();
		MoreFunAdAPI.show();
		interstitial.getInterstitialAdListener().onInterstitialClicked(interstitial);
		interstitial.getInterstitialAdListener().onInterstitialDismissed(interstitial);
		// Dismissal starts a new load whose "loaded" arrives before the listener calls return,
		// right after "dismissed".
		assertEquals(Arrays.asList("shown", "clicked", "dismissed", "loaded"), listener.calls);
	}
}
