/*
 * Reads one worker level from a JSON object: id, required XP, level number and bonus modifier. The
 * values are set once in the constructor and exposed through getters only.
 */
package com.meldelix.mobileville.proto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoWorkerLevel implements Serializable
{
	private static final long serialVersionUID = 131915519815407496L;

	private int mObjectId;
	private int mRequiredXp;
	private int mLevel;
	private double mBonusModifier;

	private static final String JSON_ID = "id";
	private static final String JSON_REQUIRED_XP = "requiredXp";
	private static final String JSON_LEVEL = "level";
	private static final String JSON_BONUS_MODIFIER = "bonusModifier";

	public ProtoWorkerLevel(JSONObject pJson) throws JSONException
	{
		mObjectId = pJson.optInt(JSON_ID);
		mRequiredXp = pJson.optInt(JSON_REQUIRED_XP);
		mLevel = pJson.optInt(JSON_LEVEL);
		// optDouble returns NaN when bonusModifier is absent, while the int fields fall back to 0,
		// so arithmetic using a missing modifier yields NaN.
		mBonusModifier = pJson.optDouble(JSON_BONUS_MODIFIER);
	}

	public double getBonusModifier()
	{
		return mBonusModifier;
	}

	public int getLevel()
	{
		return mLevel;
	}

	public int getObjectId()
	{
		return mObjectId;
	}

	public int getRequiredXp()
	{
		return mRequiredXp;
	}
}
