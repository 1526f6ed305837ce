/*
 * Exercises AndroidFileUtilities after a debug start: paths for external, internal and cache
 * files, byte round trips in each, deletion, empty names, storage state checks and the 10 MB
 * limit. Both tests call Host.start first, since expected paths come from Host.activity's
 * directories.
 */
package com.ralvidor.magic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 15: files in internal, external and cache storage, and the 10 MB limit. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes; a write of LIMIT - 1 bytes succeeds and one of LIMIT
	 * bytes is refused.
	 */
	private static final int LIMIT = 10 * 1024 * 1024;

	@Test
	public void filesAreWrittenReadAndDeleted() throws Exception {
		Host.serveSampleManifest();
		Host.start(true);
		assertTrue(AndroidFileUtilities.isExternalStorageWritable());
		// The slashes around the folder are trimmed: "/data/" and "dir" each become one subfolder,
		// under external storage when the flag is true and under the files dir when it is false.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "data/a.bin"), AndroidFileUtilities.getFile("a.bin", "/data/", true));
		assertEquals(new File(Host.activity.getFilesDir(), "dir/a.bin"), AndroidFileUtilities.getFile("a.bin", "dir", false));
		// getFile makes the folder itself, before anything is written.
		assertTrue("the folder is made", new File(Host.activity.getFilesDir(), "dir").isDirectory());
		assertEquals(new File(Host.activity.getCacheDir(), "c.bin"), AndroidFileUtilities.getCacheFile("c.bin"));
		// An empty name gives null from both the lookup and the read, not the cache dir itself.
		assertNull(AndroidFileUtilities.getCacheFile(""));
		assertNull(AndroidFileUtilities.getBytesFromCacheFile(""));

		byte[] data = {1, 2, 3};
		// The same name and folder are written and read back in external storage, then in internal
		// storage.
		for (boolean external : new boolean[] {true, false}) {
			assertTrue(AndroidFileUtilities.writeBytesToFile("a.bin", "/data/", external, data));
			assertArrayEquals(data, AndroidFileUtilities.getBytesFromFile("a.bin", "/data/", external));
		}
		assertNull("no such file", AndroidFileUtilities.getBytesFromFile("none.bin", "/data/", true));
		assertTrue(AndroidFileUtilities.writeBytesToCacheFile("c.bin", data));
		assertArrayEquals(data, AndroidFileUtilities.getBytesFromCacheFile("c.bin"));
		assertTrue(AndroidFileUtilities.deleteCacheFile("c.bin"));
		// Deleting a file that is already gone returns false.
		assertFalse("already gone", AndroidFileUtilities.deleteCacheFile("c.bin"));
		assertFalse(AndroidFileUtilities.writeBytesToCacheFile("", data));

		// Storage mounted read-only is readable but not writable; removed storage is not readable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(AndroidFileUtilities.isExternalStorageReadable());
		assertFalse(AndroidFileUtilities.isExternalStorageWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(AndroidFileUtilities.isExternalStorageReadable());
	}

	@Test
	public void tenMegabytesAreRefused() throws Exception {
		Host.serveSampleManifest();
		Host.start(true);
		assertTrue(AndroidFileUtilities.writeBytesToFile("big.bin", "/", false, new byte[LIMIT - 1]));
		assertEquals(LIMIT - 1, AndroidFileUtilities.getBytesFromFile("big.bin", "/", false).length);
		assertFalse(AndroidFileUtilities.writeBytesToFile("big.bin", "/", false, new byte[LIMIT]));
		assertFalse(AndroidFileUtilities.writeBytesToCacheFile("big.bin", new byte[LIMIT]));
		assertTrue(AndroidFileUtilities.writeBytesToCacheFile("big.bin", new byte[LIMIT - 1]));
		// A read limit of LIMIT - 1 refuses this LIMIT - 1 byte file, so a file is read only when
		// it is smaller than the limit.
		assertNull("a smaller limit", AndroidFileUtilities.getBytesFromCacheFile("big.bin", LIMIT - 1));
		// Written directly with LIMIT bytes, past the write check, so the default read limit can
		// be seen refusing it.
		java.nio.file.Files.write(new File(Host.activity.getCacheDir(), "big.bin").toPath(), new byte[LIMIT]);
		assertNull(AndroidFileUtilities.getBytesFromCacheFile("big.bin"));
	}
}
