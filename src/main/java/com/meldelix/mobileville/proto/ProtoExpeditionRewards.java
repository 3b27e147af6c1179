/*
 * One expedition reward entry parsed from JSON: type and subtype keys are mapped to enums, and
 * min, max, a multiplier, a habitat id and two comma-separated lists are stored; after
 * construction it is only read through getters.
 */
package com.meldelix.mobileville.proto;

import com.meldelix.mobileville.enums.ExpeditionRewardType;
import com.meldelix.mobileville.enums.RewardType;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoExpeditionRewards
{
	private static final String JSON_ID = "id";
	private static final String JSON_TYPE = "type";
	private static final String JSON_SUB_TYPE = "subType";
	private static final String JSON_MIN = "min";
	private static final String JSON_MAX = "max";
	/**
	 * Key spelling must match the incoming JSON exactly, or the multiplier is read as missing.
	 */
	private static final String JSON_NOT_HAVE_MULITIPLIER = "notHaveMulitiplier";
	private static final String JSON_HABITAT_ID = "habitatId";
	private static final String JSON_COLLECTIBLE_LIST = "collectibleList";
	private static final String JSON_RARITY_ARRAY = "rarityArray";
	
	private int mObjectId;
	private ExpeditionRewardType mType;
	private RewardType mSubtype;
	private int mMin;
	private int mMax;
	private double mNotHaveMultiplier;
	private int mHabitatId;
	private List<String> mCollectibleList;
	private List<String> mRarityArray;

	public ProtoExpeditionRewards(JSONObject pJson) throws JSONException
	{
		this.mObjectId = pJson.optInt(JSON_ID);
		this.mType = ExpeditionRewardType.getExpeditionRewardTypeByKey(pJson.optString(JSON_TYPE));
		this.mSubtype = RewardType.getRewardTypeByKey(pJson.optString(JSON_SUB_TYPE));
		this.mMin = pJson.optInt(JSON_MIN);
		this.mMax = pJson.optInt(JSON_MAX);
		// optDouble gives NaN when the key is missing, so an absent multiplier is NaN rather than
		// 0 or 1.
		this.mNotHaveMultiplier = pJson.optDouble(JSON_NOT_HAVE_MULITIPLIER);
		this.mHabitatId = pJson.optInt(JSON_HABITAT_ID);
		// Both lists come from split: a missing key yields one empty-string entry, and
		// Arrays.asList makes them fixed-size, so the getters hand out lists that reject add and
		// remove.
		this.mCollectibleList = Arrays.asList(pJson.optString(JSON_COLLECTIBLE_LIST).split(","));
		this.mRarityArray = Arrays.asList(pJson.optString(JSON_RARITY_ARRAY).split(","));
	}
	
	public List<String> getCollectibleList()
	{
		return this.mCollectibleList;
	}
	
	public int getHabitatId()
	{
		return this.mHabitatId;
	}

	public int getMax()
	{
		return this.mMax;
	}

	public int getMin()
	{
		return this.mMin;
	}

	public double getNotHaveMultiplier()
	{
		return this.mNotHaveMultiplier;
	}

	public int getObjectId()
	{
		return this.mObjectId;
	}

	public List<String> getRarityArray()
	{
		return mRarityArray;
	}

	public RewardType getSubtype()
	{
		return this.mSubtype;
	}

	public ExpeditionRewardType getType()
	{
		return this.mType;
	}
}
