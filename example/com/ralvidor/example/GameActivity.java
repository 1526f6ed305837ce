/*
 * Plays the game side of the start: onCreate registers the Activity as a manifest delegate, then
 * calls Magic.onCreate and starts the ad API, and resume, pause and destroy forward to both
 * libraries. The static latch lets a test wait for the first completed manifest check.
 */
package com.ralvidor.example;

import android.app.Activity;
import android.os.Bundle;

import com.ralvidor.magic.Magic;
import com.ralvidor.magic.ManifestDelegate;
import com.ralvidor.magic.manifest;
import com.ralvidor.morefunadapi.MoreFunAdAPI;

import java.util.concurrent.CountDownLatch;

/** A game's Activity: it starts Magic and the ad API and forwards its lifecycle to them. */
public class GameActivity extends Activity implements ManifestDelegate {
	/**
	 * Static and counted once: after the first completed check, later countDown calls do nothing
	 * and await returns at once.
	 */
	static final CountDownLatch firstCheck = new CountDownLatch(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added before Magic.onCreate, so a check started there can already reach this delegate.
		manifest.getInstance().addDelegate(this);
		Magic.onCreate(this, "example-game", "dev-token", "prod-token", true);
		MoreFunAdAPI.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Magic.onResume();
		MoreFunAdAPI.onResume(this);
	}

	@Override
	protected void onPause() {
		// On pause the libraries are told before super.onPause, the mirror of onResume, where
		// super runs first.
		Magic.onPause();
		MoreFunAdAPI.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MoreFunAdAPI.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void CheckInitiatedEventHandler(manifest sender) {}

	@Override
	public void CheckCompletedEventHandler(manifest sender, boolean error, String reason, boolean isNew) {
		System.out.println("manifest check: error=" + error + " reason='" + reason + "' new=" + isNew);
		// Counts down on every completed check, error or not, so the latch alone doesn't tell a
		// failed check from a good one.
		firstCheck.countDown();
	}
}
