/*
 * Computes gold and XP rewards for zoo habitats from the products their residents produce.
 * determineBaseEntityRewards adds three parts: the inherited base rewards, a per-resident share
 * reduced for babies by a configured percent, and a rarity-adjusted gold share from one adult
 * resident. Separate helpers derive a rating bonus and an extension bonus from an existing reward
 * total. Another helper grants XP when a habitat holds a resident of epic value or higher.
 */
package com.meldelix.zooville.rewards;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.proto.ProtoProduct;
import com.meldelix.mobileville.rewards.RewardManager;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.game.ZooRating;

public class ZooRewardManager extends RewardManager {

    private static final String TAG = ZooRewardManager.class.getSimpleName();

    public ZooRewardManager(BaseConfig config) {
        super(config);
    }

    @Override
    public Rewards determineBaseRewardsForResidents(BaseEntity entity) {
        Rewards baseRewards = new Rewards();

        // Null or non-habitat entities, and habitats with no resident list, yield an empty
        // Rewards.
        if (entity != null && entity instanceof ZooHabitatEntity) {
            ZooHabitatEntity habitat = (ZooHabitatEntity)entity;
            if (habitat.getResidentEntities() != null) {
                double rewardMultiplier = 1D;
                // Read once per call; e.g. a configured 50 gives baby residents a multiplier of
                // 0.5.
                int babyPercent = _config.getInt("BabyHarvestPercent");
                for (ZooResidentEntity resident : habitat.getResidentEntities()) {
                    // The multiplier is reset for every resident, so a baby's reduction never
                    // carries over to the next adult.
                    if (resident.atBabyStage()) {
                        rewardMultiplier = babyPercent / 100.;
                    } else {
                        rewardMultiplier = 1D;
                    }
                    // get rewards based on product entity
                    ProtoProduct residentProduct = resident.getProtoEntity().getProducingProduct();
                    if (residentProduct != null) {
                        // Rounding up keeps any positive product reward at 1 or more: a 5-XP
                        // product at 50% gives ceil(2.5) = 3. Residents whose prototype produces
                        // nothing add nothing.
                        int residentXpReward = (int)Math.ceil(residentProduct.getXpReward() * rewardMultiplier);
                        int residentGoldReward = (int)Math.ceil(residentProduct.getGoldReward() * rewardMultiplier);
                        baseRewards.addGold(residentGoldReward);
                        baseRewards.addXp(residentXpReward);
                    }
                }
            }
        }
        return baseRewards;
    }

    @Override
    public Rewards determineBaseRewardsForAdultResident(BaseEntity entity) {
        Rewards baseRewards = new Rewards();

        if (entity != null && entity instanceof ZooHabitatEntity) {
            ZooHabitatEntity habitat = (ZooHabitatEntity)entity;
            // Only the single resident returned here contributes; if the habitat has none, the
            // result stays empty.
            ZooResidentEntity adultResident = habitat.getAnAdultResident();
            if (adultResident != null) {
                EntityRarityType adultRarity = adultResident.getProtoEntity().getRarity();
                if (adultResident.getProtoEntity().getProducingProduct() != null) {
                    // The raw product gold, without the baby multiplier, goes to getRarityBonus,
                    // which alone decides the adjusted amount.
                    int adultGoldRewards = adultResident.getProtoEntity().getProducingProduct().getGoldReward();

                    // apply the rarity bonus to the adult's gold
                    int goldAfterRewards = getRarityBonus(adultRarity, adultGoldRewards);
                    baseRewards.addGold(goldAfterRewards);
                }
            }
        }
        return baseRewards;
    }

    @Override
    public Rewards determineBaseEntityRewards(BaseEntity entity) {
        Rewards rewards = new Rewards();

        if (entity != null) {
            // The three parts are simply added. For a non-habitat entity, both resident methods
            // return empty, so only the inherited base rewards remain.
            Rewards entityRewards = determineBaseRewards(entity);
            Rewards entityResidentRewards = determineBaseRewardsForResidents(entity);
            Rewards entityAdultRewards = determineBaseRewardsForAdultResident(entity);

            rewards.addRewards(entityRewards);
            rewards.addRewards(entityResidentRewards);
            rewards.addRewards(entityAdultRewards);
        }
        return rewards;
    }

    public Rewards determineZooRatingRewards(Rewards rewards, ZooRating zooRating, float extensionBonusPercent) {
        int totalGold = rewards.getTotalGold();
        int ratingBonusPercent = zooRating.overallGradeIndex();
        // Extracts the bonus share from a total that already includes it. For example, with 220
        // gold and grade index 10: 2200 / 110.0 = 20. The integer product is formed before the
        // float division, and the cast truncates toward zero.
        int ratingGold = (int)(totalGold * ratingBonusPercent / (100.0f + ratingBonusPercent));

        Rewards zooRatingRewards = new Rewards();
        // A zero grade index or zero total gives 0 here, leaving the returned Rewards empty.
        if (ratingGold > 0) {
            zooRatingRewards.addGold(ratingGold);
        }

        return zooRatingRewards;
    }

    public Rewards determineHighestAnimalRarityRewards(ZooHabitatEntity habitat) {
        EntityRarityType rarity = habitat.determineHighestResidentRarity();
        Rewards rarityRewards = new Rewards();
        // Grants a flat 1 XP when the highest resident rarity's value is at least EPIC's value;
        // otherwise the result is empty.
        if(rarity.getValue() >= EntityRarityType.EPIC.getValue()) {
            rarityRewards.addXp(1);
        }
        return rarityRewards;
    }

    public Rewards determineExtensionRewards(Rewards rewards, float extensionBonusPercent) {
        int totalGold = rewards.getTotalGold();
        // The percent is applied as a fraction and rounded to the nearest integer; e.g. 230 gold
        // with a 10 percent bonus gives 23.
        int extensionGold = Math.round(totalGold * extensionBonusPercent * 0.01f);

        Rewards extensionRewards = new Rewards();
        if (extensionGold > 0) {
            extensionRewards.addGold(extensionGold);
        }

        return extensionRewards;
    }
}
