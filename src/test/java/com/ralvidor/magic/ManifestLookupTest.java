/*
 * Exercises manifest.getValue against a fixed JSON object, including its conversions to strings,
 * numbers, booleans, enums, lists, maps and JSONObject. It also covers which lookups fall back to
 * the caller's default, and checks that delegates are added and removed. Each test builds its own
 * manifest instance, so no state is shared with the singleton.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: manifest lookups, and getValue's conversions and default. */
@RunWith(RobolectricTestRunner.class)
public class ManifestLookupTest {
	/**
	 * Lets enum conversion be checked both with a matching constant name and with a name that
	 * matches no constant.
	 */
	enum Store { amazon, google }

	/**
	 * Some values are JSON strings ("42", "true", "google") and one is a JSON number (7), so both
	 * parsing from text and reading native numbers are covered.
	 */
	private static final String JSON = "{\"a\": {\"text\": \"hi\", \"count\": \"42\", \"number\": 7, \"flag\": \"true\","
			+ " \"store\": \"google\", \"list\": [\"x\", \"y\"], \"map\": {\"k\": \"v\"}}}";

	@Test
	public void getValueByTypeAndDelegates() throws Exception {
		manifest mani = new manifest();
		assertFalse(mani.hasManifest());
		Host.Checks checks = new Host.Checks();
		mani.addDelegate(checks);
		mani.externallySetManifest(JSON);
		// externallySetManifest notifies delegates before it returns, so the count is already 1
		// with no waiting.
		assertEquals(1, checks.completed.size());
		mani.removeDelegate(checks);
		mani.externallySetManifest("{}");
		// After removeDelegate the second handover reaches no delegate, so the count stays 1.
		assertEquals(1, checks.completed.size());

		assertTrue(mani.hasManifest());
		assertEquals("hi", mani.getValue(String.class, null, "a", "text"));
		assertEquals(Integer.valueOf(42), mani.getValue(Integer.class, 0, "a", "count"));
		assertEquals(Double.valueOf(42), mani.getValue(Double.class, 0.0, "a", "count"));
		assertEquals(Integer.valueOf(7), mani.getValue(Integer.class, 0, "a", "number"));
		assertEquals(true, mani.getValue(Boolean.class, false, "a", "flag"));
		assertEquals(Store.google, mani.getValue(Store.class, Store.amazon, "a", "store"));
		assertEquals(Arrays.asList("x", "y"), mani.getValue(java.util.List.class, null, "a", "list"));
		assertEquals("v", mani.getValue(Map.class, null, "a", "map").get("k"));
		assertEquals("v", mani.getValue(JSONObject.class, null, "a", "map").getString("k"));
	}

	@Test
	public void getValueFallsBackToTheDefault() {
		manifest mani = new manifest();
		mani.externallySetManifest(JSON);
		// Under an existing parent, a missing leaf comes back as the text "null" rather than the
		// default "d".
		assertEquals("a missing leaf reads as the text null", "null", mani.getValue(String.class, "d", "a", "none"));
		// When the first key is missing, the default is returned.
		assertEquals("d", mani.getValue(String.class, "d", "none", "text"));
		// The text "hi" cannot be parsed as an Integer, so the default 5 is returned.
		assertEquals("unparsable", Integer.valueOf(5), mani.getValue(Integer.class, 5, "a", "text"));
		// Even though the stored 7 is numeric, a Long request gets the default 5L instead of a
		// converted value.
		assertEquals("another boxed type", Long.valueOf(5), mani.getValue(Long.class, 5L, "a", "number"));
		assertEquals("no keys", "d", mani.getValue(String.class, "d"));
		assertNull(mani.getValue(JSONObject.class, null, "a", "none"));
		// "text" holds "hi", which names no Store constant, so the default amazon is returned.
		assertEquals(Store.amazon, mani.getValue(Store.class, Store.amazon, "a", "text"));
	}
}
