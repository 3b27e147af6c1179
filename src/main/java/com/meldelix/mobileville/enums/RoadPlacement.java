/*
 * Associates road piece shapes with string keys and distinct integer masks from 1 to 15. A static
 * block indexes every constant by mask and by key once the constants are built. getByMask reads
 * the mask index and returns null for any mask not listed, such as 0 or 16.
 */
package com.meldelix.mobileville.enums;

import java.util.HashMap;
import java.util.Map;

public enum RoadPlacement {
	STRAIGHT("Placement", 6),
	STRAIGHT_2("Straight2", 9),
	PLUS("Plus", 15),
	TURN_1("Turn1", 12),
	TURN_2("Turn2", 3),
	TURN_3("Turn3", 10),
	TURN_4("Turn4", 5),
	JUNCTION_1("Junction1", 14),
	JUNCTION_2("Junction2", 13),
	JUNCTION_3("Junction3", 11),
	JUNCTION_4("Junction4", 7),
	/**
	 * The four END constants take single bits 1, 2, 4 and 8. The others are sums of these, for
	 * example STRAIGHT is 6 = 4 + 2 and PLUS is 15, all four bits.
	 */
	END_NORTH("EndNorth", 4),
	END_SOUTH("EndSouth", 2),
	END_EAST("EndEast", 8),
	END_WEST("EndWest", 1);

	private final String _key;
	private final int _mask;

	RoadPlacement(String key, int mask) {
		_key = key;
		_mask = mask;
	}

	public String getKey() {
		return _key;
	}

	public int getMask() {
		return _mask;
	}

	private static Map<String, RoadPlacement> keyMap = new HashMap<String, RoadPlacement>();
	private static Map<Integer, RoadPlacement> maskMap = new HashMap<Integer, RoadPlacement>();

	static {
		for (RoadPlacement e : RoadPlacement.values()) {
			// Masks are unique, so no entry overwrites another; a duplicate mask would keep only
			// the later constant.
			maskMap.put(e.getMask(), e);
			keyMap.put(e.getKey(), e);
		}
	}

	public static RoadPlacement getByMask(int mask) {
		return maskMap.get(mask);
	}
	
}
