/*
 * Maps resource names to enum constants. Several constants have a null key, and for those toString
 * returns an empty string. Lookup is case-sensitive and falls back to UNSPECIFIED.
 */
package com.meldelix.mobileville.enums;

public enum ResourceType {
	FOOD("Food"),
	WOOD("Wood"),
	STONE("Stone"),
	/**
	 * The key differs from the constant name, so lookup needs "Coins" to return GOLD; ACTIONS
	 * likewise needs "Energy".
	 */
	GOLD("Coins"),

	SOCIAL("Social"),

	INFANTRY("Infantry"),
	ARCHERS("Archers"),
	CAVALRY("Cavalry"),

	/**
	 * Constants with a null key are never returned by getResourceTypeForKey, because a non-null
	 * input never equals null.
	 */
	BUBBLE(null),

	XP("XP"),

	GOODS_REWARD("Goods"),

	GOODS_REQUIREMENT(null),
	BUILDING_XP("BuildingXP"),

	POPULATION("Population"),
	BUILD("Build"),

    SPOILED(null),
    SEEDS(null),
    MOJO(null),

    OPEN_FOR_BUSINESS(null),
    HOUSE_IS_VACANT(null),
    BUSINESS_NEEDS_WORKERS(null),
    COIN(null),
    HAPPINESS(null),

    ACTIONS("Energy"),

    ROAD(null),
    MATERIAL_ORDER(null),
    ENTITY_UPGRADE(null),

    SLEEPING_RESIDENTS(null),
	BABY_IN_DELIVERY(null),
    HARVESTABLE_COINS(null),

	/**
	 * UNSPECIFIED has a real key, so the input "Unspecified" matches it directly, as does the
	 * fallback.
	 */
	UNSPECIFIED("Unspecified"),

	HEART("Love"),
	CASH("Cash"),

	LEVEL("Level"),

    COMMUNITY_BUILD(null),
	;

	private final String mKey;

	ResourceType(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	public static ResourceType getResourceTypeForKey(String key) {

		ResourceType retType = ResourceType.UNSPECIFIED;

		if(key != null){
			for (ResourceType type : ResourceType.values()) {
				if (key.equals(type.getKey())) {
					retType = type;
					break;
				}
			}
		}

		return retType;
	}

	@Override
	public String toString() {
		// Avoids returning null for the constants built with a null key.
		return mKey != null ? mKey : "";
	}
}
