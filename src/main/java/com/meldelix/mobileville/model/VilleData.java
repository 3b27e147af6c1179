/*
 * Holds a player's town state: resources and counters such as XP, mana, gold, love, supplies,
 * energy, happiness, cash and reputation, plus ID, name and the next expansion number. An instance
 * can be built from values, copied from another instance, or filled from a JSON object through
 * loadFromJson. Purchase methods deduct a cost only when the balance covers it and report whether
 * they did; reward methods add to a balance. The two level methods derive levels by scanning
 * prototype tables against the stored XP and reputation.
 */
package com.meldelix.mobileville.model;

import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.proto.ProtoReputation;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class VilleData {
	/**
	 * JSON keys used by loadFromJson; goods come from the supplies keys and cash from
	 * mainStreetCash, so JSON names and field names differ.
	 */
	private static final String JSON_XP = "xp";
	private static final String JSON_ID = "id";
	private static final String JSON_NAME = "name";
	private static final String JSON_MANA = "mana";
	private static final String JSON_GOLD = "gold";
	private static final String JSON_LOVE = "love";
	private static final String JSON_SOCIAL_CURRENCY = "socialCurrency";
	private static final String JSON_CURRENT_SUPPLIES = "currentSupplies";
	private static final String JSON_MAX_SUPPLIES = "maxSupplies";
	private static final String JSON_ENERGY = "energy";
	private static final String JSON_HAPPINESS = "happiness";
	private static final String JSON_CASH = "mainStreetCash";
	private static final String JSON_REPUTATION = "reputation";
	private static final String JSON_NEXT_EXPANSION_NUMBER = "nextExpansionNumber";
	
	/**
	 * Goods en route are not read from JSON; loadFromJson sets them to this value instead.
	 */
	private static final int DEFAULT_GOODS_EN_ROUTE = 0;
	
	private long mVilleID;
	private int mXP;
	private int mMana;
	private int mGold;
	private int mLove;
	private int mSocialCurrency;
	private int mGoods;
	/**
	 * Held only in memory: set by the constructors or the setter, never taken from JSON.
	 */
	private int mGoodsEnRoute;
	private int mMaxGoods;
	private int mEnergy;
	private int mHappiness;
	private int mCash;
	private int mReputation;
	private int mNextExpansionNumber;
	private String mVilleName;
	
	public VilleData() {
	}
	
	public VilleData(long pVilleID, int pXP, int pMana, int pGold, int pLove,
			int pSocialCurrency, int pGoods, int pGoodsEnRoute, int pMaxGoods,
			int pEnergy, int pHappiness, int pMainStreetCash, int pReputation,
			int pNextExpansionNumber, String pVilleName) {
		mVilleID = pVilleID;
		mXP = pXP;
		mMana = pMana;
		mGold = pGold;
		mLove = pLove;
		mSocialCurrency = pSocialCurrency;
		mGoods = pGoods;
		mGoodsEnRoute = pGoodsEnRoute;
		mMaxGoods = pMaxGoods;
		mEnergy = pEnergy;
		mHappiness = pHappiness;
		mCash = pMainStreetCash;
		mReputation = pReputation;
		mNextExpansionNumber = pNextExpansionNumber;		
		mVilleName = pVilleName;
	}
	
	/**
	 * Copies field by field through the getters; the name String reference is shared, which is
	 * harmless because Java strings are immutable.
	 */
	public VilleData(VilleData pVilleData) {
		mVilleID = pVilleData.getVilleID();
		mXP = pVilleData.getXP();
		mMana = pVilleData.getMana();
		mGold = pVilleData.getGold();
		mLove = pVilleData.getLove();
		mSocialCurrency = pVilleData.getSocialCurrency();
		mGoods = pVilleData.getGoods();
		mGoodsEnRoute = pVilleData.getGoodsEnRoute();
		mMaxGoods = pVilleData.getMaxGoods();
		mEnergy = pVilleData.getEnergy();
		mHappiness = pVilleData.getHappiness();
		mCash = pVilleData.getCash();
		mReputation = pVilleData.getReputation();
		mNextExpansionNumber = pVilleData.getNextExpansionNumber();		
		mVilleName = pVilleData.getVilleName();
	}
	
	/**
	 * Declares JSONException, but loadFromJson uses only the opt methods, which return defaults
	 * rather than throw for missing keys.
	 */
	public VilleData(JSONObject pJson) throws JSONException
	{
		this.loadFromJson(pJson);
	}
	
	
	//****************************************************************************************
	//Getter/Setter
	//****************************************************************************************
	public long getVilleID(){
		return mVilleID;
	}
	
	public void setVilleID(long val) {
		mVilleID = val;
	}

	public int getXP() {
		return mXP;
	}

	public void setXP(int pXP) {
		mXP = pXP;
	}
	
	/**
	 * Adds the amount as given: a negative amount lowers XP, and nothing caps the total.
	 */
	public void rewardXp(int amount) {
		setXP(mXP + amount);
	}

	public int getMana() {
		return mMana;
	}

	public void setMana(int pMana) {
		mMana = pMana;
	}

	public int getGold() {
		return mGold;
	}

	public void setGold(int pGold) {
		mGold = pGold;
	}	
	
	/**
	 * Deducts only when the balance covers the cost. With gold 50, a cost of 50 succeeds and
	 * leaves 0; a cost of 51 returns false and leaves gold at 50.
	 */
	public boolean purchaseWithGold(int cost) {
		if (this.mGold < cost) {
			return false;
		} else {
			setGold(this.mGold - cost);
			return true;
		}
	}

	public void rewardGold(int amount) {
		setGold(mGold + amount);
	}
	
	public void rewardCash(int amount) {
		setCash(mCash + amount);
	}
	
	/**
	 * Picks cash or gold by the flag; love purchases are only reachable through purchaseWithLove.
	 */
	public boolean processPurchase(int cost, boolean isCash) {
		return isCash ? purchaseWithCash(cost) : purchaseWithGold(cost);
	}

	public int getLove() {
		return mLove;
	}

	public void setLove(int pLove) {
		mLove = pLove;
	}
	
	/**
	 * Same check-then-deduct rule as purchaseWithGold, applied to love.
	 */
	public boolean purchaseWithLove(int cost) {
		if (this.mLove < cost) {
			return false;
		} else {
			setLove(this.mLove - cost);
			return true;
		}
	}

	public void rewardLove(int amount) {
		setLove(mLove + amount);
	}

	public int getSocialCurrency() {
		return mSocialCurrency;
	}

	public void setSocialCurrency(int pSocialCurrency) {
		mSocialCurrency = pSocialCurrency;
	}
	
	public void rewardSocialCurrency(int amount) {
		setSocialCurrency(mSocialCurrency + amount);
	}

	public int getGoods() {
		return mGoods;
	}

	public void setGoods(int pGoods) {
		mGoods = pGoods;
	}
	
	public int getGoodsEnRoute() {
		return mGoodsEnRoute;
	}

	public void setGoodsEnRoute(int pGoodsEnRoute) {
		mGoodsEnRoute = pGoodsEnRoute;
	}

	public int getMaxGoods() {
		return mMaxGoods;
	}

	public void setMaxGoods(int pMaxGoods) {
		mMaxGoods = pMaxGoods;
	}

	public int getEnergy() {
		return mEnergy;
	}

	public void setEnergy(int pEnergy) {
		mEnergy = pEnergy;
	}

	public int getHappiness() {
		return mHappiness;
	}

	public void setHappiness(int pHappiness) {
		mHappiness = pHappiness;
	}

	public int getCash() {
		return mCash;
	}

	public void setCash(int pCash) {
		mCash = pCash;
	}
	
	/**
	 * Same check-then-deduct rule as purchaseWithGold, applied to main street cash.
	 */
	public boolean purchaseWithCash(int cost) {
		if (this.mCash < cost) {
			return false;
		} else {
			setCash(this.mCash - cost);
			return true;
		}
	}

	public int getReputation() {
		return mReputation;
	}

	public void setReputation(int pReputation) {
		mReputation = pReputation;
	}

	public int getNextExpansionNumber() {
		return mNextExpansionNumber;
	}

	public void setNextExpansionNumber(int pNextExpansionNumber) {
		mNextExpansionNumber = pNextExpansionNumber;
	}
	
	public String getVilleName() {
		return mVilleName;
	}

	public void setVilleName(String pVilleName) {
		mVilleName = pVilleName;
	}

	//****************************************************************************************
	//Methods
	//****************************************************************************************
	public void loadFromJson(JSONObject pJson) {
		// Every numeric key is read with optInt, so a missing or non-numeric value becomes 0; the
		// ID is read as an int and widened to the long field.
		this.setVilleID(pJson.optInt(JSON_ID));
		this.setXP(pJson.optInt(JSON_XP));
		this.setMana(pJson.optInt(JSON_MANA));
		this.setGold(pJson.optInt(JSON_GOLD));
		this.setLove(pJson.optInt(JSON_LOVE));
		this.setSocialCurrency(pJson.optInt(JSON_SOCIAL_CURRENCY));
		this.setGoods(pJson.optInt(JSON_CURRENT_SUPPLIES));
		this.setGoodsEnRoute(DEFAULT_GOODS_EN_ROUTE);
		this.setMaxGoods(pJson.optInt(JSON_MAX_SUPPLIES));
		this.setEnergy(pJson.optInt(JSON_ENERGY));
		this.setHappiness(pJson.optInt(JSON_HAPPINESS));
		this.setCash(pJson.optInt(JSON_CASH));
		this.setReputation(pJson.optInt(JSON_REPUTATION));
		this.setNextExpansionNumber(pJson.optInt(JSON_NEXT_EXPANSION_NUMBER));
		// A missing name becomes the empty string, so getVilleName does not return null after a
		// JSON load.
		this.setVilleName(pJson.optString(JSON_NAME, ""));
	}
	
	/**
	 * Starts at 1 and keeps the highest level whose required XP is met, whatever order the
	 * collection has. Example: XP 120 with level 2 at 100 and level 3 at 200 gives 2. Entries at
	 * level 1 or lower never count, so an empty collection gives 1.
	 */
	public int getCurrentLevel(Collection<ProtoLevel> pProtoLevels) {
		int ret = 1;
		for (ProtoLevel level : pProtoLevels) {
			if ((level.getLevel() > ret) && (this.mXP >= level.getRequiredXP())) {
				ret = level.getLevel();
			}
		}
		return ret;
	}
	
	/**
	 * Same scan as getCurrentLevel, on reputation. Example: reputation 30 with tier 2 at 10 and
	 * tier 3 at 50 gives 2; an empty array gives 1.
	 */
	public int getCurrentReputationLevel(ProtoReputation[] pProtoReputations) {
		int ret = 1;
		for (ProtoReputation level : pProtoReputations) {
			if ((level.getReputationLevel() > ret) && (this.mReputation >= level.getRequiredReputation())) {
				ret = level.getReputationLevel();
			}
		}
		return ret;
	}
	
}
