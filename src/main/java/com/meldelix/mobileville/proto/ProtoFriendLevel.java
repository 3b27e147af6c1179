/*
 * Holds one friend-level record read from a JSON object: the level number, the required XP, gold
 * and mana rewards, and a fractional efficiency bonus. All values are read once in the constructor
 * and exposed through getters, with nothing changed afterwards.
 */
package com.meldelix.mobileville.proto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoFriendLevel implements Serializable {

	private static final long serialVersionUID = 3793182498005374767L;
	private static final String	JSON_ID					= "id";

	private static final String	JSON_REQUIRED_XP		= "requiredXp";

	private static final String	JSON_LEVEL				= "level";

	private static final String	JSON_GOLD_REWARD		= "goldReward";

	private static final String	JSON_MANA_REWARD		= "manaReward";

	private static final String	JSON_EFFICIENCY_BONUS	= "efficiencyBonus";

	private int					mObjectId;

	private int					mRequiredXp;

	private int					mLevel;

	private int					mGoldReward;

	private int					mManaReward;

	private double				mEfficiencyBonus;
	
	public ProtoFriendLevel(final JSONObject pJson) throws JSONException {

		// Each optInt gives 0 when its key is missing or not numeric, so an absent reward or
		// threshold reads as zero.
		mObjectId = pJson.optInt(JSON_ID);
		mRequiredXp = pJson.optInt(JSON_REQUIRED_XP);
		mLevel = pJson.optInt(JSON_LEVEL);
		mGoldReward = pJson.optInt(JSON_GOLD_REWARD);
		mManaReward = pJson.optInt(JSON_MANA_REWARD);
		// Unlike the int fields, optDouble gives NaN rather than 0 when the key is missing, so
		// callers doing arithmetic with the bonus should expect that case.
		mEfficiencyBonus = pJson.optDouble(JSON_EFFICIENCY_BONUS);
		
	}
	
	protected String getTitleReward() {
		return "";
	}

	public double getEfficiencyBonus() {
	
		return mEfficiencyBonus;
	}

	public int getGoldReward() {
	
		return mGoldReward;
	}

	public int getLevel() {
	
		return mLevel;
	}

	public int getManaReward() {
	
		return mManaReward;
	}

	public int getObjectId() {
	
		return mObjectId;
	}

	public int getRequiredXp() {
	
		return mRequiredXp;
	}
	
	
}
