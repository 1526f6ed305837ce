/*
 * Starts Magic through the Unity plug-in, then hands the manifest over the bridge as a JSON
 * string. The test checks that registered delegates and the ad API react to that handover. A
 * second handover must merge into the stored manifest rather than replace it.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvidor.morefunadapi.MoreFunAdAPI;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: Unity hands over a manifest; the delegates, the ad API among them, are told. */
@RunWith(RobolectricTestRunner.class)
public class ManifestFromUnityTest {
	@Test
	public void externallySetManifestMergesAndTellsDelegates() throws Exception {
		// The plug-in's init is given no Activity, so the Unity player's current activity is set
		// before init is called.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		MagicUnityPlugin.init("unity-game", "unity-token", true);
		Host.Checks checks = new Host.Checks();
		// The delegate is registered before the handover so that the completion call reaches it.
		manifest.getInstance().addDelegate(checks);
		// The ad API singleton is created first so that it exists when the manifest arrives.
		MoreFunAdAPI.Instance();

		MagicUnityPlugin.externallySetManifest(new String(Files.readAllBytes(Paths.get("stubs/manifest.json")), "UTF-8"));
		Object[] result = checks.next();
		assertEquals(false, result[0]);
		assertEquals(true, result[2]);
		// Runs the tasks posted to the main looper, where the ad API's set-up from the manifest
		// happens.
		Host.idle();
		assertTrue(MoreFunAdAPI.Instance().IsInitialized());
		assertEquals("googleplay", MoreFunAdAPI.getStoreName());
		assertTrue(MoreFunAdAPI.isReady());

		// This JSON holds only a new key, so the key read back from the first manifest must
		// survive the merge.
		MagicUnityPlugin.externallySetManifest("{\"extra\": \"yes\"}");
		assertEquals("yes", manifest.getInstance().getValue(String.class, null, "extra"));
		assertEquals("merged, not replaced", "googleplay", manifest.getInstance().getValue(String.class, null, "morefunadapi", "storename"));
	}
}
