/*
 * Checks how a record file on external storage feeds the Ralvidor id: write fills the file with a
 * version and id, and reload reruns NativeUtilities.onCreate to read it. A record inside the
 * version window is adopted and written back to prefs; records at or past the window's ends are
 * ignored, and a newer record is left unchanged by setRalvidorID. The second test fixes Version's
 * numeric, part-by-part order.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared local record's version window, and Version's ordering. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordTest {
	private static File record() {
		// One fixed path under external storage, shared by write and reload.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ralvidor.magic/files/LocalRecord.dat");
	}

	private static void write(String version, String id) throws Exception {
		record().getParentFile().mkdirs();
		Files.write(record().toPath(), ("{\"fileVersion\": \"" + version + "\", \"userInfo\": {\"ralvidorID\": \"" + id + "\"}}")
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Only NativeUtilities is set up again, so the record is read without a full Magic start;
	 * Host.activity must already be set.
	 */
	private static String reload(String version, String id) throws Exception {
		write(version, id);
		NativeUtilities.onCreate(Host.activity);
		return NativeUtilities.getRalvidorID();
	}

	@Test
	public void recordInsideTheVersionWindowIsAdopted() throws Exception {
		Host.serveSampleManifest();
		// Written before Host.start, so the record is already there when the start reads it.
		write("1.0.1", "from-record");
		Host.start(true);
		assertEquals("from-record", Magic.getRalvidorID());
		assertEquals("written back to prefs", "from-record", PlayerPrefs.GetString(Magic.PREFSKEY_MAGMICID));

		// The window takes 1.10.0 but neither 2.0.1, 2.0.0 nor 0.0.0; since Version compares
		// numerically, 1.10.0 ranks above 1.9.
		assertNull(reload("2.0.1", "newer"));
		assertNull("the window's ends are out", reload("2.0.0", "max"));
		assertNull(reload("0.0.0", "min"));
		assertEquals("1.10.0", reload("1.10.0", "1.10.0"));

		// A record newer than the window is loaded, then the id is set; the file still holds
		// "newer" while the id in memory changes.
		reload("2.1", "newer");
		Magic.setRalvidorID("player-2");
		assertTrue("a newer record is kept", new String(Files.readAllBytes(record().toPath()), StandardCharsets.UTF_8).contains("newer"));
		assertEquals("player-2", Magic.getRalvidorID());
	}

	@Test
	public void versionsCompareNumericallyPartByPart() {
		assertTrue(new Version("1.10.0").compareTo(new Version("1.9.0")) > 0);
		assertTrue(new Version("1.0.1").compareTo(new Version("1.0.0")) > 0);
		assertTrue(new Version("2").compareTo(new Version("10")) < 0);
		// "1.0" has two parts; its missing third part counts as 0, so it equals "1.0.0".
		assertEquals("a missing part is 0", 0, new Version("1.0").compareTo(new Version("1.0.0")));
		// "x" doesn't parse as a number and counts as 0.
		assertEquals("a part that is not a number is 0", 0, new Version("1.x.2").compareTo(new Version("1.0.2")));
	}
}
