/*
 * Drives the manifest checks through one run against the sample manifest served by Host: the check
 * on start, a check on resume, an on-demand check after an edit, a periodic check and an error
 * check. Each result is read from Host.Checks.next() as three elements: an error flag, a message
 * and whether the manifest changed. The order matters because each step relies on the hash and
 * platform id saved by the one before.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the checks with the metadata server stand-in, on start, on demand, on resume and periodically. */
@RunWith(RobolectricTestRunner.class)
public class ManifestCheckTest {
	@Test
	public void checksFetchSaveKeepAndReportErrors() throws Exception {
		Host.serveSampleManifest();
		Host.Checks checks = Host.start(true);
		manifest mani = manifest.getInstance();

		// The first check after start adopts the served manifest, so there is no error, the
		// message is empty and the changed flag is true.
		assertArrayEquals(new Object[] {false, "", true}, checks.next());
		assertEquals("googleplay", mani.getValue(String.class, null, "morefunadapi", "storename"));
		assertNotNull("saved", AndroidFileUtilities.getBytesFromCacheFile("magic_manifest.dat"));
		assertTrue(PlayerPrefs.HasKey("Ralvidor.Libraries.Magic.Manifest.Hash"));
		String platformID = Magic.getPlatformID();
		assertNotNull("pid sets the platform id", platformID);

		Magic.onResume();
		// The resume check sends the hash saved by the first check, so the server reports no new
		// manifest and the changed flag is false.
		assertArrayEquals("the saved hash is sent back: unchanged", new Object[] {false, "", false}, checks.next());
		assertEquals("the server keeps the pid of the device", platformID, Magic.getPlatformID());

		// Editing the served manifest gives it a new hash, so the on-demand check that follows
		// reports a change.
		Host.editManifest("\"60\"", "\"1\"");
		mani.checkForUpdate();
		assertArrayEquals(new Object[] {false, "", true}, checks.next());
		Host.editManifest("googleplay", "amazon");
		Object[] periodic;
		// Later results are drained until one reports a change, which only the periodic check can
		// produce because nothing else triggers a check here.
		do {
			periodic = checks.next();
		} while (periodic[2].equals(false));
		assertEquals("the periodic check brings the edit", "amazon", mani.getValue(String.class, null, "morefunadapi", "storename"));

		// Calling onCreate again with both tokens null makes the next check fail, and results are
		// drained until one carries the error flag.
		Magic.onCreate(Host.activity, "game-1", null, null, true);
		Object[] error;
		do {
			error = checks.next();
		} while (error[0].equals(false));
		assertEquals("The request has no token.", error[1]);
	}
}
