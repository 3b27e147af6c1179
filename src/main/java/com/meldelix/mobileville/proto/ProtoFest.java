/*
 * Store card for a fest item, parsed once from JSON, that answers IMarketCard queries from those
 * fields: it is always priced in happiness, shows its icon as the store image, and reports no
 * build limit and an empty proto name. The lock flag is the only field changed after construction,
 * through setLocked. canAfford, storeItemSelected and both whyLocked overloads return fixed values
 * regardless of state.
 */
package com.meldelix.mobileville.proto;

import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.interfaces.IMarketCard;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoFest implements IMarketCard, Serializable
{
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // constants

    private static final String JSON_ACTION_REWARD  = "actionReward";
    private static final String JSON_HAPPINESS_COST = "happinessCost";
    private static final String JSON_ICON_PNG = "iconPng";
    private static final String JSON_ID = "id";
    private static final String JSON_LEVEL_PREREQ = "levelPrereq";
    private static final String JSON_MANA_COST = "manaCost";
    private static final String JSON_STORE_CATEGORY = "storeCategory";
    private static final String JSON_STORE_PRIORITY = "storePriority";
    
    
    private static final long serialVersionUID = -8049798182100169661L;

    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // member vars

    private int mActionReward;
    private int mHappinessCost;
    private String mIcon;
    private int mManaCost;
    private int mLevelPrereq;
    /**
     * Starts false; only setLocked changes it.
     */
    private boolean _locked;
    private int mObjectId;
    private String mStoreCategory;
    private int mStorePriority;
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // public 
    
    public ProtoFest(JSONObject pJson) throws JSONException
    {
        // opt getters default missing keys to an empty string or 0, so no key is required.
        this.mIcon = pJson.optString(JSON_ICON_PNG);
        this.mStoreCategory = pJson.optString(JSON_STORE_CATEGORY);
        this.mStorePriority = pJson.optInt(JSON_STORE_PRIORITY);
        this.mActionReward = pJson.optInt(JSON_ACTION_REWARD);
        this.mHappinessCost = pJson.optInt(JSON_HAPPINESS_COST);
        // Mana cost is stored and exposed but plays no part in the market price, which is the
        // happiness cost.
        this.mManaCost  = pJson.optInt(JSON_MANA_COST);
        this.mObjectId  = pJson.optInt(JSON_ID);
        this.mLevelPrereq = pJson.optInt(JSON_LEVEL_PREREQ);
    }
    
    @Override
    public boolean storeItemSelected()
    {
        return true;
    }

    public int getActionReward()
    {
        return (mActionReward);
    }

    public boolean canAfford()
    {
        // Always true, whatever the costs or the player's resources.
        return (true);
    }

    public String getDetails()
    {
        // Plain concatenation: a reward of 5 gives "5 Actions", and 1 gives "1 Actions".
        return (mActionReward + " Actions");
    }

    public int getHappinessCost()
    {
        return mHappinessCost;
    }

    public String getIcon()
    {
        return mIcon;
    }

    @Override
    public boolean isLocked()
    {
        return (this._locked);
    }

    @Override
    public void setLocked(boolean pIsLocked)
    {
        this._locked = pIsLocked;
    }

    public int getLevelPrereq()
    {
        return mLevelPrereq;
    }

    public int getManaCost()
    {
        return mManaCost;
    }

    public int getObjectId()
    {
        return mObjectId;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // IMarketCard implementation
    
    @Override
    public int getResourceCost()
    {
        // Price equals the happiness cost, matching the HAPPINESS type reported below.
        return mHappinessCost;
    }
    
    @Override
    public ResourceType getResourceType()
    {
        return ResourceType.HAPPINESS;
    }
    
    @Override
    public String getStoreCategory()
    {
        return this.mStoreCategory;
    }
    
    @Override
    public String getStoreImageURL()
    {
        // The store image is the icon read from the iconPng key.
        return mIcon;
    }
    
    @Override
    public int getStorePriority()
    {
        return (this.mStorePriority);
    }

    @Override
    public int getBuildLimit()
    {
        // 0 build limit for every fest.
        return (0);
    }

    public String whyLocked(int pUserLevel, int pUserStatCash, int pUserStatCoin)
    {
        // Returns null for any arguments, so callers must handle a null reason.
        return (null);
    }
    
    public String whyLocked()
    {
        return (null);
    }

    @Override
    public String getProtoName()
    {
        // Empty name for every fest.
        return ("");
    }
}
