/*
 * Checks that the debug manifest override changes where and what the manifest check sends: a debug
 * start first posts the dev token to the QA recorder, after setDebugManifestInfo the production
 * recorder gets the debug token and version, and after clearDebugManifestInfo the saved token key
 * is gone and requests carry the dev token to QA again.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the debug override sends its token and version to the production URL until cleared. */
@RunWith(RobolectricTestRunner.class)
public class DebugManifestInfoTest {
	/**
	 * An answer saying the manifest hasn't changed, so each check completes without replacing
	 * anything.
	 */
	static final String UNCHANGED = "{\"success\": true, \"timestamp\": 1, \"new_manifest\": false}";

	@Test
	public void overrideUsesItsTokenVersionAndUrl() throws Exception {
		Host.Recorder qa = new Host.Recorder(), production = new Host.Recorder();
		qa.answer(200, UNCHANGED);
		production.answer(200, UNCHANGED);
		Host.pointUrls(Host.url(qa.server), Host.url(production.server));
		Host.Checks checks = Host.start(true);
		checks.next();
		assertTrue(qa.nextRequest().contains("\"token\":\"dev-token\""));

		Magic.setDebugManifestInfo(true, "debug-token", "9.9.9");
		// Two checks run before the production queue is read; nextRequest takes the first body
		// that reached it.
		manifest.getInstance().checkForUpdate();
		checks.next();
		manifest.getInstance().checkForUpdate();
		checks.next();
		String request = production.nextRequest();
		assertTrue(request, request.contains("\"token\":\"debug-token\"") && request.contains("\"ver\":\"9.9.9\""));

		Magic.clearDebugManifestInfo();
		assertFalse(PlayerPrefs.HasKey(Magic.PREFSKEY_MANIFEST_GAME_TOKEN));
		// Older QA bodies are dropped so the request read below is one sent after clearing.
		qa.requests.clear();
		manifest.getInstance().checkForUpdate();
		checks.next();
		manifest.getInstance().checkForUpdate();
		checks.next();
		assertTrue(qa.nextRequest().contains("\"token\":\"dev-token\""));
	}
}
