/*
 * Passes each lifecycle call to the ad API, then checks that onCreate makes and loads a new
 * interstitial. The test also checks that onDestroy clears readiness and that no load check runs
 * afterwards.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvidor.magic.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the Activity's lifecycle reaches the ad API; onDestroy stops the load checks. */
@RunWith(RobolectricTestRunner.class)
public class AdLifecycleTest {
	@Test
	public void lifecycleCallsAndDestroyStopsLoadChecks() throws Exception {
		Ads.start();
		Activity activity = Host.activity;
		MoreFunAdAPI.onStart(activity);
		MoreFunAdAPI.onResume(activity);
		MoreFunAdAPI.onPause(activity);
		MoreFunAdAPI.onStop(activity);
		MoreFunAdAPI.onRestart(activity);
		MoreFunAdAPI.onBackPressed(activity);
		// onCreate comes after the other lifecycle calls and has an interstitial ready by the time
		// it returns.
		MoreFunAdAPI.onCreate(activity);
		assertTrue("onCreate makes and loads a new interstitial", MoreFunAdAPI.isReady());
		Ads.await("rewarded", MoreFunAdAPI::isRewardedReady);

		// Showing the rewarded video uses it up, so only a later load could make it ready again.
		MoreFunAdAPI.showRewarded();
		MoreFunAdAPI.onDestroy(activity);
		assertFalse(MoreFunAdAPI.isReady());
		// The test waits two seconds and then runs the posted tasks, so any load check still
		// scheduled would have set one of the ready flags.
		Thread.sleep(2000);
		Host.idle();
		assertFalse("no load check after onDestroy", MoreFunAdAPI.isReady() || MoreFunAdAPI.isRewardedReady());
	}
}
