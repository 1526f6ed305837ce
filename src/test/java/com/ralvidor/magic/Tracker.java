/*
 * Implements IAnalyticsTracker by counting Initialize, onResume and onPause calls, so tests can
 * assert on how many lifecycle calls reached it. Event sends do nothing.
 */
package com.ralvidor.magic;

import java.util.Map;

/** An analytics module that counts the lifecycle calls it gets. */
public class Tracker implements IAnalyticsTracker {
	public int initialized, paused, resumed;

	@Override public void Initialize() { initialized++; }
	@Override public void onResume() { resumed++; }
	@Override public void onPause() { paused++; }
	/**
	 * The tracker counts as initialized once Initialize has been called at least once.
	 */
	@Override public boolean IsInitialized() { return initialized > 0; }
	@Override public void SendAnalyticsEvent(String category, String action, String label, String value, Integer autoSendTimeout, Map<String, String> extras) {}
	@Override public void SendPurchaseEvent(String productIdentifier, float price, String currency, String tId, Map<String, String> extras) {}
}
