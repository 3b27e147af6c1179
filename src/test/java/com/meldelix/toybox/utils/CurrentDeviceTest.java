/*
 * Writes a cache file through CurrentDevice and checks getExistingCacheFile against a minimum size
 * of 4 bytes.
 */
package com.meldelix.toybox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache lookup the databases' copies rest on: a copy smaller than the minimum counts as absent. */
@RunWith(RobolectricTestRunner.class)
public class CurrentDeviceTest {
	@Test
	public void cacheFileCountsOnlyFromItsMinimumSize() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertNull(CurrentDevice.getExistingCacheFile(ctx, "copy.db.jet", 4));
		assertTrue(CurrentDevice.writeCacheData(ctx, "copy.db.jet", "abc"));
		// "abc" is 3 bytes, one short of 4, so the file that now exists still reads as absent.
		assertNull(CurrentDevice.getExistingCacheFile(ctx, "copy.db.jet", 4));
		assertTrue(CurrentDevice.writeCacheData(ctx, "copy.db.jet", "abcdef"));
		// The second write replaces the file rather than adding to it: 6 bytes reach the minimum,
		// and readCacheData returns only "abcdef".
		assertNotNull(CurrentDevice.getExistingCacheFile(ctx, "copy.db.jet", 4));
		assertEquals("abcdef", CurrentDevice.readCacheData(ctx, "copy.db.jet"));
	}
}
