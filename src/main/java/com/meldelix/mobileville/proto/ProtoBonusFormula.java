/*
 * Parses bonus formulas into rows of integers, from JSON or from a cursor whose data column holds
 * JSON text. getBonusForTap walks the rows in order and picks a calculator from each row's first
 * value. Each calculator returns a [taps, rewardType, amount] list, possibly empty, together with
 * the taps still left. That remainder is passed to the next row, and the walk stops once no taps
 * remain, e.g. 3 taps with a resident row (reward 1, bonus 5) then a zoo-rating row (total taps 2,
 * required 1, reward 0, bonus 10) give [1,1,5] and [2,0,10] and leave 0 taps.
 */
package com.meldelix.mobileville.proto;

import android.content.Entity;
import android.database.Cursor;
import android.util.Pair;

import com.meldelix.mobileville.enums.ResourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Parsing of Bonus Formula from JSON
 * Supports calculating of Bonus to be applied for Tap Collect.
 */

public class ProtoBonusFormula extends ProtoBase {
	// JSON fields
    private static final String FIELD_NUM_VALUE = "numValue";
    /**
     * Holds an array of strings, each a comma-separated list of integers forming one formula row.
     */
    private static final String FIELD_DATA = "data";
    
    // Reward map keys
	private static final String REWARDS_MAP_GOLD = "gold";
	private static final String REWARDS_MAP_XP = "xp";
    
	/**
	 * How many values are read from each row; rows with more parts are truncated to this count.
	 */
	private int mNumValue = 0;
	/**
	 * Each inner list has exactly mNumValue entries; the list is set by both constructors.
	 */
	private List<List<Integer>> mFormulaArray = null;
	
	/**
	 * Matched by ordinal against the first row value, so the declaration order is the data
	 * encoding: 1 is resident, 2 attached tile, 3 zoo rating, 4 friend visit. A 0 or any unlisted
	 * value matches no calculator and the row is skipped.
	 */
	private enum BonusType {
		BONUS_TYPE_UNSPECIFIED,
		BONUS_TYPE_RESIDENT,
		BONUS_TYPE_ATTACHED_TILE,
		BONUS_TYPE_ZOO_RATING,
		BONUS_TYPE_FRIEND_VISIT
	}
	
	/**
	 * Ordinals give the position of each value inside a row (type 0, tap per resident 1, total tap
	 * 2, value required 3, reward type 4, num bonus 5, bonus percent 6). A row shorter than the
	 * index a calculator reads makes List.get throw.
	 */
	private enum BonusElementIndex {
		BONUS_ELEMENT_INDEX_BONUS_TYPE,
		BONUS_ELEMENT_INDEX_TAP_PER_RESIDENT,
		BONUS_ELEMENT_INDEX_TOTAL_TAP,
		BONUS_ELEMENT_INDEX_VALUE_REQUIRED,
		BONUS_ELEMENT_INDEX_REWARD_TYPE,
		BONUS_ELEMENT_INDEX_NUM_BONUS,
		BONUS_ELEMENT_INDEX_BONUS_PERCENT
	}

	public ProtoBonusFormula(JSONObject pJson) throws JSONException {
		super(pJson);
		
		this.mNumValue = pJson.optInt(FIELD_NUM_VALUE);

        // getJSONArray throws JSONException if "data" is missing, so the JSON constructor needs
        // it.
        final JSONArray jsonDataArray = pJson.getJSONArray(FIELD_DATA);
        this.mFormulaArray = new ArrayList<List<Integer>>(jsonDataArray.length());

        for (int i = 0; i < jsonDataArray.length(); i++) {
            // new Integer(String) rejects spaces and non-digits with NumberFormatException, and a
            // row with fewer than mNumValue parts throws ArrayIndexOutOfBoundsException; e.g.
            // "1,0,0,0,1,5,0" with mNumValue 7 becomes [1,0,0,0,1,5,0].
            final String[] sDatas = jsonDataArray.getString(i).split(",");
            final List<Integer> lFormulas = new ArrayList<Integer>(mNumValue);
            
            for (int j = 0; j < this.mNumValue; j++) {
            	lFormulas.add(new Integer(sDatas[j]));
            }
            
            mFormulaArray.add(lFormulas);
        }
	}

	public ProtoBonusFormula(Cursor cursor) throws JSONException {
		super(cursor);
		
		// An absent column gives 0, which turns every row into an empty list that getBonusForTap
		// skips.
		this.mNumValue = getInt(cursor, FIELD_NUM_VALUE);
		
        // Unlike the JSON path, a missing, NULL or unparsable column yields the shared empty
        // array, so no rows are built.
        final JSONArray jsonDataArray = getJSONArray(cursor, FIELD_DATA);
        this.mFormulaArray = new ArrayList<List<Integer>>(jsonDataArray.length());

        for (int i = 0; i < jsonDataArray.length(); i++) {
            final String[] sDatas = jsonDataArray.getString(i).split(",");
            final List<Integer> lFormulas = new ArrayList<Integer>(mNumValue);
            
            for (int j = 0; j < this.mNumValue; j++) {
            	lFormulas.add(new Integer(sDatas[j]));
            }
            
            mFormulaArray.add(lFormulas);
        }
	}

	public int getNumValue() {
		return this.mNumValue;
	}
	
	/**
	 * Calculates the bonus for a specific Tap action, by essentially iterate through
	 * all found formula to determine how many bonus can be added to this action
	 * 
	 * @param pTapCount			number of taps to distribute over the formulas
	 * @param pHabitatEntity	entity passed on to the calculation subfunctions
	 * @return					one [taps, rewardType, amount] list per applied formula
	 */
	public List<List<Integer>> getBonusForTap(int pTapCount, Entity pHabitatEntity) {
		int currTapCount = pTapCount;
		final List<List<Integer>> bonusList = new ArrayList<List<Integer>>();
		
		// The remaining tap count can go negative after a calculator subtracts its total taps,
		// which ends the loop too.
		for (int i = 0; i < mFormulaArray.size() && currTapCount > 0; i++) {
			final List<Integer> dataList = mFormulaArray.get(i);
			if (dataList.size() == 0) {
				continue;
			}
			
			Pair<List<Integer>, Integer> bonusPair = null;
			// An unmatched type leaves bonusPair null, so nothing is added and the tap count
			// carries over unchanged.
			final int bonusType = dataList.get(0).intValue();
			
			if (BonusType.BONUS_TYPE_RESIDENT.ordinal() == bonusType) {
				bonusPair = calculateResidentBonus(dataList, currTapCount, pHabitatEntity);
			} else if (BonusType.BONUS_TYPE_ATTACHED_TILE.ordinal() == bonusType) {
				bonusPair = calculateAttachedTileBonus(dataList, currTapCount, pHabitatEntity);
			} else if (BonusType.BONUS_TYPE_ZOO_RATING.ordinal() == bonusType) {
				bonusPair = calculateZooRatingBonus(dataList, currTapCount);
			} else if (BonusType.BONUS_TYPE_FRIEND_VISIT.ordinal() == bonusType) {
				bonusPair = calculateFriendVisitBonus(dataList, currTapCount);
			}
			
			// Accumulate bonus
			if (bonusPair != null) {
				// Calculators return an empty list when their condition fails, and that empty list
				// is still appended while the taps are still deducted.
				bonusList.add(bonusPair.first);
				currTapCount = bonusPair.second.intValue();
			}
		}
		
		return bonusList;
	}
	
	/**
	 * Bonus calculation of bonus due to Resident Formula
	 */
	protected Pair<List<Integer>, Integer> calculateResidentBonus(List<Integer> pDataArray, int pTapCnt, Entity pHabitatEntity) {
		final List<Integer> bonusList = new ArrayList<Integer>();
		int currTapCount = pTapCnt;
		
		if (pDataArray != null && pDataArray.size() > 0) {
			final int rewardTypeId = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_REWARD_TYPE.ordinal()).intValue();
			final int bonusPerTap = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_NUM_BONUS.ordinal()).intValue();

			// At most one tap is spent per resident row, so the amount paid equals bonusPerTap.
			if (currTapCount > 1) { // cap to 1
				currTapCount = 1;
			}
			
			if (currTapCount > 0 && bonusPerTap > 0) {
				bonusList.add(new Integer(currTapCount));
				bonusList.add(new Integer(rewardTypeId));
				bonusList.add(new Integer(currTapCount * bonusPerTap));
			}

			// Returns the taps not spent, e.g. 4 taps in leave 3 out; 0 taps in leave 0.
			currTapCount = pTapCnt - currTapCount;
		}
		return new Pair<List<Integer>, Integer>(bonusList, new Integer(currTapCount));
	}
	
	/**
	 * Bonus calculation of bonus due to Attach Tile Formula
	 */
	protected Pair<List<Integer>, Integer> calculateAttachedTileBonus(List<Integer> pDataArray, int pTapCnt, Entity pHabitatEntity) {
		final List<Integer> bonusList = new ArrayList<Integer>();
		int currTapCount = pTapCnt;
		
		if (pDataArray != null && pDataArray.size() > 0) {
			final int totalTaps = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_TOTAL_TAP.ordinal()).intValue();
			final int rewardTypeId = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_REWARD_TYPE.ordinal()).intValue();
			final int bonusPercent = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_BONUS_PERCENT.ordinal()).intValue();
			// Fixed at 1, so the branch below is always taken.
			final int attachedTileCount = 1;
			
			if (attachedTileCount > 0) {
				// Fixed base rewards the percentage is applied to
				final Map<String, Integer> mapRewards = new HashMap<String, Integer>();
				// Base amounts the percentage is taken from; a reward type that is neither GOLD
				// nor XP leaves reward at 0 and nothing is paid.
				mapRewards.put(REWARDS_MAP_GOLD, new Integer(420));
				mapRewards.put(REWARDS_MAP_XP, new Integer(4200));
				
				if (currTapCount >= totalTaps) {
					int numBonus = 0;
					int reward = 0;

					if (ResourceType.GOLD.ordinal() == rewardTypeId) {
						reward = mapRewards.get(REWARDS_MAP_GOLD).intValue();
					} else if (ResourceType.XP.ordinal() == rewardTypeId) {
						reward = mapRewards.get(REWARDS_MAP_XP).intValue();
					}
					
					// Multiply by percent
					if (reward > 0 && bonusPercent > 0) {
						// Multiplying by 1.0 makes the division floating-point before the cast
						// truncates, e.g. gold 420 at 15% gives 63, and 420 at 1% gives 4.2, which
						// becomes 4.
						numBonus = (int) ((reward * bonusPercent * 1.0 / 100));
					}
					
					if (numBonus > 0) {
						bonusList.add(new Integer(totalTaps));
						bonusList.add(new Integer(rewardTypeId));
						bonusList.add(new Integer(numBonus));
					}
				}
				// totalTaps is deducted even when fewer taps were available, e.g. 1 tap against 3
				// leaves -2, which stops getBonusForTap.
				currTapCount = pTapCnt - totalTaps;
			}
		}
		
		return new Pair<List<Integer>, Integer>(bonusList, new Integer(currTapCount));
	}
	
	/**
	 * Bonus calculation of bonus due to Zoo Bonus Formula
	 */
	protected Pair<List<Integer>, Integer> calculateZooRatingBonus(List<Integer> pDataArray, int pTapCnt) {
		final List<Integer> bonusList = new ArrayList<Integer>();
		int currTapCount = pTapCnt;

		if (pDataArray != null && pDataArray.size() > 0) {
			final int totalTaps = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_TOTAL_TAP.ordinal()).intValue();
			final int requiredRating = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_VALUE_REQUIRED.ordinal()).intValue();
			final int rewardTypeId = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_REWARD_TYPE.ordinal()).intValue();
			final int totalBonus = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_NUM_BONUS.ordinal()).intValue();
			// Fixed at 1, so any row requiring a rating above 1 never pays out.
			final int zooRating = 1;

			if (currTapCount >= totalTaps && zooRating >= requiredRating) {
				if (totalBonus > 0) {
					bonusList.add(new Integer(totalTaps));
					bonusList.add(new Integer(rewardTypeId));
					bonusList.add(new Integer(totalBonus));
				}
			}
			
			// Deducted whether or not the bonus was granted.
			currTapCount = pTapCnt - totalTaps;
		}

		return new Pair<List<Integer>, Integer>(bonusList, new Integer(currTapCount));
	}
	
	/**
	 * Bonus calculation of bonus due to Friend Visit Formula
	 */
	protected Pair<List<Integer>, Integer> calculateFriendVisitBonus(List<Integer> pDataArray, int pTapCnt) {
		final List<Integer> bonusList = new ArrayList<Integer>();
		int currTapCount = pTapCnt;
		// With this at 0 and friendVisit at 1, only the tap-count test decides the payout.
		final int valueRequired = 0;
		
		if (pDataArray != null && pDataArray.size() > 0) {
			final int totalTaps = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_TOTAL_TAP.ordinal()).intValue();
			final int rewardTypeId = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_REWARD_TYPE.ordinal()).intValue();
			final int totalBonus = pDataArray.get(BonusElementIndex.BONUS_ELEMENT_INDEX_NUM_BONUS.ordinal()).intValue();
			final int friendVisit = 1;
			if (currTapCount >= totalTaps && friendVisit >= valueRequired){
				if (totalBonus > 0) {
					bonusList.add(new Integer(totalTaps));
					bonusList.add(new Integer(rewardTypeId));
					bonusList.add(new Integer(totalBonus));
				}
			}
			currTapCount = pTapCnt - totalTaps;
		}

		return new Pair<List<Integer>, Integer>(bonusList, new Integer(currTapCount));
	}
}
