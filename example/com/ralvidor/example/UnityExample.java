/*
 * Starts Magic the way a Unity game does: it sets UnityPlayer.currentActivity to a Robolectric
 * Activity, calls the plug-in's init, then hands the manifest JSON over from stubs/manifest.json
 * instead of waiting for it to be fetched. It prints whether a manifest existed before and after
 * the hand-over, and whether the ad API, touched once before the hand-over, is initialized
 * afterwards.
 */
package com.ralvidor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralvidor.magic.Magic;
import com.ralvidor.magic.MagicUnityPlugin;
import com.ralvidor.morefunadapi.MoreFunAdAPI;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start as Unity: the engine's Activity, the plug-in's init, then a manifest handed over. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() throws Exception {
		// Set before init, since init is called with no Activity of its own.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		MagicUnityPlugin.init("unity-game", "unity-token", true);
		// Drains work posted to the main looper during init before the state is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Magic initialized: " + Magic.isInitialized() + ", game " + Magic.getGameID()
				+ ", manifest before hand-over: " + Magic.getManifest().hasManifest());
		// The ad API instance is made before the manifest is handed over.
		MoreFunAdAPI.Instance();

		MagicUnityPlugin.externallySetManifest(new String(Files.readAllBytes(Paths.get("stubs/manifest.json")), StandardCharsets.UTF_8));
		// Lets posted handling of the handed-over manifest run before the values are read back.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("manifest arrived: " + Magic.getManifest().hasManifest() + ", storename "
				+ Magic.getManifest().getValue(String.class, null, "morefunadapi", "storename"));
		System.out.println("ad API set up: " + MoreFunAdAPI.Instance().IsInitialized() + ", store " + MoreFunAdAPI.getStoreName()
				+ ", interstitial ready " + MoreFunAdAPI.isReady());
	}
}
