/*
 * Holds one reputation tier: the reputation needed to reach it, its level number and its goods
 * reward. The values are read either from a JSON object or from a cursor row, under the same key
 * names.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoReputation extends ProtoBase {

	private static final String JSON_REQUIRED_REPUTATION = "requiredReputation";
	private static final String JSON_REPUTATION_LEVEL = "reputationLevel";
	private static final String JSON_GOODS_REWARD = "goodsReward";

	private int mRequiredReputation;
	private int mReputationLevel;
	private int mGoodsReward;

	public ProtoReputation(JSONObject pJson) throws JSONException {
		super(pJson);

		// optInt gives 0 for a missing or non-numeric key, so an absent field reads as zero
		// instead of throwing.
		mRequiredReputation	= pJson.optInt(JSON_REQUIRED_REPUTATION);
		mReputationLevel	= pJson.optInt(JSON_REPUTATION_LEVEL);
		mGoodsReward		= pJson.optInt(JSON_GOODS_REWARD);
	}

	public ProtoReputation(Cursor pCursor) {
		super(pCursor);

		// The JSON key names also serve as the cursor column names, so both sources must use the
		// same names.
		mRequiredReputation	= getInt(pCursor, JSON_REQUIRED_REPUTATION);
		mReputationLevel	= getInt(pCursor, JSON_REPUTATION_LEVEL);
		mGoodsReward		= getInt(pCursor, JSON_GOODS_REWARD);
	}

	public int getGoodsReward() {
		return mGoodsReward;
	}

	public int getReputationLevel() {
		return mReputationLevel;
	}

	public int getRequiredReputation() {
		return mRequiredReputation;
	}
}
