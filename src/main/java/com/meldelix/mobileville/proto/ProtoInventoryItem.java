/*
 * Builds a store item from one database row: yields and costs come from JSON columns, and the rest
 * from plain columns. The yield object is optional, so a row without it leaves every yield at 0.
 * getResourceCost picks a single price from the two costs, and ProtoMaterial extends this class
 * with one more column.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import org.json.JSONObject;

public class ProtoInventoryItem extends ProtoBase {
	
	/**
	 * Table name plus the FIELD_ column and JSON key names below; the yield and cost keys are
	 * looked up inside the JSON objects, not as columns.
	 */
	public static final String TABLE_NAME = "protoInventoryItems";
	
	public static final String CLASS_NAME_CLOVE = "CLove";
	
	public static final String FIELD_CLASS_NAME = "className";
	
	public static final String FIELD_COST = "cost";
	
	public static final String FIELD_GIFTABLE = "giftable";
	
	public static final String FIELD_REQUIREMENTS = "requirements";
	
	public static final String FIELD_STORE_CATEGORY = "storeCategory";
	
	public static final String STORE_CATEGORY_ITEMS = "Items";
	
	public static final String FIELD_STORE_IMAGE_URL = "storeImageUrl";
	
	public static final String FIELD_ENERGY = "energy";
	
	public static final String FIELD_XP = "xp";
	
	public static final String FIELD_CASH = "cash";
	
	public static final String FIELD_GOLD = "gold";
	
	public static final String FIELD_STORK = "stork";
	
	public static final String FIELD_LOVE = "love";
	
	public static final String FIELD_YIELD = "yield";
	
	public static final String FIELD_HEADER_TAG = "headerTag";
	
	public static final String FIELD_SOCIAL_CURRENCY = "socialCurrency";
	
	public int _energyYield;
	
	public int _xpYield;
	
	public int _cashYield;
	
	public int _goldYield;
	
	public int _storkYield;
	
	public int _loveYield;
	
	public int _socialCurrencyYield;
	
	public int _goldCost;
	
	public int _cashCost;
	
	public JSONObject _requirements;
	
	public boolean _giftable;

	public String _className;
	
	public String _storeImageUrl;
	
	public String _headerTag;
	
	public String _protoName;

	public ProtoInventoryItem(Cursor c) {
		
		// The base class reads the common row data first, before the item-specific columns below.
		super(c);
		
		// The null default marks a missing yield, and the check below then leaves all yield fields
		// at 0.
		JSONObject yield = getJSONObject(c, FIELD_YIELD, null);
		if (yield != null) {
			// Yield keys absent from the object read as 0 through optInt.
			_energyYield = yield.optInt(FIELD_ENERGY);
			_xpYield = yield.optInt(FIELD_XP);
			_cashYield = yield.optInt(FIELD_CASH);
			_goldYield = yield.optInt(FIELD_GOLD);
			_storkYield = yield.optInt(FIELD_STORK);
			_loveYield = yield.optInt(FIELD_LOVE);
			_socialCurrencyYield = yield.optInt(FIELD_SOCIAL_CURRENCY);
		}
		
		JSONObject cost = getJSONObject(c, FIELD_COST);
		
		// Guarded like the yield, so a missing cost leaves both prices at 0.
		if (cost != null) {
			_goldCost = cost.optInt(FIELD_GOLD);
			_cashCost = cost.optInt(FIELD_CASH);
		}

		// Kept as the raw JSON object and may be null when the row has no requirements.
		_requirements = getJSONObject(c, FIELD_REQUIREMENTS, null);
		if( _requirements == null ) {
		}
		
		_giftable = getBoolean(c, FIELD_GIFTABLE);

		_className = getString(c, FIELD_CLASS_NAME);
		
		_storeImageUrl = getString(c, FIELD_STORE_IMAGE_URL);
		
		_headerTag = getString(c, FIELD_HEADER_TAG);
	}
	
	public int getCashCost() {
		return _cashCost;
	}

	public int getGoldCost() {
		return _goldCost;
	}
	
	/**
	 * Cash wins whenever it is positive: cash 5 and gold 50 gives 5, while cash 0 and gold 50
	 * gives 50.
	 */
	public int getResourceCost() {
		return (getCashCost() > 0) ? getCashCost() : getGoldCost();
	}
	
	public int getEnergyYield() {
		return _energyYield;
	}
	
	public String getProtoName() {
	
		return _protoName;
	}
	
	public String getStoreImageUrl() {
		return _storeImageUrl;
	}
	
	public String getClassName() {
		return _className;
	}
	
	public boolean isStork() {
		return _className.equals("CStork");
	}
}
