/*
 * Checks the sign of VersionUtil.compareVersion: parts compare as numbers, not text, so 10 beats
 * 9; a missing trailing part counts as 0, so "1.2" equals "1.2.0", and "0" sorts below "1.0".
 */
package com.meldelix.toybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Version order, on which the forced-upgrade check and the messages' client version range rest. */
public class VersionUtilTest {
	@Test
	public void comparesNumberByNumber() {
		assertTrue(VersionUtil.compareVersion("1.2.10", "1.2.9") > 0);
		assertTrue(VersionUtil.compareVersion("1.9", "1.10") < 0);
		assertEquals(0, VersionUtil.compareVersion("1.2", "1.2.0"));
		assertTrue(VersionUtil.compareVersion("0", "1.0") < 0);
	}
}
