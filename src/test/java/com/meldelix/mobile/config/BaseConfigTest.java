/*
 * Checks ZooVilleConfig's three layers on one instance: after initialize() the values read come
 * from the defaults and the shipped file, and after addServerConfig the server entries win over
 * both.
 */
package com.meldelix.mobile.config;

import static org.junit.Assert.assertEquals;

import com.meldelix.zooville.config.ZooVilleConfig;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where a setting comes from: code defaults, then the shipped settings file, then the server's config. */
@RunWith(RobolectricTestRunner.class)
public class BaseConfigTest {
	@Test
	public void fileOverridesDefaultsAndServerOverridesBoth() throws Exception {
		ZooVilleConfig config = new ZooVilleConfig(RuntimeEnvironment.getApplication());
		config.initialize();
		assertEquals(480, config.getInt("WorldSize"));                         // default only
		// The file's "3,4,5" has no spaces, which is how the assertion tells it apart from the
		// default.
		assertEquals("3,4,5", config.getString("AppRatingPromptLevels"));      // file over the default "3, 4, 5"
		assertEquals("http://127.0.0.1:18080", config.getString("ZGameServerHostname"));
		// Server entries are name/value objects with string values; getInt still reads "400" as
		// 400.
		config.addServerConfig(new JSONArray("[{\"name\":\"AppRatingPromptLevels\",\"value\":\"2\"},{\"name\":\"WorldSize\",\"value\":\"400\"}]"));
		assertEquals("2", config.getString("AppRatingPromptLevels"));
		assertEquals(400, config.getInt("WorldSize"));
		// optString yields the empty string for a name that no layer defines.
		assertEquals("", config.optString("NoSuchSetting"));
	}
}
