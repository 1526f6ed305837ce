// Stand-in for the Mediabrix adapter of the MoPub ad SDK: one shared object whose calls do nothing.
package com.mopub.mobileads;

import android.app.Activity;

public class MediabrixShared {
	private static final MediabrixShared sInstance = new MediabrixShared();

	public static MediabrixShared Instance() { return sInstance; }

	public void initMedaibrix(Activity activity) {}
	public void onPause(Activity activity) {}
	public void onResume(Activity activity) {}
	public void onDestroy(Activity activity) {}
}
