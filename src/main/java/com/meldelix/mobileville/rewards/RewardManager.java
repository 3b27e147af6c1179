package com.meldelix.mobileville.rewards;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.EntityRarityType;

/**
 * Computes reward gold from an entity's proto data and config-driven rarity multipliers; the
 * resident and entity totals still return empty Rewards.
 */
public class RewardManager {

    private static final String TAG = RewardManager.class.getSimpleName();


    //======================================================
    //Instance vars
    //======================================================
    protected BaseConfig    _config;
    

    //======================================================
    //Constructor
    //======================================================
    public RewardManager(BaseConfig config) {
        _config = config;
    }


    //======================================================
    //Public Interface
    //======================================================

    /**
     * Gets the bonus gold given certain rarity types.
     */
    public int getRarityBonus(EntityRarityType rarity, int baseGold) {
        // Rarities other than the four listed, including null, keep a multiplier of 0 and so get
        // no bonus.
        int rarityBonus = 0;
        float raritybonusMultiplier = 0;

        if ( rarity == EntityRarityType.COMMON ) {
            raritybonusMultiplier = _config.getFloat("CommonRarityBonusMultiplier");
        }
        else if ( rarity == EntityRarityType.UNCOMMON ) {
            raritybonusMultiplier = _config.getFloat("UncommonRarityBonusMultiplier");
        }
        else if ( rarity == EntityRarityType.RARE ) {
            raritybonusMultiplier = _config.getFloat("RareRarityBonusMultiplier");
        }
        else if ( rarity == EntityRarityType.EPIC ) {
            raritybonusMultiplier = _config.getFloat("EpicRarityBonusMultiplier");
        }

        // A zero or negative configured multiplier yields a bonus of 0, never a deduction.
        if ( raritybonusMultiplier > 0 ) {
            // Rounds up, so any positive product earns at least 1 gold; for example 10 base gold
            // at 0.25 gives ceil(2.5) = 3.
            rarityBonus = (int)Math.ceil(baseGold * raritybonusMultiplier);
        }

        return rarityBonus;
    }


    /**
     * Gets the rewards for the entity.
     */
    public Rewards determineBaseRewards(BaseEntity entity) {
        Rewards baseReward = new Rewards();

        // Entities whose proto has no producing product get an empty Rewards with zero totals.
        if ( entity.getProtoEntity().getProducingProduct() != null ) {
            baseReward.addXp(entity.getProtoEntity().getProducingProduct().getXpReward());
            baseReward.addGold(entity.getProtoEntity().getProducingProduct().getGoldReward());
        }

        return baseReward;
    }

    /**
     * Gets the rewards for a group of residents on an entity.
     */
    public Rewards determineBaseRewardsForResidents(BaseEntity entity) {
        Rewards reward = new Rewards();

        //TODO - Determine the base reward for generating children.

        return reward;
    }

    /**
     * Gets the rewards for an adult on an entity.
     */
    public Rewards determineBaseRewardsForAdultResident(BaseEntity entity) {
        Rewards reward = new Rewards();

        //TODO - Determine the base reward for an adult.

        return reward;
    }

    /**
     * Gets all the rewards for an entity.
     */
    public Rewards determineBaseEntityRewards(BaseEntity entity) {
        Rewards reward = new Rewards();

        //TODO - Determine what rewards an entity gets for how many residents,
        //TODO - adults, xp, and coins.

        return reward;
    }
}
