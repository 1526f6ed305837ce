package com.ralvidor.morefunadapi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The manifest's placement rule: a placement with an interval of N shows at most one impression in
 * every N show attempts. A tag that the manifest doesn't name may always show.
 */
public class Placements {
	private static final String INTERVAL_KEY = "interval";

	private final Map<String, Integer> mIntervals = new HashMap<String, Integer>();
	// attempts since the last impression, per tag; a tag with no impression yet may show
	private final Map<String, Integer> mAttemptsSinceShown = new HashMap<String, Integer>();

	public static Placements CreatePlacementFromJSONObject(JSONObject placementsNode) {
		if (placementsNode == null) {
			return null;
		}
		Placements placements = new Placements();
		Iterator<String> tags = placementsNode.keys();
		while (tags.hasNext()) {
			String tag = tags.next();
			JSONObject placement = placementsNode.optJSONObject(tag);
			placements.mIntervals.put(tag, placement != null ? placement.optInt(INTERVAL_KEY, 0) : 0);
		}
		return placements;
	}

	public boolean canShow(String tag) {
		return remainingAttempts(tag) == 0;
	}

	public int remainingAttempts(String tag) {
		Integer interval = mIntervals.get(tag);
		Integer attempts = mAttemptsSinceShown.get(tag);
		if (interval == null || interval <= 1 || attempts == null) {
			return 0;
		}
		return Math.max(0, interval - 1 - attempts);
	}

	/**
	 * Records an impression, or an attempt that showed nothing; attempts count from the last
	 * impression.
	 */
	public void show(String tag, boolean shown) {
		Integer attempts = mAttemptsSinceShown.get(tag);
		if (shown) {
			mAttemptsSinceShown.put(tag, 0);
		} else if (attempts != null) {
			mAttemptsSinceShown.put(tag, attempts + 1);
		}
	}

	public void show(String tag) {
		show(tag, false);
	}
}
