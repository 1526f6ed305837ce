/*
 * Checks Magic.Log's mapping of level numbers to Android log levels under the "Magic.native." tag
 * prefix, then MoreFunAdAPI.MFLog under the "DarkMatter" tag: Debug messages are dropped before a
 * start, and appear after a start against the sample manifest whose first check has completed.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.ralvidor.morefunadapi.MoreFunAdAPI;
import com.ralvidor.morefunadapi.MoreFunAdAPI.LogLevel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 13: Magic.Log's levels and tags, and MFLog's Debug messages only under the manifest's verbose. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
	/**
	 * The level of the tag's last entry; with no entry for the tag, get throws an index error.
	 */
	private static int level(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).type;
	}

	@Test
	public void levelsTagsAndVerbose() throws Exception {
		// Level 0 comes out as VERBOSE and ASSERT as ERROR; the unsupported level 42 logs nothing
		// under its tag but an error under "Magic.native.Log".
		Magic.Log(0, "zero", "m", null);
		Magic.Log(Log.INFO, "info", "m", null);
		Magic.Log(Log.WARN, "warn", "m", null);
		Magic.Log(Log.ASSERT, "assert", "m", null);
		Magic.Log(42, "odd", "m", null);
		assertEquals(Log.VERBOSE, level("Magic.native.zero"));
		assertEquals(Log.INFO, level("Magic.native.info"));
		assertEquals(Log.WARN, level("Magic.native.warn"));
		assertEquals(Log.ERROR, level("Magic.native.assert"));
		assertEquals(0, ShadowLog.getLogsForTag("Magic.native.odd").size());
		assertEquals("Error - unsupported log level.", ShadowLog.getLogsForTag("Magic.native.Log").get(0).msg);

		MoreFunAdAPI.MFLog(LogLevel.Debug, "before");
		MoreFunAdAPI.MFLog(LogLevel.Public, "public");
		MoreFunAdAPI.MFLog(LogLevel.Error, "error");
		assertEquals("[public, error]", messages());
		Host.serveSampleManifest();
		Host.Checks checks = Host.start(true);
		// The ad API instance is made before the check is awaited and the looper drained; only
		// after that do Debug messages appear.
		MoreFunAdAPI.Instance();
		checks.next();
		Host.idle();
		// Clears earlier logs so only the message below is compared.
		ShadowLog.clear();
		MoreFunAdAPI.MFLog(LogLevel.Debug, "verbose");
		assertEquals("[verbose]", messages());
	}

	private static String messages() {
		// Lines containing "Check" are filtered out, so only the test's own messages are compared.
		return ShadowLog.getLogsForTag("DarkMatter").stream().map(item -> item.msg).filter(msg -> !msg.contains("Check")).collect(java.util.stream.Collectors.toList()).toString();
	}
}
