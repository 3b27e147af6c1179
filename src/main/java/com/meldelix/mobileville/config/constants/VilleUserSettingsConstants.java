/*
 * Declares eleven string keys for user settings. Each stored string drops the KEY_ prefix and
 * underscores of its field name, so stored data matches the value, not the constant's name.
 */
package com.meldelix.mobileville.config.constants;

public interface VilleUserSettingsConstants {

    public static final String KEY_PN_GIFTING = "PNGifting";

    /**
     * The field name spells Neighbour, but the value spells Neighbor.
     */
    public static final String KEY_PN_NEIGHBOUR_ACTIVITY = "PNNeighborActivity";

    public static final String KEY_PN_ENERGY_FULL = "PNEnergyFull";

    public static final String KEY_LN_LAND_EXPANSION = "LNLandExpansion";

    public static final String KEY_LN_COLLECT = "LNCollect";

    public static final String KEY_PN_COMMUNITY = "PNCommunity";

    public static final String KEY_MATCHMAKING = "Matchmaking";

    public static final String KEY_LOCAL_REMINDERS = "LocalReminders";

    public static final String KEY_SHARING_FACEBOOK = "SharingFacebook";

    public static final String KEY_SHARING_NEIGHBORS = "SharingNeighbors";

    public static final String KEY_SHARING_PROMPT = "SharingPrompt";

}
