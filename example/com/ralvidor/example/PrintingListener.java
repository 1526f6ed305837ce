/*
 * Implements every MoreFunAdAPI listener callback by printing its name, so the example's output
 * shows which interstitial and rewarded-video events arrived and in what order. It keeps no state
 * and never acts on a callback.
 */
package com.ralvidor.example;

import com.ralvidor.morefunadapi.MoreFunAdAPI;

/** The game's ad listener: it prints each callback. */
public class PrintingListener implements MoreFunAdAPI.MoreFunAdAPIListener {
	/**
	 * The fixed indent and prefix set listener lines apart from the example's own prints.
	 */
	private static void print(String callback) { System.out.println("  listener: " + callback); }

	@Override public void onAdLoaded() { print("onAdLoaded"); }
	@Override public void onAdFailed() { print("onAdFailed"); }
	@Override public void onAdShown() { print("onAdShown"); }
	@Override public void onAdClicked() { print("onAdClicked"); }
	@Override public void onAdDismissed() { print("onAdDismissed"); }
	/**
	 * For interstitial skips the reason is printed after the name.
	 */
	@Override public void onAdSkipped(MoreFunAdAPI.MoreFunAdAPISkipReason skipReason) { print("onAdSkipped " + skipReason); }
	@Override public void onRewardedVideoAdLoaded() { print("onRewardedVideoAdLoaded"); }
	@Override public void onRewardedVideoAdFailedToLoad() { print("onRewardedVideoAdFailedToLoad"); }
	@Override public void onRewardedVideoAdFailedToPlay() { print("onRewardedVideoAdFailedToPlay"); }
	@Override public void onRewardedVideoAdClicked() { print("onRewardedVideoAdClicked"); }
	@Override public void onRewardedVideoAdDismissed() { print("onRewardedVideoAdDismissed"); }
	/**
	 * Unlike the interstitial skip, the skip reason here is not printed.
	 */
	@Override public void onRewardedVideoAdSkipped(MoreFunAdAPI.MoreFunAdAPISkipReason skipReason) { print("onRewardedVideoAdSkipped"); }
	@Override public void onRewardedVideoAdShown() { print("onRewardedVideoAdShown"); }
	/**
	 * Only prints; nothing is granted in response.
	 */
	@Override public void onRewardedVideoAdShouldReward() { print("onRewardedVideoAdShouldReward"); }
	@Override public void onRewardedVideoAdWillLeaveApplication() { print("onRewardedVideoAdWillLeaveApplication"); }
}
