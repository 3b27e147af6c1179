/*
 * Classifies map entities by kind, giving each a string key and a bit-flag value, and sorts kinds
 * into fixed category sets (producing, terrain, editable, mobile, repeat-build, interactable,
 * residential, placable) that the static is-methods test by membership.
 */
package com.meldelix.mobileville.enums;

import java.util.EnumSet;

public enum EntityType
{
	UNSPECIFIED(""),
	VILLAGER("Villager"),
	VEHICLE("Vehicle"),
	BUSINESS("BusinessBuilding"),
	DECORATION("Decoration"),
	ROAD("Road"),
	RIVER("River"),
	RESIDENCE("ResidenceBuilding"),
	FACTORY("Factory"),
	BRIDGE("Bridge"),
	DEBRIS("Debris"),
	PLOT("Plot"),
	BUILDING("Building"),
    STORAGE("StorageBuilding"),
    WORLD_EDGE("WorldEdge"),
    ZOO_HABITAT("ZooHabitat"),
    ZOO_HABITAT_EXTENSION("ZooHabitatExtension"),
    ZOO_ANIMAL("ZooAnimal"),
    ZOO_NEST("ZooNest"),
    PROP("Prop"),
    VISITOR_AVATAR("VisitorAvatar"),
    ROAD_BUILDING("RoadBuilding");

	/**
	 * A kind belongs to a category only if listed in that set, e.g. STORAGE is editable and
	 * interactable but not producing.
	 */
	private final static EnumSet<EntityType> _producingSet = EnumSet.of(PLOT, BUSINESS, RESIDENCE, FACTORY, DEBRIS, BUILDING, ZOO_HABITAT, ZOO_HABITAT_EXTENSION, ZOO_ANIMAL);
	private final static EnumSet<EntityType> _terrainSet = EnumSet.of(ROAD, RIVER, BRIDGE, ROAD_BUILDING);
	private final static EnumSet<EntityType> _editableSet = EnumSet.of(PLOT, BUSINESS, RESIDENCE, FACTORY, ROAD, BRIDGE, RIVER, DECORATION, BUILDING, STORAGE, ZOO_HABITAT, ZOO_HABITAT_EXTENSION, VISITOR_AVATAR, ROAD_BUILDING);
	private final static EnumSet<EntityType> _mobileSet = EnumSet.of(VILLAGER, VEHICLE);
	private final static EnumSet<EntityType> _repeatBuildSet = EnumSet.of(PLOT, DEBRIS, ROAD, RIVER, BRIDGE);
	private final static EnumSet<EntityType> _interactableSet = EnumSet.of(PLOT, BUSINESS, RESIDENCE, FACTORY, DEBRIS, BUILDING, STORAGE, ZOO_HABITAT, ZOO_HABITAT_EXTENSION, ZOO_ANIMAL, VISITOR_AVATAR, ZOO_NEST);
	private final static EnumSet<EntityType> _residentialSet = EnumSet.of(RESIDENCE, ZOO_ANIMAL, ZOO_HABITAT, ZOO_HABITAT_EXTENSION);
	private final static EnumSet<EntityType> _placableSet = EnumSet.of(ROAD, ROAD_BUILDING, ZOO_HABITAT_EXTENSION);
	
	private final String _key;

	EntityType(String key)
	{
		_key = key;
	}
	
	public int getValue()
	{
		// UNSPECIFIED gives 0 and each later kind one bit, e.g. VILLAGER 1, ROAD 16, ROAD_BUILDING
		// 1 << 20; reordering constants changes the values.
		return this.ordinal() == 0 ? this.ordinal() : 1 << (this.ordinal() - 1);
	}
	
	public String getKey ()
    {
        return _key;
    }
	
	public static boolean isProducingEntity(EntityType type)
	{
		// EnumSet.contains returns false for null, so here and in the other is-methods a null type
		// reports false rather than throwing.
		return _producingSet.contains(type);
	}
	
	public static boolean isTerrainEntity(EntityType type)
	{
		return _terrainSet.contains(type);
	}
	
	public static boolean isEditableEntity(EntityType type)
	{
		return _editableSet.contains(type);
	}
	
	public static boolean isMobileEntity(EntityType type)
	{
		return _mobileSet.contains(type);
	}
	
	public static boolean isRepeatBuildingEntity(EntityType type)
	{
		return _repeatBuildSet.contains(type);
	}
	
	public static boolean isInteractableEntity(EntityType type)
	{
		return _interactableSet.contains(type);
	}
	
	public static boolean isResidential(EntityType type)
	{
		return _residentialSet.contains(type);
	}
	
	public static boolean isPlacable(EntityType type)
	{
		return _placableSet.contains(type);
	}
	
	public static EntityType getEntityTypeByKey(String key)
	{
        // Matching is exact and case-sensitive, against keys such as "BusinessBuilding" rather
        // than constant names; null or unknown keys give UNSPECIFIED.
        EntityType retType = UNSPECIFIED;

		if (key != null)
		{
            for (EntityType type : EntityType.values())
            {
        		if (key.equals(type.getKey()))
            	{
                    retType = type;
                    break;
            	}
            }
		}

        return retType;
	}
}
