/*
 * Runs a start that saves the manifest and its hash, then initializes a new manifest instance.
 * That new instance must read the saved manifest and send the saved hash with its first check.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the saved manifest is read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SavedManifestTest {
	@Test
	public void nextStartReadsTheSavedManifest() throws Exception {
		Host.serveSampleManifest();
		// Runs the start check against the sample manifest, which saves that manifest and stores
		// its hash in prefs.
		Host.start(true).next();
		String hash = PlayerPrefs.GetString("Ralvidor.Libraries.Magic.Manifest.Hash");

		Host.Recorder server = new Host.Recorder();
		server.answer(200, "{\"success\": true, \"timestamp\": 1, \"new_manifest\": false}");
		// The new server answers "unchanged" and serves no manifest, so the value read below can
		// only come from the saved copy.
		Host.pointUrls(Host.url(server.server), Host.url(server.server));
		manifest nextStart = new manifest();
		nextStart.Initialize();
		assertEquals("googleplay", nextStart.getValue(String.class, null, "morefunadapi", "storename"));
		// The request body names the saved hash under "saved_hash".
		assertTrue("the saved hash is sent", server.nextRequest().contains("\"saved_hash\":\"" + hash + "\""));
	}
}
