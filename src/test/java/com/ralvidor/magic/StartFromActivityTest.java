/*
 * Starts Magic from an Activity after setting analytics and the ad API beforehand. The test checks
 * the stored activity, game id, token and manifest singleton, then the first check and the ad
 * API's set-up from the manifest. A second onCreate with a release build switches to the
 * production token.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvidor.morefunadapi.MoreFunAdAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: a game's Activity starts Magic, with analytics and the ad API set before. */
@RunWith(RobolectricTestRunner.class)
public class StartFromActivityTest {
	@Test
	public void onCreateSetsUpManifestAndModules() throws Exception {
		Host.serveSampleManifest();
		Tracker analytics = new Tracker();
		Magic.setAnalytics(analytics);
		// The ad API singleton is created before onCreate so that it is present when the manifest
		// arrives.
		MoreFunAdAPI.Instance();
		assertEquals("set before onCreate, not initialized yet", 0, analytics.initialized);

		// Because start(true) is a debug build, the dev token is the one used.
		Host.Checks checks = Host.start(true);

		assertTrue(Magic.isInitialized());
		assertSame(Host.activity, Magic.getActivity());
		assertEquals("game-1", Magic.getGameID());
		assertEquals("dev-token", Magic.getGameToken());
		assertEquals(1, analytics.initialized);
		assertTrue(manifest.getInstance().IsInitialized());
		assertSame(manifest.getInstance(), Magic.getManifest());

		Object[] first = checks.next();
		assertEquals(false, first[0]);
		assertEquals(true, first[2]);
		assertTrue(manifest.getInstance().hasManifest());
		// Runs the tasks posted to the main looper, where the ad API sets itself up from the
		// manifest.
		Host.idle();
		assertTrue("the ad API set itself up from the manifest", MoreFunAdAPI.Instance().IsInitialized());

		Magic.onCreate(Host.activity, "game-1", "dev-token", "prod-token", false);
		assertEquals("a release build uses the production token", "prod-token", Magic.getGameToken());
		assertFalse(Magic.isDebugBuild());
	}
}
