/*
 * Sets the player id after start, then runs onCreate again with a fresh Activity. The test checks
 * that the id is still returned, and that it can be read from prefs and from NativeUtilities'
 * local record.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the player id is kept in memory, prefs and the shared local record. */
@RunWith(RobolectricTestRunner.class)
public class PlayerIdTest {
	@Test
	public void idSetReadsBackAfterTheActivityStartsAgain() throws Exception {
		Host.serveSampleManifest();
		Host.start(true);
		Magic.setRalvidorID("player-1");
		assertEquals("player-1", Magic.getRalvidorID());

		// Having a new Activity and a second onCreate means the id must come back from what was
		// stored.
		Activity again = Robolectric.buildActivity(Activity.class).setup().get();
		Magic.onCreate(again, "game-1", "dev-token", "prod-token", true);
		assertEquals("player-1", Magic.getRalvidorID());
		assertEquals("player-1", PlayerPrefs.GetString(Magic.PREFSKEY_MAGMICID));
		assertEquals("the local record read again", "player-1", NativeUtilities.getRalvidorID());
	}
}
