/*
 * Expedition prototype loaded from JSON or from a protoExpeditions row, with each field constant
 * used as both key and column name. It holds several cost kinds, inflation costs, a reward cap, a
 * tuning factor, a version and a comma-separated reward string split into a list; getResourceType
 * picks the one currency to show from the cost fields.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.enums.ResourceType;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoExpedition extends ProtoBase
{
	public static final String TABLE_NAME = "protoExpeditions";

	public static final String FIELD_HABITAT_ID = "habitatId";
	public static final String FIELD_ANIMAL_TYPE = "animalId";
	public static final String FIELD_THUMBNAIL = "thumbnail";
	public static final String FIELD_COIN_COST = "coinCost";
	public static final String FIELD_CASH_COST = "cashCost";
	public static final String FIELD_LOVE_COST = "loveCost";
	public static final String FIELD_INFLATE_GOLD_COST = "inflateGoldCost";
	public static final String FIELD_INFLATE_LOVE_COST = "inflateLoveCost";
	public static final String FIELD_INFLATE_CASH_COST = "inflateCashCost";
	public static final String FIELD_REPUTATION_COST = "reputationCost";
	public static final String FIELD_MAX_REWARDS = "maxRewards";
	public static final String FIELD_CHEAPNESS_TUNER = "cheapnessTuner";
	public static final String FIELD_VERSION = "version";
	public static final String FIELD_SOCIAL_COST = "socialCost";	
	public static final String FIELD_REWARDS = "rewards";

	public int _habitatType;
	public int _animalType;
	public String _storeImageURL;
	public int _goldCost;
	public int _cashCost;
	public int _loveCost;
	public int _socialCost;
	public int _inflateGoldCost;
	public int _inflateLoveCost;
	public int _inflateCashCost;
	public int _reputationCost;
	public int _maxRewards;
	public double _cheapnessTuner;
	public List<String> _rewards;
	public int _version;
	public String _description;
	public String _title;
	
	public ProtoExpedition(JSONObject pJson) throws JSONException
	{
		super(pJson);

		_habitatType = pJson.optInt(FIELD_HABITAT_ID);
		_animalType = pJson.optInt(FIELD_ANIMAL_TYPE);
		_storeImageURL = pJson.optString(FIELD_THUMBNAIL);
		_goldCost = pJson.optInt(FIELD_COIN_COST);
		_cashCost = pJson.optInt(FIELD_CASH_COST);
		_loveCost = pJson.optInt(FIELD_LOVE_COST);
		_socialCost = pJson.optInt(FIELD_SOCIAL_COST);
		_inflateGoldCost = pJson.optInt(FIELD_INFLATE_GOLD_COST);
		_inflateLoveCost = pJson.optInt(FIELD_INFLATE_LOVE_COST);
		_inflateCashCost = pJson.optInt(FIELD_INFLATE_CASH_COST);
		_reputationCost = pJson.optInt(FIELD_REPUTATION_COST);
		_maxRewards = pJson.optInt(FIELD_MAX_REWARDS);
		// org.json optDouble returns NaN for a missing or non-numeric key, so an absent tuner
		// becomes NaN, not 0, and any arithmetic with it yields NaN.
		_cheapnessTuner = pJson.optDouble(FIELD_CHEAPNESS_TUNER);
		// Arrays.asList over split gives a fixed-size list; e.g. "a,b" gives two entries, "a,b,"
		// drops the trailing empty one, and a missing key gives a single empty-string entry, so
		// the list is never empty.
		_rewards = Arrays.asList(pJson.optString(FIELD_REWARDS).split(","));
		_version = pJson.optInt(FIELD_VERSION);
	}	

	public ProtoExpedition(Cursor pSqliteCursor)
	{
		super(pSqliteCursor);

		_habitatType = this.getInt(pSqliteCursor, FIELD_HABITAT_ID);
		_animalType = this.getInt(pSqliteCursor, FIELD_ANIMAL_TYPE);
		_storeImageURL = this.getString(pSqliteCursor, FIELD_THUMBNAIL);
		_goldCost = this.getInt(pSqliteCursor, FIELD_COIN_COST);
		_cashCost = this.getInt(pSqliteCursor, FIELD_CASH_COST);
		_loveCost = this.getInt(pSqliteCursor, FIELD_LOVE_COST);
		_socialCost = this.getInt(pSqliteCursor, FIELD_SOCIAL_COST);
		_inflateGoldCost = this.getInt(pSqliteCursor, FIELD_INFLATE_GOLD_COST);
		_inflateLoveCost = this.getInt(pSqliteCursor, FIELD_INFLATE_LOVE_COST);
		_inflateCashCost = this.getInt(pSqliteCursor, FIELD_INFLATE_CASH_COST);
		_reputationCost = this.getInt(pSqliteCursor, FIELD_REPUTATION_COST);
		_maxRewards = this.getInt(pSqliteCursor, FIELD_MAX_REWARDS);
		_cheapnessTuner = this.getDouble(pSqliteCursor, FIELD_CHEAPNESS_TUNER);
		// Split the same way as in the JSON constructor, so the same fixed-size list rules hold.
		_rewards = Arrays.asList(this.getString(pSqliteCursor, FIELD_REWARDS, "").split(","));
		_version = this.getInt(pSqliteCursor, FIELD_VERSION);
	}	

	public ResourceType getResourceType() {
		// Checks in order gold, cash, social, then inflate love cost, defaulting to GOLD when all
		// are 0; any non-zero value, negative included, selects its type, e.g. gold 0, cash 0,
		// social 3 gives SOCIAL. _loveCost and the other inflate costs are not consulted.
		ResourceType res = ResourceType.GOLD;
		if (_goldCost != 0) {
			res = ResourceType.GOLD;
		} else if (_cashCost != 0) {
			res = ResourceType.CASH;
		} else if (_socialCost != 0) {
			res = ResourceType.SOCIAL;
		} else if (_inflateLoveCost != 0) {
			res = ResourceType.HEART;
		}
		return res;
	}	
	
}
