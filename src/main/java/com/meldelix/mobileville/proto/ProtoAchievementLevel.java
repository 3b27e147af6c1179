/*
 * Holds one achievement level read from JSON: the amount needed to reach it, its object and
 * habitat ids, and an icon that setIcon can replace later.
 */
package com.meldelix.mobileville.proto;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoAchievementLevel {
	private static final String JSON_ID = "id";
	private static final String JSON_HABITAT = "habitat";
	private static final String JSON_AMOUNT_NEEDED = "amountNeeded";
    private static final String JSON_ICON   = "icon";

    
	int mRequirement;
	int mObjectId;
	int mHabitatId;
    String mIcon; 

	public ProtoAchievementLevel(final JSONObject pJson) throws JSONException {
		// Every key is read with an opt lookup, so a missing or mistyped value falls back to the
		// library default instead of throwing.
		mHabitatId = pJson.optInt(JSON_HABITAT);
		mRequirement = pJson.optInt(JSON_AMOUNT_NEEDED);
		mObjectId = pJson.optInt(JSON_ID);
        mIcon = pJson.optString(JSON_ICON);
	} 
	public int getHabitatId()
	{
		return mHabitatId;
	}
	public String getIcon()
	{
	    return mIcon;
	} 	
	public void setIcon(String pIcon)
	{
	    mIcon = pIcon;
	}
	public int getObjectId()
	{
		return mObjectId;
	}
	
	public int getRequirement() {
		return mRequirement;
	}
}
