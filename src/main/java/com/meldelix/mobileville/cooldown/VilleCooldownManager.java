package com.meldelix.mobileville.cooldown;

import android.util.Log;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.mobileville.world.bounds.IWorldBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Keeps the list of cooldowns, builds them from the server json and checks them
 * against the server adjusted time.</p>
 */
public class VilleCooldownManager {
	private static final boolean DEBUG_LOGGING = false;
    protected static final String TAG = VilleCooldownManager.class.getSimpleName();
    protected BaseConfig _config;
    protected BaseUserSettings _userSettings;
    protected int _expansionCount;
    protected int _totalExpansions;
    protected ProtoUpgrade _coinExpansionProto;
    protected ArrayList<BaseCooldown> _cooldowns = new ArrayList<BaseCooldown>();

    protected static final String TIME = "time";
    protected static final String TYPE = "type";
    protected static final String GOLD = "gold";

    public VilleCooldownManager(
            BaseConfig pConfig,
            BaseUserSettings pUserSettings,
            ProtoUpgrade pCoinExpansionProto,
            int pInitialCoinExpansionCount) {

        _config = pConfig;
        _userSettings = pUserSettings;
        _coinExpansionProto = pCoinExpansionProto;
        _expansionCount = pInitialCoinExpansionCount;
    }

    /*************************************************************
     * Public Methods
     ************************************************************/
    public void initializeCooldowns(JSONObject pCooldownJson, IWorldBounds pWorldBounds){
    	// Existing cooldowns are cleared first, so the json fully replaces the current set, and an
    	// absent json leaves none.
    	clearAllCooldowns();
    	prepareForJsonParsing(pWorldBounds);
    	if(pCooldownJson != null){
    		JSONObject cooldownRelatedJson = pCooldownJson.optJSONObject("cooldowns");
    		buildCooldownsFromJson(cooldownRelatedJson);
    	}
    	adjustInitialCooldowns();
    	removeExpiredCooldowns();
    }

    public int getCooldownCount() {
        return (_cooldowns == null) ? 0 : _cooldowns.size();
    }

    public ArrayList<BaseCooldown> getCooldowns() {
        return _cooldowns;
    }

    public void setExpansionsPurchased(int pExpansionPurchaseCount) {
        _expansionCount = pExpansionPurchaseCount;
    }
    
    /**
     * Cooldowns whose onUpdate returns true are removed in the same tick.
     */
    public void onUpdate(VilleController controller) {
    	long time = getServerAdjustedTime();
    	 //We iterate backwards and remove timers from the end to preserve indices.
    	for (int i = _cooldowns.size() - 1; i >= 0; --i) {
            BaseCooldown cooldown = _cooldowns.get(i);
            if(cooldown.onUpdate(time, controller)){
            	// Removes by object rather than index; because the loop runs from the end, the
            	// entries still to visit keep their indices.
            	_cooldowns.remove(cooldown);
            }
        }
    }
    /*************************************************************
     * Protected Methods
     ************************************************************/
    
    protected void prepareForJsonParsing(IWorldBounds pWorldBounds){
        // Upper bound on block numbers tried when decoding land expansion keys; blocks at or
        // beyond it are never recognised.
        _totalExpansions = pWorldBounds.getExpansionXMax() * pWorldBounds.getExpansionYMax();
    }
    
    protected void adjustInitialCooldowns(){
    }
    
    protected void buildCooldownsFromJson(JSONObject pCooldownJson){
        if(pCooldownJson == null){
            return;
        }
        try{
            Iterator iter = pCooldownJson.keys();
            while (iter.hasNext()){
                String key = (String)iter.next();
                // A JSON error on any entry stops the rest of the parse, keeping only the
                // cooldowns added before it.
                JSONObject cooldownJson = pCooldownJson.getJSONObject(key);
                String type = cooldownJson.getString(TYPE);
                JSONArray timeArray = cooldownJson.getJSONArray(TIME);
                List<Long> times = new ArrayList<Long>();
                if(timeArray != null){
                    for(int i = 0; i < timeArray.length(); i++){
                        times.add(timeArray.getLong(i));
                    }
                }
                BaseCooldown cooldown = constructCooldown(key, type, times);
                addCooldown(cooldown);
            }
            
        } catch (JSONException e){
            Log.e(TAG, "could not initialize cooldowns", e);
        }
    }
    
    protected BaseCooldown constructCooldown(String pKey, String pType, List<Long> pTimes){
        BaseCooldown retVal = null;
        if(LandExpansionCooldown.class.getSimpleName().equals(pType)){
        	int decodedBlockNumber = LandExpansionCooldown.decodeBlockNumber(pKey, _totalExpansions);
        	if (decodedBlockNumber != -1){
        		// Land expansions read from the json get a period of 0, so they count as expired
        		// at once and are granted on the next update.
        		retVal = new LandExpansionCooldown(pTimes, GOLD, decodedBlockNumber, 0, getServerAdjustedTime());
        	}
        } else {
        	// Other types get a period of -1, so every stored time is already expired.
        	retVal = new BaseCooldown(pType, pTimes, -1, getServerAdjustedTime());
        }
        return retVal;
    }

    public void addCooldown(BaseCooldown pCooldown) {
    	if (pCooldown == null){
    		return;
    	}
    	// A cooldown with the same key replaces the existing one.
    	for (int ii = _cooldowns.size() - 1; ii >= 0; --ii){
    		BaseCooldown cooldown = _cooldowns.get(ii);
    		if (cooldown.getKey().equals(pCooldown.getKey())){
    			_cooldowns.set(ii, pCooldown);
    			return;
    		}
    	}

        // This one wasn't found in the cooldown list, so we add it.
        _cooldowns.add(pCooldown);
    }

    /** This is presuming we call this right now. */
    public void startCooldown(BaseCooldown pCooldown) {
        // Only records a time; the cooldown is not added to the managed list here.
        pCooldown.addTime(getServerAdjustedTime());
    }
    
    /** 
     * This uses the server adjusted time to determine how much time remains in seconds, but it does
     * not iterate over the entire set to do find the one that was queried.
     */
    public long getRemainingTimeForCooldown(BaseCooldown pCooldown) {
        // Null gives 0 remaining, and the result may be negative for a time that has already
        // passed.
        return (pCooldown != null) ? pCooldown.getTimeRemaining(getServerAdjustedTime()) : 0;
    }
    
    /** 
     * Checks the given cooldown against the server adjusted time; a null cooldown is not expired.
     */
    public boolean isCooldownExpired(BaseCooldown pCooldown) {
        // Checking a cooldown also removes its expired times as a side effect.
        return pCooldown != null ? pCooldown.isExpired(getServerAdjustedTime()) : false;
    }

    /**
     * <p>Use this to sweep away all timers that may have changed while you were
     * away.</p>
     */
    public void removeExpiredCooldowns() {
        for (int i = _cooldowns.size() - 1; i >= 0; --i) {
            BaseCooldown cooldown = _cooldowns.get(i);
            removeExpiredTimesForCooldown(cooldown);
        }
    }

    /**
     * <p>Just removes the expired cooldown times on this timer, keeping any in series
     * <p>
     * @param pCooldown can be null -- in case we need to call it with optional retrieval of cooldown first
     */
    public void removeExpiredTimesForCooldown(BaseCooldown pCooldown) {
        if (pCooldown != null) {
            pCooldown.removeExpiredTimes(getServerAdjustedTime());
        }
    }

    /**
     * Starts with the assumption that the cooldowns list is up to date.
     */
    public void removeExpiredLandExpansionCooldowns() {
    	//We iterate backwards and remove timers from the end to preserve indices.
    	for (int i = _cooldowns.size() - 1; i >= 0; --i) {
        	BaseCooldown cooldown = _cooldowns.get(i);
        	if (cooldown instanceof LandExpansionCooldown && isCooldownExpired(cooldown)) {
        		// Only land expansion cooldowns are removed here; this does not call onUpdate, so
        		// expansions removed this way are not granted to the player.
        		_cooldowns.remove(i);
        	}
        }
    }

    /**
     * <p>Allows the timer to reset it's cooldown time to expire at a later time.</p>
     * 
     * @param pCooldown
     */
    public void resetCooldown(BaseCooldown pCooldown) {
        if (pCooldown != null) {
            removeExpiredTimesForCooldown(pCooldown);
            startCooldown(pCooldown);
        }
    }
    
    /**
     * <p>Allows a user to expire a timer early than it's time.</p>
     * 
     * <p>This is not smart. The calling method is expected to 
     * know if this is appropriate for the cooldown.</p>
     * 
     * @param pCooldown
     */
    public void expireCooldownNow(BaseCooldown pCooldown) {
        if (pCooldown != null) {
            pCooldown.expireNow();
        }
    }
    
    public void clearAllCooldowns() {
        _cooldowns.clear();
    }

    protected long getServerAdjustedTime() {
        // Seconds since the epoch shifted by a stored offset, so all cooldown times are in server
        // seconds, not milliseconds.
        long currentTime = System.currentTimeMillis() / 1000L +
                _userSettings.getInt("server_time_offset", 0);
        return currentTime;
    }

}
