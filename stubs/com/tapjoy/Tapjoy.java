// Stand-in for the Tapjoy SDK: connect succeeds when an SDK key is given.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
	public static void setDebugEnabled(boolean enabled) {}

	public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
		boolean connected = sdkKey != null && !sdkKey.isEmpty();
		if (listener != null) {
			if (connected) {
				listener.onConnectSuccess();
			} else {
				listener.onConnectFailure();
			}
		}
		return connected;
	}
}
