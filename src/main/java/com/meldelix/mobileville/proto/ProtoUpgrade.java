/*
 * Describes a purchasable upgrade for the market, loaded either from a database row or from JSON.
 * Costs and limits are kept per expansion in a requirements object keyed by the expansion number
 * as a string. Each ForExpansion getter passes its key name to getRequirement, which yields 0 when
 * the requirements, the expansion entry or the key is missing. The resource type is inferred from
 * the cash cost. The proto name and the locked flag come from setters, not from the data source.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.util.Log;

import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.interfaces.IMarketCard;
import com.meldelix.mobileville.proto.database.ProtoDatabase;

import org.json.JSONObject;

public class ProtoUpgrade extends ProtoBase implements IMarketCard
{
	// Table Name
	public static final String TABLE_NAME = "protoUpgrades";

	// Table Column Names
	public static final String FIELD_STORE_CATEGORY = "storeCategory";
	public static final String FIELD_STORE_IMAGE_URL = "storeImageUrl";
	public static final String FIELD_REQUIREMENTS = "requirements";
	public static final String FIELD_CASH_COST = "cashCost";
	public static final String FIELD_MIN_ASSET_VERSION = "minAssetVersion";

	// JSON Field Names
	private static final String JSON_STORE_CATEGORY = "storeCategory";
	private static final String JSON_STORE_IMAGE_URL = "storeImageUrl";
	private static final String JSON_REQUIREMENTS = "requirements";
	private static final String JSON_CASH_COST = "cashCost";
	private static final String JSON_GOLD_COST = "goldCost";
	private static final String JSON_COOLDOWN = "cooldown";
	private static final String JSON_MIN_LEVEL = "minLevel";
	private static final String JSON_POPULATION = "population";
	private static final String JSON_SPEEDUP_COST = "speedupCost";

	private String _storeCategory;
	private String _storeImageURL;
	private JSONObject _requirements;
	/**
	 * Neither constructor sets this field, so it stays null until setProtoName is called, and
	 * compareAlphabetically depends on that.
	 */
	private String _protoName;
	private boolean _locked;

	protected static final String TAG = ProtoUpgrade.class.getSimpleName();

	public ProtoUpgrade(Cursor pCursor, ProtoDatabase pProtoDatabase)
	{
		super(pCursor, pProtoDatabase);

		// The database constructor reads columns by name and parses the requirements column as a
		// JSON object.
		_storeCategory = getString(pCursor, FIELD_STORE_CATEGORY);
		_storeImageURL = getString(pCursor, FIELD_STORE_IMAGE_URL);
		_requirements = getJSONObject(pCursor, FIELD_REQUIREMENTS);
	}

	public ProtoUpgrade(JSONObject pJSON)
	{
		super(pJSON);

		// optJSONObject yields null for an absent or non-object key, and getRequirement then
		// answers 0 for every query; optString gives an empty string rather than null.
		_requirements = pJSON.optJSONObject(JSON_REQUIREMENTS);
		_storeCategory = pJSON.optString(JSON_STORE_CATEGORY);
		_storeImageURL = pJSON.optString(JSON_STORE_IMAGE_URL);
	}

	// Case-insensitive comparison by proto name; a missing name on the compared proto sorts it first.
	public int compareAlphabetically(ProtoUpgrade pCompare)
	{
		// Returns -1 when pCompare or its name is null, which orders this proto ahead of it, and
		// returns 1 when only this name is null. For example, "barn" against "Barn" returns 0.
		return ((pCompare == null || pCompare._protoName == null) ? -1 : (_protoName == null) ? 1 : _protoName.compareToIgnoreCase(pCompare._protoName));
	}

	public int getCashForExpansion(int pExpansionNumber)
	{
		return getRequirement(pExpansionNumber, JSON_CASH_COST);
	}

	public int getCooldownLengthForExpansion(int pExpansionNumber)
	{
		return getRequirement(pExpansionNumber, JSON_COOLDOWN);
	}

	public int getGoldForExpansion(int pExpansionNumber)
	{
		return getRequirement(pExpansionNumber, JSON_GOLD_COST);
	}

	public int getMinLevelForExpansion(int pExpansionNumber)
	{
		return getRequirement(pExpansionNumber, JSON_MIN_LEVEL);
	}

	public int getPopulationForExpansion(int pExpansionNumber)
	{
		return getRequirement(pExpansionNumber, JSON_POPULATION);
	}

	public int getSpeedupCostForExpansion(int pExpansionNumber)
	{
		return getRequirement(pExpansionNumber, JSON_SPEEDUP_COST);
	}

	public boolean storeItemSelected()
	{
		return false;
	}

	public int getBuildLimit()
	{
		return 1;
	}

	public boolean isLocked()
	{
		return _locked;
	}

	public void setLocked(boolean pLocked)
	{
		_locked = pLocked;
	}

	public String getProtoName()
	{
		return _protoName;
	}

	public void setProtoName(String pProtoName)
	{
		_protoName = pProtoName;
	}

	public int getResourceCost()
	{
		Log.w(TAG, "getResourceCost for a ProtoUpgrade is always going to the cost of the first expansion.  Use getResourceCostForExpansion instead.");
		// Always reads expansion 1, and getResourceType chooses the key: a positive
		// first-expansion cashCost returns that cash cost, otherwise goldCost is returned.
		return getRequirement(1, (getResourceType() == ResourceType.CASH ? JSON_CASH_COST : JSON_GOLD_COST));
	}

	public ResourceType getResourceType()
	{
		return getResourceType(1);
	}

	public ResourceType getResourceType(int pExpansionNumber)
	{
		// Only a cash cost above zero means CASH. A zero, missing or negative cash cost gives
		// GOLD, even when goldCost is also 0.
		return (getCashForExpansion(pExpansionNumber) > 0 ? ResourceType.CASH : ResourceType.GOLD);
	}

	public String getStoreCategory()
	{
		return _storeCategory;
	}

	public String getStoreImageURL()
	{
		return _storeImageURL;
	}

	public int getStorePriority()
	{
		return 1;
	}

	/**
	 * Example: with requirements {"2":{"cashCost":500}}, getRequirement(2, "cashCost") returns
	 * 500, while expansion 3 or the key goldCost returns 0, because optInt defaults to 0.
	 */
	private int getRequirement(int pExpansionNumber, String pName)
	{
		int lRequirement = 0;

		if (_requirements != null)
		{
			// Requirements are keyed by expansion number.
			JSONObject lUpgrade = _requirements.optJSONObject(Integer.toString(pExpansionNumber));
			if (lUpgrade != null)
			{
				lRequirement = lUpgrade.optInt(pName);
			}
		}

		return lRequirement;
	}
}
