/*
 * Holds the two keys ZooVilleUserSettings uses for its stored boolean flags.
 */
package com.meldelix.zooville.config.constants;

public interface ZooVilleUserSettingsConstants {
	public static final String KEY_LN_BREEDING = "LNBreeding";
	public static final String KEY_COMPLETED_A_SAFARI = "completedExpedition";
}
