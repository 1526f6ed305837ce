/*
 * Follows which of two recording servers each check reaches as the adopted manifest, the debug
 * info and the build type change. It ends by timing the periodic check that an update_interval of
 * "1" schedules. Every answer is a new manifest whose hash is the node's hashCode, so each
 * distinct node counts as a change.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The choice of the check's URL (prefs, manifest, build type) and the update interval. */
@RunWith(RobolectricTestRunner.class)
public class ManifestUrlTest {
	/**
	 * Wraps the given node under the "Manifest" key and uses the node text's hashCode as the
	 * manifest hash, so two different nodes get different hashes.
	 */
	private static String answer(String manifestNode) {
		return "{\"success\": true, \"timestamp\": 1, \"new_manifest\": true, \"manifest_hash\": \"" + manifestNode.hashCode()
				+ "\", \"manifest\": {\"Manifest\": " + manifestNode + "}}";
	}

	private Host.Checks checks;

	/**
	 * Starts an on-demand check, consumes its result, then takes the next request recorded by the
	 * given server, which shows where the check was sent.
	 */
	private void checkReaches(Host.Recorder server) throws Exception {
		manifest.getInstance().checkForUpdate();
		checks.next();
		server.nextRequest();
	}

	@Test
	public void urlComesFromPrefsManifestOrBuildType() throws Exception {
		Host.Recorder qa = new Host.Recorder(), production = new Host.Recorder();
		String qaUrl = Host.url(qa.server);
		Host.pointUrls(qaUrl, Host.url(production.server));
		// The first answer from production names the QA URL, which the next check then reaches.
		production.answer(200, answer("{\"url\": \"" + qaUrl + "\"}"));
		// Because start(false) is a release build, the start check goes to the second URL given to
		// pointUrls.
		checks = Host.start(false);
		checks.next();
		production.nextRequest();

		qa.answer(200, answer("{\"url\": \"http://elsewhere.example/v4/manifests\"}"));
		// QA's answer names yet another URL, but as the following steps show, later checks go back
		// to production.
		checkReaches(qa);

		production.answer(200, answer("{\"update_interval\": \"0\"}"));
		checkReaches(production);

		// Once this debug info is set, the next two checks reach production and then QA.
		Magic.setDebugManifestInfo(false, "t", "1");
		checkReaches(production);
		checkReaches(qa);

		Magic.clearDebugManifestInfo();
		qa.answer(200, answer("{\"update_interval\": \"1\"}"));
		checkReaches(qa);
		// The result of the on-demand check has been consumed, so this request can only come from
		// the periodic check, and the wait must exceed half a second.
		long before = System.currentTimeMillis();
		production.nextRequest();
		assertTrue("the periodic check comes after update_interval", System.currentTimeMillis() - before > 500);
	}
}
