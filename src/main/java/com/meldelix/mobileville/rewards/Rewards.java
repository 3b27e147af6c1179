/*
 * Accumulates cash, love, gold and XP rewards as four separate lists of positive amounts, each
 * held in a SparseIntArray whose keys run 0, 1, 2 in insertion order. The add methods append, the
 * getTotal methods sum, addRewards merges another instance entry by entry, and toString formats
 * all four lists. Because entries are only ever appended under key size(), get(i) by key reaches
 * every entry for i from 0 to size()-1.
 */
package com.meldelix.mobileville.rewards;

import android.util.SparseIntArray;

import com.meldelix.mobileville.proto.ProtoConsumable;

/**
 * A data object to cover all base reward information.
 */
public class Rewards {

    //======================================================
    // Private Instance vars
    //======================================================
    private SparseIntArray _cashRewards;
    private SparseIntArray _loveRewards;
    private SparseIntArray _goldRewards;
    private SparseIntArray _xpRewards;


    //======================================================
    // Constructors
    //======================================================
    public Rewards() {
        // All four arrays are created here, and the other constructors call this() first, so the
        // add methods never see a null array.
        _cashRewards = new SparseIntArray();
        _loveRewards = new SparseIntArray();
        _goldRewards = new SparseIntArray();
        _xpRewards = new SparseIntArray();
    }


    /**
     * Constructor which helps get the rewards objects from a consumable object.
     */
    public Rewards(ProtoConsumable consumable) {
        this();
        // Each yield passes through the add methods, so a zero or negative yield leaves the
        // matching list empty instead of adding an entry.
        addCash(consumable._cashYield);
        addGold(consumable._goldYield);
        addLove(consumable._loveYield);
        addXp(consumable._xpYield);
    }


    /**
     * Constructor which helps get the rewards objects from a collection
     * of ints that can be directly mapped to the rewards they represent.
     */
    public Rewards(int cashYield, int goldYield, int loveYield, int xpYield) {
        this();
        addCash(cashYield);
        addGold(goldYield);
        addLove(loveYield);
        addXp(xpYield);
    }


    //======================================================
    // Public type handling
    //======================================================

    public int getTotalCash() {
        int rewardTotal = 0;
        
        // Walks keys from size()-1 down to 0; get(i) is a key lookup, which works because addCash
        // stores entries under keys 0 to size()-1, so entries 10 and 25 total 35 and an empty list
        // gives 0.
        for (int i=_cashRewards.size()-1; i>=0; i--) {
            rewardTotal += _cashRewards.get(i);
        }
        
        return rewardTotal;
    }

    public int getTotalLove() {
        int rewardTotal = 0;
        
        for (int i=_loveRewards.size()-1; i>=0; i--) {
            rewardTotal += _loveRewards.get(i);
        }
        
        return rewardTotal;
    }

    public int getTotalGold() {
        int rewardTotal = 0;
        
        for (int i=_goldRewards.size()-1; i>=0; i--) {
            rewardTotal += _goldRewards.get(i);
        }
        
        return rewardTotal;
    }

    public int getTotalXp() {
        int rewardTotal = 0;
        
        for (int i=_xpRewards.size()-1; i>=0; i--) {
            rewardTotal += _xpRewards.get(i);
        }
        
        return rewardTotal;
    }

    public void addCash(int cash) {
        // Amounts of zero or below are dropped; a positive amount goes under key size(), so the
        // first lands at key 0 and the next at key 1, keeping keys dense for the total and merge
        // loops.
        if ( cash > 0 )
            _cashRewards.put(_cashRewards.size(), cash);
    }

    public void addLove(int love) {
        if ( love > 0 )
            _loveRewards.put(_loveRewards.size(), love);
    }

    public void addXp(int xp) {
        if ( xp > 0 )
            _xpRewards.put(_xpRewards.size(), xp);
    }

    public void addGold(int gold) {
        if ( gold > 0 )
            _goldRewards.put(_goldRewards.size(), gold);
    }

    public SparseIntArray getAllCashRewards() {
        // Returns the internal array itself, so a caller that changes it alters this object's
        // totals and string.
        return _cashRewards;
    }
    
    public SparseIntArray getAllLoveRewards() {
        return _loveRewards;
    }

    public SparseIntArray getAllGoldRewards() {
        return _goldRewards;
    }

    public SparseIntArray getAllXpRewards() {
        return _xpRewards;
    }
    
    /**
     * Null is ignored. Each source list is read from its last key down, so source entries 5 then 7
     * are appended here as 7 then 5; totals are unaffected, only the toString order changes.
     */
    public void addRewards(Rewards rewardsToAdd) {
        if ( rewardsToAdd != null ) {
            int i;
            
            //Add the cash
            for (i=rewardsToAdd.getAllCashRewards().size()-1; i>=0; i--)
                addCash(rewardsToAdd.getAllCashRewards().get(i));
            
            //Add the love
            for (i=rewardsToAdd.getAllLoveRewards().size()-1; i>=0; i--)
                addLove(rewardsToAdd.getAllLoveRewards().get(i));
                
            //Add the gold
            for (i=rewardsToAdd.getAllGoldRewards().size()-1; i>=0; i--)
                addGold(rewardsToAdd.getAllGoldRewards().get(i));

            //Add the xp
            for (i=rewardsToAdd.getAllXpRewards().size()-1; i>=0; i--)
                addXp(rewardsToAdd.getAllXpRewards().get(i));
        }
    }

    //======================================================
    // Overrides and helpers
    //======================================================

    private String buildRewardsToString(SparseIntArray rewards, String symbol) {
        String rewardsString;

        // An empty list prints as zero with its symbol, such as "0G", so each of the four parts of
        // toString is always present.
        if ( rewards.size() == 0 ) {
            rewardsString = "0" + symbol;
        }
        else {
            StringBuilder stringBuilder = new StringBuilder();
            // Prints the newest entry first: gold entries 10 then 20 give "20G, 10G".
            for (int i=rewards.size()-1; i>=0; i--) {
                stringBuilder.append(rewards.get(i) + symbol);
                if ( i > 0 )
                    stringBuilder.append(", ");
            }
            rewardsString = stringBuilder.toString();
        }

        return rewardsString;
    }


    @Override
    public String toString() {
        // Order is gold, XP, cash, love whatever the insertion order; an instance holding only 5
        // XP prints "0G, 5X, 0C, 0L".
        return buildRewardsToString(getAllGoldRewards(), "G") + ", " +
               buildRewardsToString(getAllXpRewards(), "X") + ", " +
               buildRewardsToString(getAllCashRewards(), "C") + ", " +
               buildRewardsToString(getAllLoveRewards(), "L");
    }

}
