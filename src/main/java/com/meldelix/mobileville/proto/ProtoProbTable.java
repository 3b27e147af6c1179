/*
 * Stores a row of integer percentages for each pair of rarity types and uses it to pick a rarity
 * at random. Either constructor parses the "data" array into mProbDict, keyed by a pair string and
 * holding mNumValue numbers per entry. getProbabilities looks up a pair and shifts pMoveUp points
 * from one entry to the next. getEntityRarityType then rolls a random number against the running
 * total of those entries.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.util.Log;

import com.meldelix.mobileville.enums.EntityRarityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.util.math.MathUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtoProbTable extends ProtoBase {
	private static final String TAG = ProtoProbTable.class.getSimpleName();
	private static final String FIELD_DATA = "data";
	private static final String FIELD_NUM_VALUE = "numValue";

	private static final int MIN_PROB = 0;
	private static final int MAX_PROB = 100;

	private int mNumValue;

	/**
	 * Maps a pair key such as "a-b" to its mNumValue percentages. The key is the text before the
	 * first comma, stored exactly as written.
	 */
	Map<String, Integer[]> mProbDict;

	public ProtoProbTable(JSONObject pJson) throws JSONException {
		super(pJson);

		mNumValue = pJson.optInt(FIELD_NUM_VALUE);

		mProbDict = new HashMap<String, Integer[]>();
        JSONArray dataArray = pJson.getJSONArray(FIELD_DATA);
        for (int i = 0; i < dataArray.length(); i++) {
        	// Each element is an object whose "0" string is a pair key followed by mNumValue
        	// comma-separated integers. With mNumValue 4, "a-b,70,20,8,2" stores [70,20,8,2] under
        	// "a-b". Extra numbers are ignored, and too few throw ArrayIndexOutOfBoundsException.
        	String[] data = dataArray.getJSONObject(i).getString("0").split(",");
        	String sType = data[0];
        	Integer[] intArray = new Integer[mNumValue];
        	for (int j = 1; j <= mNumValue; j++) {
        		intArray[j-1] = new Integer(data[j]);
        	}
        	mProbDict.put(sType, intArray);
        }
	}

	public ProtoProbTable(Cursor pCursor) {
		super(pCursor);
		mNumValue = getInt(pCursor, FIELD_NUM_VALUE);

		mProbDict = new HashMap<String, Integer[]>();
        JSONArray dataArray = getJSONArray(pCursor, FIELD_DATA);
        for (int i = 0; i < dataArray.length(); i++) {
        	try {
	        	String[] data = dataArray.getJSONObject(i).getString("0").split(",");
	        	String sType = data[0];
	        	Integer[] intArray = new Integer[mNumValue];
	        	for (int j = 1; j <= mNumValue; j++) {
	        		intArray[j-1] = new Integer(data[j]);
	        	}
	        	mProbDict.put(sType, intArray);
        	} catch (JSONException pException) {
        		Log.e(TAG, "Bad JSON data for ProtoProbTable.data  for row " + _objectId, pException);
        	}
        }
	}

	public List<Integer> getProbabilities(EntityRarityType pType1, EntityRarityType pType2, int pMoveUp) {

		EntityRarityType[] typeArray = {pType1,pType2};
		// Sorting makes the key the same whichever order the two types are passed in. The pair
		// must have been loaded, because a missing key leaves probArray null.
		Arrays.sort(typeArray);
		
		String sTypeRangeKey = typeArray[0].getKey() + "-" + typeArray[1].getKey();
		Integer[] probArray = mProbDict.get(sTypeRangeKey);

		List<Integer> lProbabilities = new ArrayList<Integer>();
		boolean inc = false;
		boolean done = false;
		// Moves pMoveUp points from the first positive entry that is at least pMoveUp to the entry
		// right after it, capped at MAX_PROB, and copies the rest unchanged. With 10, [70,20,8,2]
		// becomes [60,30,8,2]. A positive entry smaller than pMoveUp is skipped and the next one
		// is tried. If the reduced entry is the last one, no entry receives the points.
		for (Integer prob : probArray) {
			int probVal = prob;
			if (!done) {
				if (inc) {
					if (probVal + pMoveUp > MAX_PROB) {
						probVal = MAX_PROB;
					} else {
						probVal += pMoveUp;
					}
					done = true;
				} else if (probVal > MIN_PROB){
					if (probVal >= pMoveUp) {
						probVal -= pMoveUp;
						inc = true;
					}
				}
			}
			lProbabilities.add(new Integer(probVal));
		}
		return lProbabilities;
	}

	public EntityRarityType getEntityRarityType(EntityRarityType pType1, EntityRarityType pType2, int pMoveUp) {
		List<Integer> lProbabilities = getProbabilities(pType1, pType2, pMoveUp);

		int rarityIndex = 0;

		if (lProbabilities != null && lProbabilities.size() > 0) {
			int sumProb = 0;
			// Stops at the first entry whose running sum reaches randNum. With [60,30,8,2] and a
			// roll of 75, the sum passes 75 at index 1, giving UNCOMMON. Index 0, and any index
			// above 3 (a roll higher than the total), map to COMMON.
			int randNum = MathUtils.random(MIN_PROB, MAX_PROB);

			for (Integer iProb :lProbabilities) {
				sumProb += iProb;
				if (randNum <= sumProb) {
					break;
				} else {
					rarityIndex++;
				}
			}
		}

		return ( rarityIndex == 1 ? EntityRarityType.UNCOMMON :
			rarityIndex == 2 ? EntityRarityType.RARE :
				rarityIndex == 3 ? EntityRarityType.EPIC :
					EntityRarityType.COMMON );
	}

	public int getNumValue() {
		return mNumValue;
	}
}
