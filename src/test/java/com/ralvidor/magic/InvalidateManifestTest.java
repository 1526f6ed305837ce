/*
 * Checks that invalidateManifest removes the saved hash key and the cached manifest file while the
 * manifest in memory stays, and that a fresh manifest instance started afterwards, against a
 * server answering that nothing is new, has no manifest.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: invalidateManifest removes the saved file and hash, so the next start has no manifest. */
@RunWith(RobolectricTestRunner.class)
public class InvalidateManifestTest {
	@Test
	public void invalidateRemovesSavedFileAndHash() throws Exception {
		Host.serveSampleManifest();
		// Waiting for the first check means the manifest is saved before it is invalidated.
		Host.start(true).next();

		manifest.getInstance().invalidateManifest();
		assertFalse(PlayerPrefs.HasKey("Ralvidor.Libraries.Magic.Manifest.Hash"));
		assertNull(AndroidFileUtilities.getBytesFromCacheFile("magic_manifest.dat"));
		assertTrue("the manifest in memory stays", manifest.getInstance().hasManifest());
		// This recorder only answers that nothing is new, so the fresh instance gets no manifest
		// from the server.
		Host.Recorder server = new Host.Recorder();
		server.answer(200, "{\"success\": true, \"timestamp\": 1, \"new_manifest\": false}");
		Host.pointUrls(Host.url(server.server), Host.url(server.server));
		manifest nextStart = new manifest();
		nextStart.Initialize();
		assertFalse(nextStart.hasManifest());
	}
}
