/*
 * Starts Magic through the Unity plug-in against a recording server and checks the ids and
 * manifest that init sets. A second init is ignored. With the manifest bridged, neither an
 * on-demand check nor a resume may send any request.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: Unity starts Magic through the plug-in; a bridged manifest never contacts the server. */
@RunWith(RobolectricTestRunner.class)
public class StartFromUnityTest {
	@Test
	public void initStartsMagicBridgedOnce() throws Exception {
		Host.Recorder server = new Host.Recorder();
		// Both URLs point at the recorder, so any request at all would be recorded.
		Host.pointUrls(Host.url(server.server), Host.url(server.server));
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		MagicUnityPlugin.init("unity-game", "unity-token", true);
		Host.idle();
		assertTrue(Magic.isInitialized());
		assertEquals("unity-game", Magic.getGameID());
		assertEquals("unity-token", Magic.getGameToken());
		assertTrue(manifest.getInstance().IsInitialized());

		MagicUnityPlugin.init("other-game", "other-token", false);
		Host.idle();
		assertEquals("ignored once Magic is initialized", "unity-game", Magic.getGameID());

		manifest.getInstance().checkForUpdate();
		Magic.onResume();
		// Waiting gives any request started by the check or the resume time to arrive before the
		// recorder's list is inspected.
		Thread.sleep(300);
		assertTrue("a bridged manifest never contacts the server", server.requests.isEmpty());
	}
}
