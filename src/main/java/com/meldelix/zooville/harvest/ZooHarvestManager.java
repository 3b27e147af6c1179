/*
 * Decides when zoo habitats can be harvested, works out the rewards for a harvest and queues the
 * matching server transactions. Readiness depends on the habitat's collection sign, quest
 * time-warp effects, a quest state-change lock and a finish time, all compared against a
 * server-adjusted clock in seconds. A harvest adds up several reward parts, queues a bonus
 * transaction and a harvest transaction, restarts the habitat's timer and reports economy stats
 * through the controller. The manager is the listener for every transaction it queues and passes
 * each result on to one registered listener.
 */
package com.meldelix.zooville.harvest;

import android.util.Log;
import android.util.SparseArray;

import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobile.transport.ZMTransactionManager;
import com.meldelix.mobile.ui.UiHelpers;
import com.meldelix.mobileville.bonus.BonusManager;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.quest.QuestEffectManager;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.mobileville.transport.EntitiesTransaction;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.game.ZooRating;
import com.meldelix.zooville.rewards.ZooRewardManager;
import com.meldelix.zooville.visual.collectionsign.CollectionSign;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ZooHarvestManager implements ZMTransactionListener 
{
    private static final String TAG = ZooHarvestManager.class.getSimpleName();
    private ZooVilleController _zooController;
    
    /**
     * The transaction manager.
     */
    private ZMTransactionManager _transactionManager;
    
    /**
     * The zoo rating.
     */
    private ZooRating _zooRating;
    private ZooRewardManager _rewardManager;
    private BaseUserSettings _userSettings;
    private ZMLocalization _localization;
    private BonusManager _bonusManager;
    private QuestEffectManager _questEffectManager;
    /**
     * Holds a single listener; it is notified of every transaction this manager created.
     */
    private ZooHarvestManagerListener _listener;
    
    public ZooHarvestManager(ZooVilleController manager, ZMTransactionManager transactionManager, ZooRating rating, ZooRewardManager rewardManager, BaseUserSettings userSettings, ZMLocalization localization, BonusManager bonusManager, QuestEffectManager questEffectManager) {
        _zooController   = manager;
        _transactionManager = transactionManager;
        _zooRating          = rating;
        _rewardManager = rewardManager;
        _userSettings = userSettings;
        _localization = localization;
        _bonusManager = bonusManager;
        _questEffectManager = questEffectManager;
    }
    
    /**
     * Replaces any listener set earlier rather than adding a second one.
     */
    public void addListener(ZooHarvestManagerListener listener) {
        _listener = listener;
    }
    
    /**
     * Clears the transaction manager, listener and rating, which harvesting and the transaction
     * callbacks rely on.
     */
    public void cleanup() {
    	_transactionManager = null;
    	_listener           = null;
        _zooRating = null;
    }

    /**
     * Determines whether the given habitat is ready for harvest. If we're missing a
     * collection sign, for example, it's not ready for harvest.
     *
     * @param habitat   the habitat
     * @return  true if it's ready for harvest, false otherwise
     */
    public boolean isHabitatReadyForHarvest(ZooHabitatEntity habitat) {
        
        // A habitat without a collection sign is never ready, even when a time warp applies.
        if(habitat.getCollectionSign() == null) {
           return false; 
        } else {
            //we harvest entity and time warp
            if(_questEffectManager.isEntityTimeWarp(habitat.getProtoEntityId())) {
                // A time warp on the habitat's proto entity makes it ready at once, skipping both
                // the state-change lock and the timer.
                return true;
            // verify if the animal is time warp    
            } else {
                // The same time-warp shortcut applies when an adult resident's proto entity is
                // time warped.
                ZooResidentEntity residentEntity = habitat.getAnAdultResident();
                if(residentEntity != null && _questEffectManager.isEntityTimeWarp(residentEntity.getProtoEntityId())) {
                    return true;
                }
            }
        }
                       
        // Otherwise the habitat is ready only while state changes are unlocked, and either its
        // sign is already collectable or its timer has run out; a sign that is already collectable
        // therefore stays ready whatever the timer says.
        return !_questEffectManager.isStateChangeLocked() &&
                (habitat.getCollectionSign().isCollectable() || 
                determineRemainingHabitatHarvestTime(habitat) <= 0);
    }
    
    /**
     * Determines the number of seconds until the given habitat is ready
     * for harvest.
     * 
     * @param habitat   the habitat being analyzed
     * @return  the number of seconds left, or 0 if the habitat is ready
     *          for harvest or has no collection sign.
     */
    public long determineRemainingHabitatHarvestTime(ZooHabitatEntity habitat) {
        // Stays 0 when there is no collection sign, so callers cannot tell "no sign" from "ready".
        long remaining = 0;

        if(habitat.getCollectionSign() != null) {
            // adjust the time to the server time
            long time = getServerAdjustedTime();
    
            // The finish time is stored in seconds on the same server-adjusted clock that
            // getServerAdjustedTime returns.
            long workFinishedAtInterval = habitat.getWorkFinishedAtInterval();
    
            // For example, a finish time of 1000 with a current time of 940 gives 60 seconds; a
            // current time of 1010 gives -10, which is clamped to 0.
            remaining = workFinishedAtInterval - time;
            if (remaining < 0) {
                remaining = 0;
            }
        }
        return remaining;
    }
    
    /**
    * Checks whether each habitat requires harvesting and marks the
    * collection sign as collectable if it's ready for harvest.
    *
    * @param entities  the array of entities
    */
   public void updateHabitatHarvestStates(SparseArray<BaseEntity> entities) {
       // Walks the sparse array by index from the end and reads values directly, so the keys are
       // never used.
       for (int i = entities.size() - 1; i >= 0; --i) {
           BaseEntity entity = entities.valueAt(i);

           if (!entity.isDestroyed() && entity instanceof ZooHabitatEntity) {
               ZooHabitatEntity habitat = (ZooHabitatEntity)entity;

               CollectionSign sign = habitat.getCollectionSign();
               // This pass only ever sets the sign to collectable; it never clears it.
               if(sign != null && isHabitatReadyForHarvest(habitat)) {
                   // show the collection sign
                   sign.setCollectable(true);
                   // The contextual sign is refreshed only when the habitat has one.
                   if(habitat.getContextualSign()!=null)
                    habitat.getContextualSign().update();

                   // hide the mood bubbles
                   ArrayList<ZooResidentEntity> residentEntities = habitat.getResidentEntities();
                   // Mood bubbles are hidden only for animal residents; other resident types are
                   // left as they are.
                   for (int j = residentEntities.size() - 1; j >= 0; --j) {
                       ZooResidentEntity residentEntity = residentEntities.get(j);
                       if (residentEntity instanceof ZooAnimalEntity) {
                           ((ZooAnimalEntity)residentEntity).showMoodBubble(false);
                       }
                   }
               }
           }
       }
   }
   
   /**
    * Unlike updateHabitatHarvestStates, this sets the collectable flag to the current readiness
    * either way, so it can also turn the flag off.
    */
   public void setupInitialHabitatHarvestState(ZooHabitatEntity habitat){
       if(habitat.getCollectionSign() != null) {
           habitat.getCollectionSign().setCollectable(isHabitatReadyForHarvest(habitat));
           habitat.getContextualSign().update();
       } 
   }

   /**
    * Returns an empty string when the habitat's finish time is DISTANT_FUTURE, meaning no
    * countdown is running.
    */
   public String getHabitatHarvestCollectionText(ZooHabitatEntity habitat) {
       String collectText = "";
       // Set the display on the sign
       if (!habitat.getWorkFinishedAt().equals(BaseEntity.DISTANT_FUTURE)) {
           // The remaining seconds are cast to int and split into hours, minutes and seconds, each
           // padded to two digits for the localized "CollectInText" string.
           int remainingSeconds = (int)determineRemainingHabitatHarvestTime(habitat);
           int hours = UiHelpers.getDisplayHours(remainingSeconds);
           int minutes = UiHelpers.getDisplayMinutes(remainingSeconds);
           int seconds = UiHelpers.getDisplaySeconds(remainingSeconds);
           collectText = _localization.translate("Main", "CollectInText", "time", 
                   String.format("%02d:%02d:%02d", hours, minutes, seconds));
       }
       return collectText;
   }
    
    /**
     * Harvest a habitat sign post
     */
    public Rewards harvestHabitatSignPost(ZooHabitatEntity habitat) {
        Rewards totalRewards = new Rewards();
        // If the habitat is null, has no residents or has no sign, an empty Rewards is returned
        // and no transactions are sent.
        if (habitat != null && habitat.hasResidents() && (habitat.getCollectionSign() != null) ){
            //  Determine base rewards
            Rewards baseRewards               = new Rewards();
            Rewards habitatRewards            = _rewardManager.determineBaseRewards(habitat);
            Rewards habitatEntitiesRewards    = _rewardManager.determineBaseRewardsForResidents(habitat);
            Rewards habitatAdultEntityRewards = _rewardManager.determineBaseRewardsForAdultResident(habitat);
            baseRewards.addRewards(habitatRewards);
            baseRewards.addRewards(habitatEntitiesRewards);
            baseRewards.addRewards(habitatAdultEntityRewards);
            // The base rewards are also kept separately because the extension and zoo-rating
            // rewards are computed from the base alone, not from the rarity rewards.
            totalRewards.addRewards(baseRewards);
            
            //  Determine rarity rewards
            Rewards rarityRewards = _rewardManager.determineHighestAnimalRarityRewards(habitat);
            totalRewards.addRewards(rarityRewards);
            
            //  Calculate extension rewards
            float extensionBonusPercent = _bonusManager.getDecorationBonus(habitat.getEntityId());
            // The decoration bonus percent is used for both the extension rewards and the
            // zoo-rating rewards.
            Rewards extensionRewards = _rewardManager.determineExtensionRewards(baseRewards, extensionBonusPercent);
            totalRewards.addRewards(extensionRewards);

            //  Calculate zoo ratings rewards
            Rewards zooRatingRewards = _rewardManager.determineZooRatingRewards(baseRewards, _zooRating, extensionBonusPercent);
            totalRewards.addRewards(zooRatingRewards);
            
            // Send the bonus transaction
            Rewards collectBonusReward = new Rewards();
            // The bonus transaction reports only the rarity XP and the zoo-rating gold; the other
            // parts of totalRewards are not included in it.
            collectBonusReward.addXp(rarityRewards.getTotalXp());
            collectBonusReward.addGold(zooRatingRewards.getTotalGold());
            sendCollectBonusRewardTransaction(collectBonusReward);
            
            // Send the harvest transaction
            sendHarvestTransaction(habitat);
            
            // The produce duration comes from the habitat first; if it is 0, the duration of the
            // product made by an adult resident is used instead.
            int produceDuration = habitat._residentProduceDuration;
            
            // fall back to the adult resident's product duration
            if(produceDuration == 0) {
                ZooResidentEntity resident = habitat.getAnAdultResident();
                if(resident != null) {
                    if(resident.getProtoEntity() != null && resident.getProtoEntity().getProducingProduct() != null) {
                        produceDuration = (int)resident.getProtoEntity().getProducingProduct().getProduceDuration();
                    }
                } 
            }
                       
            // Restarts the timer from the current server-adjusted time; if the duration is still
            // 0, the finish time equals now and the timer counts as already elapsed.
            habitat.setWorkFinishedAtInterval(produceDuration + getServerAdjustedTime());

            // Send the stats
            sendStatsTransaction(habitat, habitatEntitiesRewards, habitatAdultEntityRewards, zooRatingRewards); 
        }
        
        return totalRewards;
    }

    private void sendHarvestTransaction(ZooHabitatEntity habitat) {        
        // Passes this manager as the listener, so the result reaches succeededWithResult or
        // failedWithResult.
        EntitiesTransaction harvestTransaction = new EntitiesTransaction(this);
        harvestTransaction.harvestEntity(habitat.getEntityId(), _bonusManager.getDecorationBonus(habitat.getEntityId()));
        _transactionManager.addTransaction(harvestTransaction, false);

    }
    
    /**
     * Adds xp, gold and love to the request only when each is positive; if all three are zero, an
     * empty bonusReward object is still sent.
     */
    public void sendCollectBonusRewardTransaction(Rewards collectBonusRewards) {
        EntitiesTransaction collectBonusTransaction = new EntitiesTransaction(this);
        JSONObject rewardsObject = new JSONObject();
        JSONObject paramsObject = new JSONObject();

        try {
            int xpAmount = collectBonusRewards.getTotalXp();
            if (xpAmount > 0) {
                rewardsObject.putOpt("xp", xpAmount);
            }
            int goldAmount = collectBonusRewards.getTotalGold();
            if (goldAmount > 0) {
                rewardsObject.putOpt("gold", goldAmount);
            }
            int loveAmount = collectBonusRewards.getTotalLove();
            if (loveAmount > 0) {
                rewardsObject.putOpt("love", loveAmount);
            }
            paramsObject.putOpt("bonusReward", rewardsObject);

        } catch (JSONException e) {
            // After a JSON error the transaction is still queued, with whatever parameters had
            // been built up to that point.
            Log.e(TAG, "Unable to build the params for the collect bonus rewards transaction");
        }
        
        collectBonusTransaction.collectBonusReward(paramsObject);
        _transactionManager.addTransaction(collectBonusTransaction, false);
    }
    
    private void sendStatsTransaction(ZooHabitatEntity habitat, Rewards baseHabitatEntitiesRewards, 
            Rewards habitatAdultEntityRewards, Rewards zooRatingRewards) {
        // Send stats
        int collectPercent = 0;

        int collectGold = baseHabitatEntitiesRewards.getTotalGold();
        int chainGold = habitatAdultEntityRewards.getTotalGold() + zooRatingRewards.getTotalGold();

        if ((collectGold + chainGold) > 0) {
            // Gives the chain gold's share of all gold as a percentage, rounded up; for example,
            // collect 200 and chain 100 give 100/300*100 = 33.3, which becomes 34.
            collectPercent = (int)Math.ceil(((float)chainGold/(float)(collectGold + chainGold) * 100.0));
        }
        String collectGoldString     = String.format("%d", collectGold);
        String collectPercentString  = String.format("%d", collectPercent);
        ZooAnimalEntity residentEntity  = habitat.getAnAdultResident();
        // Stats are reported only when the habitat has an adult resident, whose animal subtype is
        // used as a tracking label.
        if(residentEntity!=null)
          _zooController.economy("coins", 
                "earnings", "animals", 
                "collect",
                _zooController.convertEntityAnimalTypeToZTrackString(residentEntity.getProtoEntity().getSubAnimalType()), 
                collectPercentString, collectGoldString);
    }

    /**
     * The response data is ignored; only the transaction itself is passed on, and only when a
     * listener is set.
     */
    @Override
    public void succeededWithResult(JSONObject data, ZMTransaction transaction) {
    if(_listener != null) {
        _listener.zooHarvestManagerTransactionSucceeded(transaction);
    }
    	
    }

    /**
     * A failure is passed on only when a listener is set; without one it is silently dropped.
     */
    @Override
    public void failedWithResult(JSONObject data, ZMTransaction transaction) {
    
    	if(_listener != null) {
            _listener.zooHarvestManagerTransactionFailed(transaction);
        }
    }
    
    /**
     * Hitting the retry limit is only logged and is not passed on to the listener.
     */
    @Override
    public void maxRetriesReached(ZMTransaction transaction) {
        Log.e(TAG, "Max retries reached");
    }
    
    /**
     * Return the current time in the number of seconds since
     * epoch UTC time adjusted to the server so we don't
     * have to be concerned with clock times that are drastically
     * incorrect settings.
     *
     * @return  number of seconds since epoch
     */
    protected long getServerAdjustedTime() {
        // Milliseconds become whole seconds by integer division, then the stored server offset is
        // added, defaulting to 0; for example, 5,500 ms with an offset of -2 gives 3.
        long time = System.currentTimeMillis();
        time /= 1000;
        time += _userSettings.getInt("server_time_offset", 0);
        return time;
    }
}
