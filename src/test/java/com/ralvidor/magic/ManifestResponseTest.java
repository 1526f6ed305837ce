/*
 * Feeds the check a series of server answers and asserts on how each one is handled. A valid new
 * manifest is adopted together with its hash and pid. An empty pid or an unchanged answer keeps
 * the earlier pid. Error bodies, non-200 statuses, unparsable text, a missing timestamp and a new
 * manifest without a hash are each reported with their own message. The fields are set in the test
 * before check() is first used.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handling of the metadata server's answers. */
@RunWith(RobolectricTestRunner.class)
public class ManifestResponseTest {
	private Host.Recorder server;
	private Host.Checks checks;

	/**
	 * Queues the answer, starts an on-demand check and returns that check's result as {error flag,
	 * message, changed flag}.
	 */
	private Object[] check(int status, String answer) throws Exception {
		server.answer(status, answer);
		manifest.getInstance().checkForUpdate();
		return checks.next();
	}

	private String value() {
		return manifest.getInstance().getValue(String.class, null, "k");
	}

	@Test
	public void answersAreAdoptedKeptOrReported() throws Exception {
		server = new Host.Recorder();
		// The first check, run on start, is answered as unchanged so that it leaves no manifest
		// behind.
		server.answer(200, "{\"success\": true, \"timestamp\": 1, \"new_manifest\": false}");
		Host.pointUrls(Host.url(server.server), Host.url(server.server));
		checks = Host.start(true);
		// Consumes the start check's result so that each later check() call reads its own result.
		checks.next();

		assertArrayEquals(new Object[] {false, "", true}, check(200, "{\"success\": true, \"timestamp\": 1, \"new_manifest\": true,"
				+ " \"manifest\": {\"k\": \"v1\"}, \"manifest_hash\": \"h1\", \"pid\": \"p1\"}"));
		assertEquals("v1", value());
		assertEquals("p1", Magic.getPlatformID());
		assertEquals("h1", PlayerPrefs.GetString("Ralvidor.Libraries.Magic.Manifest.Hash"));

		// An empty pid does not overwrite the saved one, so "p1" stays.
		assertArrayEquals(new Object[] {false, "", false}, check(200, "{\"success\": true, \"timestamp\": 2, \"new_manifest\": false, \"pid\": \"\"}"));
		assertEquals("p1", Magic.getPlatformID());

		// A 200 status whose body holds an error object is reported using that object's message.
		assertEquals("bad token", check(200, "{\"error\": {\"message\": \"bad token\"}}")[1]);
		assertArrayEquals(new Object[] {true, "down", false}, check(503, "{\"error\": {\"message\": \"down\"}}"));
		assertArrayEquals(new Object[] {true, "Unable to JSON parse the response.", false}, check(200, "<html>"));
		assertArrayEquals(new Object[] {true, "Response is missing a manifest timestamp.", false},
				check(200, "{\"success\": true, \"new_manifest\": false}"));
		// new_manifest is true but manifest_hash is absent, so an error is reported even though
		// the changed flag is true.
		assertArrayEquals(new Object[] {true, "New manifest was missing either a manifest or a manifest hash.", true},
				check(200, "{\"success\": true, \"timestamp\": 3, \"new_manifest\": true, \"manifest\": {\"k\": \"v2\"}}"));
		// Since none of the failed answers replaced anything, the manifest and hash adopted from
		// the first answer are still in place.
		assertEquals("kept after every failed answer", "v1", value());
		assertEquals("h1", PlayerPrefs.GetString("Ralvidor.Libraries.Magic.Manifest.Hash"));
	}
}
