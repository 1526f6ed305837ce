/*
 * Provides the shared set-up for the ad tests and a listener that records each callback as a short
 * text. start serves the sample manifest, starts Magic in a debug build, runs the ad API's
 * onCreate and sets the listener. Only then does it consume the first check and idle the main
 * looper, so the loads triggered by the manifest are recorded. await polls a condition while
 * idling, and logged counts exact log messages.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ralvidor.magic.Host;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLog;

/** Starts the ad API as a game does, from the sample manifest, with a listener that records each callback. */
public class Ads implements MoreFunAdAPI.MoreFunAdAPIListener {
	/**
	 * Callbacks may be added from threads other than the one reading the list, and a copy-on-write
	 * list accepts those adds while tests iterate over it.
	 */
	public final List<String> calls = new CopyOnWriteArrayList<String>();

	/**
	 * The listener is set before the first check's result is consumed and the looper is idled, so
	 * the interstitial's "loaded" is the first call recorded.
	 */
	public static Ads start() throws Exception {
		Host.serveSampleManifest();
		Host.Checks checks = Host.start(true);
		MoreFunAdAPI.onCreate(Host.activity);
		Ads listener = new Ads();
		MoreFunAdAPI.setListener(listener);
		checks.next();
		Host.idle();
		return listener;
	}

	/** Waits up to five seconds for the condition, idling the main looper meanwhile. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// The loop polls at most 100 times at 50 ms intervals, about five seconds in all, and
		// stops early once the condition holds.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			Host.idle();
		}
		// The condition is checked one last time, so the assertion message names what never became
		// true.
		assertTrue(what, condition.call());
	}

	/**
	 * Counts the log entries under the tag "DarkMatter" whose message matches exactly, which lets
	 * tests count retries by their log line.
	 */
	public static long logged(String message) {
		return ShadowLog.getLogsForTag("DarkMatter").stream().filter(item -> item.msg.equals(message)).count();
	}

	/** Ads load on the UI thread; a load elsewhere is recorded as such. */
	private static String onUiThread(String call) {
		// Only the two load callbacks pass through this, so "loaded" or "video loaded" in calls
		// also proves the load happened on the main looper's thread.
		return Looper.getMainLooper().isCurrentThread() ? call : call + " off the UI thread";
	}

	@Override public void onAdLoaded() { calls.add(onUiThread("loaded")); }
	@Override public void onAdFailed() { calls.add("failed"); }
	@Override public void onAdShown() { calls.add("shown"); }
	@Override public void onAdClicked() { calls.add("clicked"); }
	@Override public void onAdDismissed() { calls.add("dismissed"); }
	@Override public void onAdSkipped(MoreFunAdAPI.MoreFunAdAPISkipReason skipReason) { calls.add("skipped"); }
	@Override public void onRewardedVideoAdLoaded() { calls.add(onUiThread("video loaded")); }
	@Override public void onRewardedVideoAdFailedToLoad() { calls.add("video failed to load"); }
	@Override public void onRewardedVideoAdFailedToPlay() { calls.add("video failed to play"); }
	@Override public void onRewardedVideoAdClicked() { calls.add("video clicked"); }
	@Override public void onRewardedVideoAdDismissed() { calls.add("video dismissed"); }
	@Override public void onRewardedVideoAdSkipped(MoreFunAdAPI.MoreFunAdAPISkipReason skipReason) { calls.add("video skipped"); }
	@Override public void onRewardedVideoAdShown() { calls.add("video shown"); }
	@Override public void onRewardedVideoAdShouldReward() { calls.add("video reward"); }
	@Override public void onRewardedVideoAdWillLeaveApplication() { calls.add("video leaves"); }
}
