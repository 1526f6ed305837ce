/*
 * Runs five show attempts on "level_end" with the sample manifest's interval of 3, checking
 * remainingAttempts before each one and the callback each produces. A tag with no rule then always
 * shows.
 */
package com.ralvidor.morefunadapi;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: with interval "3", a ready interstitial shows at attempts 1 and 4 and skips 2 and 3. */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest {
	@Test
	public void intervalRuleShowsOneInThreeAttempts() throws Exception {
		Ads listener = Ads.start();
		// Tracing the attempts: 0 left means show, after which 3 attempts are needed, giving 2 and
		// 1 as skips, then 0 shows again and the next attempt is back at 2.
		int[] remainingBefore = {0, 2, 1, 0, 2};
		String[] outcome = {"shown", "skipped", "skipped", "shown", "skipped"};
		for (int attempt = 0; attempt < outcome.length; attempt++) {
			// The test waits for a ready interstitial first, so every skip comes from the rule and
			// not from a missing ad.
			Ads.await("ready before each attempt", MoreFunAdAPI::isReady);
			assertEquals(remainingBefore[attempt], MoreFunAdAPI.remainingAttempts("level_end"));
			listener.calls.clear();
			MoreFunAdAPI.show("level_end");
			assertEquals("attempt " + (attempt + 1), Arrays.asList(outcome[attempt]), listener.calls);
		}
		Ads.await("ready", MoreFunAdAPI::isReady);
		listener.calls.clear();
		MoreFunAdAPI.show("menu");
		assertEquals("a tag with no rule always shows", Arrays.asList("shown"), listener.calls);
		assertEquals(0, MoreFunAdAPI.remainingAttempts("menu"));
	}
}
