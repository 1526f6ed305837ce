/*
 * Sets analytics, the ad API module and a manifest both before and after onCreate. The test checks
 * that modules set before onCreate are initialized only by onCreate, while those set after it are
 * initialized at once. Pause and resume must reach the current modules, and modules that were
 * replaced must get nothing.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: modules set before onCreate wait for it, those set after start at once; the lifecycle reaches each. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
	@Test
	public void modulesInitializeDeferredOrAtOnceAndGetTheLifecycle() throws Exception {
		Host.serveSampleManifest();
		Tracker early = new Tracker(), earlyAds = new Tracker();
		Magic.setAnalytics(early);
		Magic.setMoreFunAdAPI(earlyAds);
		manifest earlyManifest = new manifest();
		Magic.setManifest(earlyManifest);
		// None of the early modules has been initialized, because onCreate has not yet run.
		assertEquals("deferred before onCreate", 0, early.initialized + earlyAds.initialized);
		assertFalse(earlyManifest.IsInitialized());
		Host.Checks checks = Host.start(true);
		checks.next();
		// Host.start runs onCreate, which initializes each early module exactly once.
		assertEquals(1, early.initialized);
		assertEquals(1, earlyAds.initialized);

		Tracker analytics = new Tracker(), ads = new Tracker();
		Magic.setAnalytics(analytics);
		Magic.setMoreFunAdAPI(ads);
		// The delegate is added before setManifest so that the check started there is recorded and
		// can be consumed below.
		manifest.getInstance().addDelegate(checks);
		Magic.setManifest(manifest.getInstance());
		assertEquals("at once after onCreate", 1, analytics.initialized);
		assertEquals(1, ads.initialized);
		checks.next();

		Magic.onPause();
		Magic.onResume();
		assertEquals(1, analytics.paused);
		assertEquals(1, ads.resumed);
		// The replaced early tracker's pause count stays 0, so onPause reached only the tracker
		// set later.
		assertEquals("replaced modules get nothing", 0, early.paused);
		// onResume starts a manifest check, which reports no error.
		assertTrue("the manifest checks on resume", checks.next()[0].equals(false));
	}
}
