/*
 * Parses one cross-promotion rule from a JSON object and keeps it as read-only data. The id, promo
 * id, target game id and minimum level are read leniently, while two nested objects must each
 * supply button, title and body localization tokens: one set for a start dialog and one for a
 * grant dialog. Every field is set once in the constructor and is then only read through getters,
 * and compare orders two rules by cross-promo id.
 */
package com.meldelix.mobileville.proto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoCrossPromoCriteria implements Serializable
{
    /**
     * Top-level keys; the last three key names are reused inside both nested token objects, so the
     * start and grant objects must share the same inner layout.
     */
    private static final String JSON_ID = "id";
    private static final String JSON_CROSS_PROMO_ID = "crossPromoId";
    private static final String JSON_CROSS_PROMO_TARGET_GAME_ID = "crossPromoTargetGameID";
    private static final String JSON_MINIMUM_LEVEL = "minimumLevel";
    private static final String JSON_START_DIALOG_LOCALIZATION_TOKENS = "startDialogLocalizationTokens";
    private static final String JSON_GRANT_DIALOG_LOCALIZATION_TOKENS = "grantDialogLocalizationTokens";
    private static final String JSON_BUTTON_TEXT = "buttonText";
    private static final String JSON_TITLE_TEXT = "titleText";
    private static final String JSON_BODY_TEXT = "bodyText";

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = -7372919495335085852L;

    private int mObjectId;
    private int mCrossPromoId;
    private int mTargetGameId;
    private int mMinimumLevel;
    private String mStartDialogButtonTextLocalizationToken;
    private String mStartDialogTitleTextLocalizationToken;
    private String mStartDialogBodyTextLocalizationToken;
    private String mGrantDialogButtonTextLocalizationToken;
    private String mGrantDialogTitleTextLocalizationToken;
    private String mGrantDialogBodyTextLocalizationToken;

    public ProtoCrossPromoCriteria(JSONObject pJson) throws JSONException
    {
        // optInt yields 0 when a key is absent or not numeric, so a missing id, promo id, target
        // game or level quietly becomes 0 rather than failing.
        mObjectId = pJson.optInt(JSON_ID);
        mCrossPromoId = pJson.optInt(JSON_CROSS_PROMO_ID);
        mTargetGameId = pJson.optInt(JSON_CROSS_PROMO_TARGET_GAME_ID);
        mMinimumLevel = pJson.optInt(JSON_MINIMUM_LEVEL);

        // getJSONObject and getString throw JSONException when a key is missing or of the wrong
        // type, so both token objects and all six tokens are required and construction aborts on
        // the first gap.
        JSONObject jsonStartDialogLocTokens = pJson.getJSONObject(JSON_START_DIALOG_LOCALIZATION_TOKENS);
        mStartDialogButtonTextLocalizationToken = jsonStartDialogLocTokens.getString(JSON_BUTTON_TEXT);
        mStartDialogTitleTextLocalizationToken = jsonStartDialogLocTokens.getString(JSON_TITLE_TEXT);
        mStartDialogBodyTextLocalizationToken = jsonStartDialogLocTokens.getString(JSON_BODY_TEXT);

        JSONObject jsonGrantDialogLocTokens = pJson.getJSONObject(JSON_GRANT_DIALOG_LOCALIZATION_TOKENS);
        mGrantDialogButtonTextLocalizationToken = jsonGrantDialogLocTokens.getString(JSON_BUTTON_TEXT);
        mGrantDialogTitleTextLocalizationToken = jsonGrantDialogLocTokens.getString(JSON_TITLE_TEXT);
        mGrantDialogBodyTextLocalizationToken = jsonGrantDialogLocTokens.getString(JSON_BODY_TEXT);
    }

    public int getCrossPromoId()
    {
        return mCrossPromoId;
    }

    public String getGrantDialogBodyTextLocalizationToken()
    {
        return mGrantDialogBodyTextLocalizationToken;
    }

    public String getGrantDialogButtonTextLocalizationToken()
    {
        return mGrantDialogButtonTextLocalizationToken;
    }

    public String getGrantDialogTitleTextLocalizationToken()
    {
        return mGrantDialogTitleTextLocalizationToken;
    }

    public int getMinimumLevel()
    {
        return this.mMinimumLevel;
    }

    public int getObjectId()
    {
        return this.mObjectId;
    }

    public String getStartDialogBodyTextLocalizationToken()
    {
        return mStartDialogBodyTextLocalizationToken;
    }

    public String getStartDialogButtonTextLocalizationToken()
    {
        return mStartDialogButtonTextLocalizationToken;
    }

    public String getStartDialogTitleTextLocalizationToken()
    {
        return mStartDialogTitleTextLocalizationToken;
    }

    public int getTargetGameId()
    {
        return mTargetGameId;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // protected / private functions


    protected int compare(ProtoCrossPromoCriteria pCompare)
    {
        // Float.compare on the two ids returns only -1, 0 or 1, e.g. 3 vs 7 gives -1.
        return Float.compare(this.mCrossPromoId, pCompare.getCrossPromoId());
    }
}
