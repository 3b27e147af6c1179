/*
 * Holds one objective definition read from a database row: icon names, the id of the objective
 * that precedes it, its gold, XP, story, building and upgrade rewards, and the thresholds and
 * flags attached to it. The constructor hands the cursor and database to the base class first,
 * then copies each named column through the inherited getString, getInt and getBoolean helpers.
 * The class has no other methods, so callers read the public fields directly.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.proto.database.ProtoDatabase;

public class ProtoObjective extends ProtoBase {

	private static final String FIELD_ICON_PNG				= "iconPng";
	private static final String FIELD_COMPLETED_ICON_PNG	= "completedIconPng";

	private static final String FIELD_PREVIOUS_OBJECTIVE_ID			= "previousObjectiveId";
	private static final String FIELD_STORY_REWARD_ID					= "storyRewardId";
	/**
	 * The column name puts "reward" first, but the field it fills is _buildingRewardId; the
	 * upgrade column and _upgradeRewardId are named the same inverted way.
	 */
	private static final String FIELD_REWARD_BUILDING_ID				= "rewardBuildingId";
	private static final String FIELD_REWARD_UPGRADE_ID					= "rewardUpgradeId";
	private static final String FIELD_GOLD_REWARD						= "goldReward";
	private static final String FIELD_XP_REWARD 						= "xpReward";
	private static final String FIELD_REQUIRES_POPULATION				= "requiresPopulation";
	private static final String FIELD_REQUIRES_BUILDING_ID				= "requiresBuildingId";
	private static final String FIELD_REQUIRES_POWERED_BUILDING_ID		= "requiresPoweredBuildingId";
	private static final String FIELD_REQUIRES_BUILDING_COUNT			= "requiresBuildingCount";
	private static final String FIELD_REQUIRES_UPGRADE_ID				= "requiresUpgradeId";
	private static final String FIELD_REQUIRES_GOLD						= "requiresGold";
	private static final String FIELD_REQUIRES_LEVEL					= "requiresLevel";
	
	private static final String FIELD_CLIENT_SIDE_CHECK					= "clientSideCheck";
	private static final String FIELD_HIDDEN							= "hidden";
	private static final String FIELD_REQUIRES_TRADE					= "requiresTrade";
	private static final String FIELD_REQUIRES_BOOST					= "requiresBoost";
	private static final String FIELD_REQUIRES_DECORATION_UNLOCK		= "requiresDecorationUnlock";
	private static final String FIELD_REQUIRES_SHOW_SOCIAL_MAP		    = "requiresShowSocialMap";

	public String _protoName;
	/**
	 * The constructor assigns none of _protoName, _previousObjective or _completedDescription, so
	 * all three stay null until something outside this class sets them; only the raw
	 * _previousObjectiveId comes from the row.
	 */
	public ProtoObjective _previousObjective;
	public String _completedDescription;

	public String _iconPng;
	public String _completedIconPng;

	public int _previousObjectiveId;
	public int _storyRewardId;
	public int _buildingRewardId;
	public int _upgradeRewardId;
	
	public int _goldReward;
	public int _xpReward;
	
	/**
	 * Each threshold and id is whatever integer its column holds; this class applies no range
	 * check.
	 */
	public int _requiresPopulation;
	public int _requiresBuildingId;
	public int _requiresPoweredBuildingId;
	public int _requiresBuildingCount;
	public int _requiresUpgradeId;
	public int _requiresGold;
	public int _requiresLevel;

	public boolean _clientSideCheck;
	public boolean _hidden;
	public boolean _requiresTrade;
	public boolean _requiresBoost;
	public boolean _requiresDecorationUnlock;
	public boolean _requiresShowSocialMap;

	// Constructor using a Cursor to populate data
	public ProtoObjective (Cursor pCursor, ProtoDatabase pDatabase) {
		// The base constructor runs first with the same cursor, so the cursor must already sit on
		// the wanted row; every read below takes its value from that one current row.
		super (pCursor, pDatabase);

		_iconPng				= getString(pCursor, FIELD_ICON_PNG);
		_completedIconPng		= getString(pCursor, FIELD_COMPLETED_ICON_PNG);
		
		// Only the id of the previous objective is read here; the matching object reference is not
		// resolved in this constructor.
		_previousObjectiveId	= getInt(pCursor, FIELD_PREVIOUS_OBJECTIVE_ID);		
		_goldReward				= getInt(pCursor, FIELD_GOLD_REWARD);
		_xpReward				= getInt(pCursor, FIELD_XP_REWARD);
		_storyRewardId			= getInt(pCursor, FIELD_STORY_REWARD_ID);
		_buildingRewardId		= getInt(pCursor, FIELD_REWARD_BUILDING_ID);
		_upgradeRewardId		= getInt(pCursor, FIELD_REWARD_UPGRADE_ID);
		
		_requiresPopulation			= getInt(pCursor, FIELD_REQUIRES_POPULATION);
		_requiresBuildingId			= getInt(pCursor, FIELD_REQUIRES_BUILDING_ID);
		_requiresPoweredBuildingId	= getInt(pCursor, FIELD_REQUIRES_POWERED_BUILDING_ID);
		_requiresBuildingCount		= getInt(pCursor, FIELD_REQUIRES_BUILDING_COUNT);
		_requiresUpgradeId			= getInt(pCursor, FIELD_REQUIRES_UPGRADE_ID);
		_requiresGold				= getInt(pCursor, FIELD_REQUIRES_GOLD);
		_requiresLevel				= getInt(pCursor, FIELD_REQUIRES_LEVEL);
		
		// These flags come from the same row as the numeric thresholds and are stored unchanged.
		_clientSideCheck 		= getBoolean(pCursor, FIELD_CLIENT_SIDE_CHECK);
		_hidden 				= getBoolean(pCursor, FIELD_HIDDEN);
		_requiresTrade 			= getBoolean(pCursor, FIELD_REQUIRES_TRADE);
		_requiresBoost 			= getBoolean(pCursor, FIELD_REQUIRES_BOOST);
		_requiresDecorationUnlock 	= getBoolean(pCursor, FIELD_REQUIRES_DECORATION_UNLOCK);
		_requiresShowSocialMap 		= getBoolean(pCursor, FIELD_REQUIRES_SHOW_SOCIAL_MAP);

	}
}
