/*
 * Holds the settings for one player level, loaded either from a JSON object or from a database
 * row. The two constructors read the same keys, in the same order, into the same fields, so a key
 * added to one should be added to the other. Besides the plain int fields, construction always
 * builds two maps: material rewards for four material types, and fruit-drop yield multipliers for
 * gold, love and cash. The multipliers default to 1.0 when missing. The getters hand out those
 * maps directly rather than copies.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.enums.MaterialType;
import com.meldelix.mobileville.enums.RewardType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoLevel extends ProtoBase {

	/**
	 * Each FIELD_ name serves both as a JSON key and as a cursor column, because both constructors
	 * look values up through these same constants.
	 */
	public static final String	TABLE_NAME			= "protoLevels";

	public static final String	FIELD_LEVEL			= "level";

	public static final String	FIELD_REQUIRED_XP	= "requiredXp";

	public static final String	FIELD_MAX_POPULATION	= "maxPopulation";

	public static final String	FIELD_MANA_REWARD	= "manaReward";

	public static final String	FIELD_BUILDING_CAPACITY	= "buildingCapacity";

	public static final String	FIELD_RESIDENCE_CAPACITY	= "residenceCapacity";

	public static final String	FIELD_FACTORY_CAPACITY	= "factoryCapacity";

	public static final String	FIELD_MAX_ENERGY	= "maxEnergy";

	public static final String	FIELD_STORK_MAX		= "maxStork";
	
	public static final String	FIELD_PETTING_STATE_INTERVAL	= "pettingStateInterval";

	public static final String	FIELD_CLEANING_STATE_INTERVAL	= "cleaningStateInterval";

	public static final String	FIELD_MAX_DIRTY_PERCENT	= "maxDirtyPercent";

	public static final String	FIELD_MAX_NORMAL_PERCENT	= "maxNormalPercent";

	public static final String	FIELD_PETTING_BONUS_PERCENT	= "pettingBonusPercent";

	public static final String	FIELD_CLEANING_BONUS_PERCENT	= "cleaningBonusPercent";

	public static final String	FIELD_BONUS_ENERGY	= "bonusEnergy";
	
	/**
	 * The reward fields are kept one per currency.
	 */
	public static final String FIELD_EXPEDITION_REWARD = "expeditionReward";
	
	public static final String FIELD_CASH_REWARD = "cashReward";
	
	public static final String FIELD_GOLD_REWARD = "goldReward";
	
	public static final String FIELD_LOVE_REWARD = "loveReward";
	
	public static final String FIELD_ANIMAL_REWARD = "animalReward";
	
	/**
	 * These four keys are not kept in their own fields; both constructors fold them into
	 * mMaterialRewards.
	 */
	public static final String FIELD_MATERIAL_PAINT_REWARD = "paintReward";

	public static final String FIELD_MATERIAL_PARTS_REWARD = "partsReward";

	public static final String FIELD_MATERIAL_PLANS_REWARD = "plansReward";
	
	public static final String FIELD_MATERIAL_POWER_REWARD = "powerReward";
	
	public static final String FIELD_FRUIT_DROP_INTERVAL = "fruitDropInterval";
	
	public static final String FIELD_FRUIT_DROP_MAX = "fruitDropMax";
	
	/**
	 * Names a nested object whose inner keys come from RewardType.getKey(), not a plain number.
	 */
	public static final String FIELD_FRUIT_DROP_YIELD_MULTIPLIER = "fruitDropYieldMultiplier";
	
	private int					mRequiredXP;

	private int					mLevel;
	
	private int					mMaxPopulation;

	private int					mManaReward;

	private int					mBuildingCapacity;

	private int					mResidenceCapacity;

	private int					mFactoryCapacity;

	private int					mEnergyMax;

	private int					mStorkMax;
	
	private int					mPettingStateInterval;

	private int					mCleaningStateInterval;

	private int					mMaxDirtyPercent;

	private int					mMaxNormalPercent;

	private int					mPettingBonusPercent;

	private int					mCleaningBonusPercent;
	
	private int					mBonusEnergy;
	
	private int mExpeditionReward;
	
	private int mCashReward;
	
	private int mGoldReward;
	
	private int mLoveReward;
	
	private int mAnimalReward;

	/**
	 * Always holds exactly four entries, PAINT, PARTS, PLANS and POWER, after either constructor
	 * runs; a reward missing from the JSON is stored as 0.
	 */
	private Map<MaterialType,Integer> mMaterialRewards;
	
	private int mFruitDropInterval;
	
	private int mFruitDropMax;
	
	/**
	 * Always holds exactly three entries, GOLD, LOVE and CASH, each 1.0 unless the source gives
	 * another value.
	 */
	private HashMap<RewardType, Double> mFruitDropYieldMultipliers;
	
	public ProtoLevel(final JSONObject pJson) throws JSONException {

		// The base class sees the same JSON first; the level-specific fields follow.
		super(pJson);
		// optInt yields 0 for any missing or non-numeric key, so an incomplete JSON level loads
		// with zeros instead of throwing.
		mRequiredXP = pJson.optInt(FIELD_REQUIRED_XP);
		mLevel = pJson.optInt(FIELD_LEVEL);
		mMaxPopulation = pJson.optInt(FIELD_MAX_POPULATION);
		mManaReward = pJson.optInt(FIELD_MANA_REWARD);
		mBuildingCapacity = pJson.optInt(FIELD_BUILDING_CAPACITY);
		mResidenceCapacity = pJson.optInt(FIELD_RESIDENCE_CAPACITY);
		mFactoryCapacity = pJson.optInt(FIELD_FACTORY_CAPACITY);
		mEnergyMax = pJson.optInt(FIELD_MAX_ENERGY);
		mStorkMax = pJson.optInt(FIELD_STORK_MAX);
		mPettingStateInterval = pJson.optInt(FIELD_PETTING_STATE_INTERVAL);
		mCleaningStateInterval = pJson.optInt(FIELD_CLEANING_STATE_INTERVAL);
		mMaxDirtyPercent = pJson.optInt(FIELD_MAX_DIRTY_PERCENT);
		mMaxNormalPercent = pJson.optInt(FIELD_MAX_NORMAL_PERCENT);
		mPettingBonusPercent = pJson.optInt(FIELD_PETTING_BONUS_PERCENT);
		mCleaningBonusPercent = pJson.optInt(FIELD_CLEANING_BONUS_PERCENT);
		mBonusEnergy = pJson.optInt(FIELD_BONUS_ENERGY);
		
		mExpeditionReward = pJson.optInt(FIELD_EXPEDITION_REWARD);
		mCashReward = pJson.optInt(FIELD_CASH_REWARD);
		mGoldReward = pJson.optInt(FIELD_GOLD_REWARD);
		mLoveReward = pJson.optInt(FIELD_LOVE_REWARD);
		mAnimalReward = pJson.optInt(FIELD_ANIMAL_REWARD);
		mFruitDropInterval = pJson.optInt(FIELD_FRUIT_DROP_INTERVAL);
		mFruitDropMax = pJson.optInt(FIELD_FRUIT_DROP_MAX);

		// optJSONObject returns null when the key is absent or not an object, and
		// populateFruitDropMultipliers treats that null as all defaults.
		JSONObject multiplierObject = pJson.optJSONObject(FIELD_FRUIT_DROP_YIELD_MULTIPLIER);
		populateFruitDropMultipliers(multiplierObject);

		// A fresh map per instance, filled with one entry for each material reward key.
		mMaterialRewards = new HashMap<MaterialType,Integer>();
		mMaterialRewards.put(MaterialType.MATERIAL_PAINT, pJson.optInt(FIELD_MATERIAL_PAINT_REWARD));
		mMaterialRewards.put(MaterialType.MATERIAL_PARTS, pJson.optInt(FIELD_MATERIAL_PARTS_REWARD));
		mMaterialRewards.put(MaterialType.MATERIAL_PLANS, pJson.optInt(FIELD_MATERIAL_PLANS_REWARD));
		mMaterialRewards.put(MaterialType.MATERIAL_POWER, pJson.optInt(FIELD_MATERIAL_POWER_REWARD));
		
	}

	/**
	 * Mirrors the JSON constructor column for column, reading through the base class's cursor
	 * helpers instead of optInt.
	 */
	public ProtoLevel(final Cursor pCursor) {
		
		super(pCursor);
		mRequiredXP = getInt(pCursor, FIELD_REQUIRED_XP);
		mLevel = getInt(pCursor, FIELD_LEVEL);
		mMaxPopulation = getInt(pCursor, FIELD_MAX_POPULATION);
		mManaReward = getInt(pCursor, FIELD_MANA_REWARD);
		mBuildingCapacity = getInt(pCursor, FIELD_BUILDING_CAPACITY);
		mResidenceCapacity = getInt(pCursor, FIELD_RESIDENCE_CAPACITY);
		mFactoryCapacity = getInt(pCursor, FIELD_FACTORY_CAPACITY);
		mEnergyMax = getInt(pCursor, FIELD_MAX_ENERGY);
		mStorkMax = getInt(pCursor, FIELD_STORK_MAX);
		mPettingStateInterval = getInt(pCursor, FIELD_PETTING_STATE_INTERVAL);
		mCleaningStateInterval = getInt(pCursor, FIELD_CLEANING_STATE_INTERVAL);
		mMaxDirtyPercent = getInt(pCursor, FIELD_MAX_DIRTY_PERCENT);
		mMaxNormalPercent = getInt(pCursor, FIELD_MAX_NORMAL_PERCENT);
		mPettingBonusPercent = getInt(pCursor, FIELD_PETTING_BONUS_PERCENT);
		mCleaningBonusPercent = getInt(pCursor, FIELD_CLEANING_BONUS_PERCENT);
		mBonusEnergy = getInt(pCursor, FIELD_BONUS_ENERGY);

		mExpeditionReward = getInt(pCursor, FIELD_EXPEDITION_REWARD);
		mCashReward = getInt(pCursor, FIELD_CASH_REWARD);
		mGoldReward = getInt(pCursor, FIELD_GOLD_REWARD);
		mLoveReward = getInt(pCursor, FIELD_LOVE_REWARD);
		mAnimalReward = getInt(pCursor, FIELD_ANIMAL_REWARD);
		mFruitDropInterval = getInt(pCursor, FIELD_FRUIT_DROP_INTERVAL);
		mFruitDropMax = getInt(pCursor, FIELD_FRUIT_DROP_MAX);

		// The multiplier column holds JSON, so it is read as an object and goes through the same
		// default handling as the JSON path.
		JSONObject multiplierObject = getJSONObject(pCursor, FIELD_FRUIT_DROP_YIELD_MULTIPLIER);
		populateFruitDropMultipliers(multiplierObject);

		// Filled in the same order and with the same four keys as the JSON path, so both sources
		// give maps of the same shape.
		mMaterialRewards = new HashMap<MaterialType,Integer>();
		mMaterialRewards.put(MaterialType.MATERIAL_PAINT, getInt(pCursor, FIELD_MATERIAL_PAINT_REWARD));
		mMaterialRewards.put(MaterialType.MATERIAL_PARTS, getInt(pCursor, FIELD_MATERIAL_PARTS_REWARD));
		mMaterialRewards.put(MaterialType.MATERIAL_PLANS, getInt(pCursor, FIELD_MATERIAL_PLANS_REWARD));
		mMaterialRewards.put(MaterialType.MATERIAL_POWER, getInt(pCursor, FIELD_MATERIAL_POWER_REWARD));

	}

	/**
	 * Replaces the map each time it is called, with capacity 3 matching the three puts. A null
	 * object sets every multiplier to 1.0. Otherwise each key missing from the object also falls
	 * back to 1.0, so {"gold": 2.5} becomes GOLD 2.5, LOVE 1.0 and CASH 1.0.
	 */
	private void populateFruitDropMultipliers(JSONObject multiplierObject) {
		mFruitDropYieldMultipliers = new HashMap<RewardType, Double>(3);
		mFruitDropYieldMultipliers.put(RewardType.GOLD, multiplierObject == null ? 1.0 : multiplierObject.optDouble(RewardType.GOLD.getKey(), 1.0));
		mFruitDropYieldMultipliers.put(RewardType.LOVE, multiplierObject == null ? 1.0 : multiplierObject.optDouble(RewardType.LOVE.getKey(), 1.0));
		mFruitDropYieldMultipliers.put(RewardType.CASH, multiplierObject == null ? 1.0 : multiplierObject.optDouble(RewardType.CASH.getKey(), 1.0));
	}

	public int getBonusEnergy() {
	
		return mBonusEnergy;
	}

	public int getBuildingCapacity() {
	
		return mBuildingCapacity;
	}

	public int getCleaningBonusPercent() {
	
		return mCleaningBonusPercent;
	}

	public int getEnergyMax() {
	
		return mEnergyMax;
	}

	public int getFactoryCapacity() {
	
		return mFactoryCapacity;
	}

	public int getFruitDropInterval() {
		return mFruitDropInterval;
	}

	public int getFruitDropMax() {
		return mFruitDropMax;
	}
	
	/**
	 * Returns the map held by this instance, so a change a caller makes is seen by every later
	 * reader of this level.
	 */
	public HashMap<RewardType, Double> getFruitDropYieldMultipliers() {
		return mFruitDropYieldMultipliers;
	}
	
	public int getLevel() {
	
		return mLevel;
	}

	public int getManaReward() {
	
		return mManaReward;
	}
	
	/**
	 * Like the multiplier getter, this exposes the internal map itself rather than a copy.
	 */
	public Map<MaterialType,Integer> getMaterialRewards() {
		return mMaterialRewards;
	}

	public int getMaxDirtyPercent() {
	
		return mMaxDirtyPercent;
	}

	public int getMaxNormalPercent() {
	
		return mMaxNormalPercent;
	}
	
	public int getMaxPopulation() {
	
		return mMaxPopulation;
	}

	public int getPettingBonusPercent() {
	
		return mPettingBonusPercent;
	}

	public int getRequiredXP() {
	
		return mRequiredXP;
	}

	public int getResidenceCapacity() {
		return mResidenceCapacity;
	}

	public int getPettingStateInterval() {

		return mPettingStateInterval;
	}

	public int getCleaningStateInterval() {

		return mCleaningStateInterval;
	}

	public int getStorkMax() {
		return mStorkMax;
	}
	
	public int getExpeditionReward() {
		return mExpeditionReward;
	}
	
	public int getCashReward() { return mCashReward; }
	
	public int getGoldReward() { return mGoldReward; }
	
	public int getLoveReward() { return mLoveReward; }
	
	public int getAnimalReward() { return mAnimalReward; }
}
