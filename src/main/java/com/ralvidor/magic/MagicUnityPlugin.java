/*
 * Lets Unity scripts drive Magic from the activity's UI thread. init stores its arguments and
 * schedules Magic.onCreate only while Magic is uninitialized, passing the one token as both dev
 * and prod token and isBridged as true. externallySetManifest forwards JSON to the current
 * manifest, if any.
 */
package com.ralvidor.magic;

import com.unity3d.player.UnityPlayer;

public class MagicUnityPlugin {
	private static String mGameID = "";
	private static String mGameToken = "";
	private static boolean mIsDebugBuild = true;
	private static String mManifestJSON = "";

	public static void init(String gameID, String gameToken, boolean isDebugBuild) {
		if(!Magic.isInitialized()) {
			mGameID = gameID;
			mGameToken = gameToken;
			mIsDebugBuild = isDebugBuild;

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Magic.onCreate(UnityPlayer.currentActivity,
							mGameID,
							mGameToken,
							mGameToken,
							mIsDebugBuild, true);
				}
			});
		}
	}
	
	public static void externallySetManifest(String manifestJSON) {
		mManifestJSON = manifestJSON;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				manifest _manifest = Magic.getManifest();
				if(_manifest != null) {
					_manifest.externallySetManifest(mManifestJSON);
				}
			}
		});
	}
}
