/*
 * Checks the ad API before and after it sets itself up from the sample manifest: placements,
 * version, store name, the first interstitial load and the rewarded load. It also checks that
 * initialization time has not elapsed right after set-up but elapses later.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the ad API sets itself up once the manifest has content. */
@RunWith(RobolectricTestRunner.class)
public class AdSetupTest {
	@Test
	public void setUpFromTheManifest() throws Exception {
		// Before set-up there are no placements, so remainingAttempts returns -1.
		assertEquals("no placements before set-up", -1, MoreFunAdAPI.remainingAttempts("level_end"));
		Ads.start();
		assertTrue(MoreFunAdAPI.Instance().IsInitialized());
		assertEquals("3.3.0", MoreFunAdAPI.getVersionName());
		assertEquals("googleplay", MoreFunAdAPI.getStoreName());
		// After set-up the sample manifest's "level_end" rule starts with no attempts left before
		// a show.
		assertEquals(0, MoreFunAdAPI.remainingAttempts("level_end"));
		assertTrue("the interstitial loaded", MoreFunAdAPI.isReady());
		// This is read immediately after set-up, before that time has passed, and await below then
		// waits up to five seconds for it to turn true.
		assertFalse(MoreFunAdAPI.hasInitializationTimeElapsed());
		Ads.await("the rewarded video loads on its periodic check", MoreFunAdAPI::isRewardedReady);
		Ads.await("a second after set-up", MoreFunAdAPI::hasInitializationTimeElapsed);
	}
}
