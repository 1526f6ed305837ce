/*
 * Checks JSONHelper in both directions: Dump and DumpJSON turn maps, lists and POJOs into JSON,
 * and Make, MakeList and MakeMap build values back from org.json objects by a requested type. The
 * assertions fix that scalars are dumped as strings, nulls can be shown or hidden, null and static
 * POJO fields are left out, and values that don't convert are dropped by MakeMap. A round trip and
 * the null placeholder come last.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: JSON conversion of lists, maps and POJOs; the null placeholder and round trips. */
@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {
	enum Kind { small, large }

	/**
	 * A nested POJO, used to check that Make fills object fields.
	 */
	public static class Inner {
		String label;
	}

	/**
	 * Covers field kinds: primitives, a boxed int, a char, an enum, a map, a list, a nested POJO,
	 * a field left null and a static field; the fields have no accessors, so Dump and Make reach
	 * them as fields.
	 */
	public static class Pojo {
		String name;
		int count;
		Integer boxed;
		double ratio;
		boolean on;
		char initial;
		Kind kind;
		String missing;
		Map<String, Integer> scores;
		Inner inner;
		List<String> tags;
		static String ignored = "static";
	}

	@Test
	public void dumpAndMake() throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("k", "v");
		map.put("n", null);
		// The list mixes a number, a boolean, a null and a map holding a char.
		map.put("l", Arrays.asList(1, true, null, Collections.singletonMap("a", 'c')));
		// Numbers, booleans and chars come out as JSON strings ("1", "true", "c"), keys keep the
		// LinkedHashMap's order, and nulls come out as JSON null.
		assertEquals("{\"k\":\"v\",\"n\":null,\"l\":[\"1\",\"true\",null,{\"a\":\"c\"}]}", JSONHelper.Dump(map));
		// With the last flag true, nulls disappear both as map values and as list items.
		assertEquals("nulls hidden", "{\"k\":\"v\",\"l\":[\"1\",\"true\",{\"a\":\"c\"}]}", JSONHelper.Dump(map, false, true));
		// The second argument turns on indentation of two spaces per level.
		assertEquals("[\n  \"x\"\n]", JSONHelper.Dump(Arrays.asList("x"), true));
		// Null dumps to the empty string.
		assertEquals("", JSONHelper.Dump(null));
		// A value that isn't a list gives null rather than an exception.
		assertNull(JSONHelper.constructJSONArray("not a list", false));
		assertEquals("v", JSONHelper.DumpJSON(map).getString("k"));

		Pojo pojo = new Pojo();
		pojo.name = "n";
		pojo.count = 3;
		pojo.ratio = 0.5;
		pojo.on = true;
		pojo.initial = 'q';
		pojo.kind = Kind.large;
		pojo.scores = Collections.singletonMap("a", 7);
		pojo.tags = Arrays.asList("t");
		pojo.boxed = 4;
		pojo.inner = new Inner();
		pojo.inner.label = "l";
		JSONObject dumped = new JSONObject(JSONHelper.Dump(pojo, true));
		// The int field count is dumped as the string "3".
		assertEquals("3", dumped.get("count"));
		assertTrue("null fields of a POJO are left out", !dumped.has("missing") && !dumped.has("ignored"));
		assertEquals("t", dumped.getJSONArray("tags").get(0));

		// Make reads the dumped strings back into the declared field types, including int, double,
		// boolean, char, the enum, the map's Integer values and the nested Inner.
		Pojo made = JSONHelper.Make(Pojo.class, dumped);
		assertEquals("n", made.name);
		assertEquals(3, made.count);
		assertEquals(0.5, made.ratio, 0);
		assertTrue(made.on);
		assertEquals('q', made.initial);
		assertEquals(Kind.large, made.kind);
		assertNull(made.missing);
		assertEquals(Integer.valueOf(7), made.scores.get("a"));
		assertEquals(Integer.valueOf(4), made.boxed);
		assertEquals("a nested POJO", "l", made.inner.label);
		assertEquals(Arrays.asList("t"), made.tags);
		// Integer has no no-argument constructor, so Make returns null instead of throwing.
		assertNull("no no-argument constructor", JSONHelper.Make(Integer.class, new JSONObject()));
	}

	@Test
	public void makeListAndMakeMapByValueType() throws Exception {
		// Under Object, numbers, strings, objects and arrays become Integer, String, Map and List.
		List<Object> list = JSONHelper.MakeList(Object.class, new JSONArray("[1, \"s\", {\"a\": [2]}]"));
		assertEquals(Arrays.asList(1, "s", Collections.singletonMap("a", Arrays.asList(2))), list);
		// Under Integer, "2" is parsed and "x" is dropped without failing the list.
		assertEquals(Arrays.asList(1, 2), JSONHelper.MakeList(Integer.class, new JSONArray("[1, \"2\", \"x\"]")));
		assertEquals(Collections.singletonMap("a", list), JSONHelper.MakeMap(List.class, new JSONObject("{\"a\": [1, \"s\", {\"a\": [2]}]}")));
		assertEquals(Collections.singletonMap("m", list.get(2)), JSONHelper.MakeMap(Map.class, new JSONObject("{\"m\": {\"a\": [2]}}")));
		JSONObject values = new JSONObject("{\"i\": \"12\", \"b\": true, \"x\": \"large\", \"z\": null}");
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("i", 12);
		// Under Integer only "12" converts; true, "large" and the null are left out.
		assertEquals("values that don't parse are left out", expected, JSONHelper.MakeMap(Integer.class, values));
		assertEquals(true, JSONHelper.MakeMap(Boolean.class, values).get("b"));
		// The string "large" converts to false rather than being dropped.
		assertEquals(false, JSONHelper.MakeMap(Boolean.class, values).get("x"));
		// Enum values are matched by constant name.
		assertEquals(Kind.large, JSONHelper.MakeMap(Kind.class, values).get("x"));
		assertEquals(Long.valueOf(12), JSONHelper.MakeMap(Long.class, values).get("i"));
		// Under String, the boolean true becomes "true".
		assertEquals("true", JSONHelper.MakeMap(String.class, values).get("b"));
		assertEquals(new JSONArray("[2]").toString(), JSONHelper.MakeMap(JSONArray.class, new JSONObject("{\"a\": [2]}")).get("a").toString());

		// MakeMap, Dump, then MakeMap again: "12" comes back as a string and the JSON null under z
		// as JSONObject.NULL.
		Map<String, Object> roundTrip = JSONHelper.MakeMap(Object.class, new JSONObject(JSONHelper.Dump(JSONHelper.MakeMap(Object.class, values))));
		assertEquals("12", roundTrip.get("i"));
		assertEquals(JSONObject.NULL, roundTrip.get("z"));
		// A map value equal to JSON_NULL is dumped as JSON null.
		assertEquals("a real string equal to the placeholder turns into null", "{\"p\":null}",
				JSONHelper.Dump(Collections.singletonMap("p", JSONHelper.JSON_NULL)));
	}
}
