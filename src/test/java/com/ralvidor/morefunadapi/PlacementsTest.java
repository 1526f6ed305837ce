/*
 * Checks the placement rule on its own: parsing from JSON, how attempts count down after an
 * impression, and the cases that always allow a show.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The placement rule: one impression in every interval show attempts. */
@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {
	@Test
	public void intervalRule() throws Exception {
		// A null JSON object gives no placements.
		assertNull(Placements.CreatePlacementFromJSONObject(null));
		Placements placements = Placements.CreatePlacementFromJSONObject(new JSONObject(
				"{\"four\": {\"interval\": \"4\"}, \"one\": {\"interval\": \"1\"}, \"zero\": {\"interval\": 0}, \"none\": {}}"));
		// No impression has been recorded for "four" yet, so this attempt leaves remainingAttempts
		// at 0.
		placements.show("four");
		assertEquals("attempts before the first impression don't count", 0, placements.remainingAttempts("four"));
		placements.show("four", true);
		// With interval 4, an impression leaves 3 skipped attempts, counted down 3, 2, 1 while
		// canShow is false, before a show is allowed again.
		for (int remaining = 3; remaining > 0; remaining--) {
			assertEquals(remaining, placements.remainingAttempts("four"));
			assertTrue(!placements.canShow("four"));
			placements.show("four");
		}
		assertTrue(placements.canShow("four"));
		// A string interval of 1, a numeric 0, an empty rule and an unlisted tag all leave 0
		// attempts after an impression and allow a show.
		for (String tag : new String[] {"one", "zero", "none", "unnamed"}) {
			placements.show(tag, true);
			assertTrue(tag, placements.canShow(tag));
			assertEquals(0, placements.remainingAttempts(tag));
		}
	}
}
