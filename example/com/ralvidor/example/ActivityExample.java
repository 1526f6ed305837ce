/*
 * Drives a game Activity end to end under Robolectric: it starts a local manifest server on
 * stubs/manifest.json, points the QA manifest URL at it through a system property, builds
 * GameActivity and waits on its latch for the first manifest check. It then prints manifest values
 * and ids, sets a player id, and asks MoreFunAdAPI to show interstitials and a rewarded video,
 * pumping the main looper while it polls readiness. The server and property are set up before the
 * Activity is built, since building it is where GameActivity starts Magic.
 */
package com.ralvidor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ralvidor.magic.Magic;
import com.ralvidor.magic.manifest;
import com.ralvidor.morefunadapi.MoreFunAdAPI;
import com.ralvidor.morefunadapi.MoreFunAdAPI.AdNetwork;
import com.ralvidor.morefunadapi.MoreFunAdAPI.IdType;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The start as a game's Activity: the host (Robolectric), the device and the metadata server's part. */
@RunWith(RobolectricTestRunner.class)
public class ActivityExample {
	/**
	 * Checks the condition up to 100 times, sleeping 50 ms and draining the main looper between
	 * checks, so callbacks posted to the looper can run; it gives up after about 5 seconds without
	 * throwing, so the caller must read the state again afterwards.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port, which is read back from the server's address on
		// the next line.
		HttpServer server = stubs.ManifestServer.start(0, Paths.get("stubs/manifest.json"));
		System.setProperty("magic.manifest.qa.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v4/manifests");

		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// GameActivity's CheckCompletedEventHandler counts this latch down; the await's boolean
		// result is ignored, so the run goes on even if no check completes within 20 seconds.
		GameActivity.firstCheck.await(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		manifest mani = Magic.getManifest();
		System.out.println("update_interval: " + mani.getValue(Integer.class, 0, "Manifest", "update_interval"));
		System.out.println("placements: " + mani.getValue(java.util.Map.class, null, "morefunadapi", "placements"));
		System.out.println("platform id: " + Magic.getPlatformID());
		Magic.setRalvidorID("player-42");
		System.out.println("player id: " + Magic.getRalvidorID());
		System.out.println("device id: " + Magic.getDeviceID());
		System.out.println("store: " + MoreFunAdAPI.getStoreName() + ", networks: " + MoreFunAdAPI.getNetworksList()
				+ ", MoPub ad unit: " + MoreFunAdAPI.getAdId(AdNetwork.MoPub, IdType.AdUnitId));

		MoreFunAdAPI.setListener(new PrintingListener());
		// Each of the four attempts on the same tag first waits up to about 5 seconds for
		// readiness and prints it, so an attempt may call show with nothing ready.
		for (int attempt = 1; attempt <= 4; attempt++) {
			waitFor(MoreFunAdAPI::isReady);
			System.out.println("interstitial ready: " + MoreFunAdAPI.isReady() + "; show(\"level_end\") attempt " + attempt);
			MoreFunAdAPI.show("level_end");
		}

		waitFor(MoreFunAdAPI::isRewardedReady);
		System.out.println("rewarded video ready: " + MoreFunAdAPI.isRewardedReady());
		MoreFunAdAPI.showRewarded();
		// Running the Activity down through pause, stop and destroy lets GameActivity forward
		// those calls to Magic and the ad API before the server is stopped.
		game.pause().stop().destroy();
		server.stop(0);
	}
}
