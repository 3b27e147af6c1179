/*
 * Keeps a difficulty level and a signed streak counter for each minigame, read from the kingdom
 * update JSON. A win or loss updates the streak and may move the level up or down within the
 * configured bounds. The new state is sent to the server in a transaction before any reward is
 * granted. Rewards are then granted, quests and stats are updated differently when visiting a
 * neighbour, and a coin message is shown on the main thread. Both maps stay null until
 * initializeMinigameData is called with a non-null object.
 */
package com.meldelix.zooville.minigames;

import android.util.FloatMath;
import android.util.SparseIntArray;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.proto.AnimalInteractionType;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.mobileville.transport.KingdomsTransaction;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MinigameManager
{
   protected ZooVilleController _controller;
   /**
    * Level per minigame, keyed by AnimalInteractionType.getValue(); a minigame with no entry reads
    * as 0.
    */
   protected SparseIntArray     _levels;
   /**
    * Signed streak per minigame: positive counts consecutive wins, negative counts consecutive
    * losses, and it resets to 0 whenever the level changes.
    */
   protected SparseIntArray     _winCounts;

   public static final String PETTING_ACTION_STRING      = "PettingActionName";
   public static final String CLEANING_ACTION_STRING     = "CleaningActionName";
   /**
    * Passed to neighborEntityInteracted when a minigame finishes during a visit.
    */
   public static final int    MINIGAMES_ACTION_TYPE      = 1;

   public MinigameManager(ZooVilleController controller)
   {
      _controller = controller;
   }

   /**
    * Rebuilds both maps from the "minigameLevel" and "minigameWinCount" objects, converting each
    * key through getAnimalInterationType; an absent object gives an empty map, and a null argument
    * leaves the current maps as they were.
    */
   public void initializeMinigameData(JSONObject kingdomUpdates)
   {
      if (kingdomUpdates != null)
      {
         JSONObject minigameData = kingdomUpdates.optJSONObject("minigameLevel");
         if (minigameData != null)
         {
            _levels = new SparseIntArray(minigameData.length());
            int minigameIndex;
            Iterator<String> keys = minigameData.keys();
            while (keys.hasNext())
            {
               String minigame = keys.next();
               minigameIndex = AnimalInteractionType.getAnimalInterationType(minigame).getValue();
               // optInt stores 0 for a value that is not a number.
               _levels.put(minigameIndex, minigameData.optInt(minigame));
            }
         }
         else
         {
            _levels = new SparseIntArray();
         }

         minigameData = kingdomUpdates.optJSONObject("minigameWinCount");
         if (minigameData != null)
         {
            _winCounts = new SparseIntArray(minigameData.length());
            int minigameIndex;
            Iterator<String> keys = minigameData.keys();
            while (keys.hasNext())
            {
               String minigame = keys.next();
               minigameIndex = AnimalInteractionType.getAnimalInterationType(minigame).getValue();
               _winCounts.put(minigameIndex, minigameData.optInt(minigame));
            }
         }
         else
         {
            _winCounts = new SparseIntArray();
         }
      }
   }

   public ProtoAnimalInteraction getProtoAnimalInteraction(AnimalInteractionType minigame)
   {
      // The current level selects which pool the random interaction is drawn from.
      return _controller.getProtoDatabase().getRandomAnimalInteraction(minigame, getCurrentLevel(minigame));
   }

   /**
    * Looks up one interaction by id, ignoring the player's level.
    */
   public ProtoAnimalInteraction getTestingAnimalInteraction(int protoInteractionId)
   {
      return _controller.getProtoDatabase().getAnimalInteraction(protoInteractionId);
   }

   private void setWinCount(AnimalInteractionType minigame, int winCount)
   {
      _winCounts.put(minigame.getValue(), winCount);
   }

   private void setCurrentLevel(AnimalInteractionType minigame, int currentLevel)
   {
      _levels.put(minigame.getValue(), currentLevel);
   }

   private int getWinCount(AnimalInteractionType minigame)
   {
      int successCount = _winCounts.get(minigame.getValue());
      return successCount;
   }

   public int getCurrentLevel(AnimalInteractionType minigame)
   {
      int currentLevel = _levels.get(minigame.getValue());
      return currentLevel;
   }

   private int getMinLevel()
   {
      return _controller.getConfig().getInt("MinigameMinLevel");
   }

   private int getMaxLevel()
   {
      return _controller.getConfig().getInt("MinigameMaxLevel");
   }

   private int getFailureCountToEasierLevel(AnimalInteractionType minigame, int currentLevel)
   {
      return _controller.getConfig().getInt("MinigameFailureCountToPreviousLevel");
   }

   private int getSuccessCountToHarderLevel(AnimalInteractionType minigame, int currentLevel)
   {
      return _controller.getConfig().getInt("MinigameSuccessCountToNextLevel");
   }

   public void wonMinigame(AnimalInteractionType minigame, BaseEntity animalEntity)
   {
      int currentLevel = getCurrentLevel(minigame);
      int successCount = getWinCount(minigame);

      // A win ends any loss streak: a count of -2 becomes max(-1, 1) = 1, while a count of 3
      // becomes 4.
      successCount = Math.max(successCount + 1, 1);

      // At the maximum level the count keeps rising without a level change; with a threshold of 3,
      // a count reaching 3 at level 2 gives level 3 and count 0.
      if (successCount >= getSuccessCountToHarderLevel(minigame, currentLevel) && currentLevel < getMaxLevel())
      {
         currentLevel++;
         successCount = 0;
      }

      setCurrentLevel(minigame, currentLevel);
      setWinCount(minigame, successCount);

      // The updated level and count are stored locally and sent to the server before the reward is
      // collected.
      KingdomsTransaction trans = new KingdomsTransaction(null);
      trans.finishMinigame(minigame, currentLevel, successCount);
      _controller.sendTransaction(trans);

      collectBonus(minigame, animalEntity, true);
   }

   public void lostMinigame(AnimalInteractionType minigame, BaseEntity animalEntity)
   {
      int currentLevel = getCurrentLevel(minigame);
      int successCount = getWinCount(minigame);

      // negative counts track a streak of consecutive losses
      successCount = Math.min(successCount - 1, -1);

      // A drop only happens while the level is above MinigameMinLevel. The loss streak is
      // compared against the negated threshold; for example, with a threshold of 3, a count of -3
      // triggers it.
      if (successCount <= -getFailureCountToEasierLevel(minigame, currentLevel) && currentLevel > getMinLevel())
      {
         // Also clamps the level at zero, on top of the MinigameMinLevel check.
         currentLevel = Math.max(currentLevel - 1, 0);
         successCount = 0;
      }

      setCurrentLevel(minigame, currentLevel);
      setWinCount(minigame, successCount);

      KingdomsTransaction trans = new KingdomsTransaction(null);
      trans.finishMinigame(minigame, currentLevel, successCount);
      _controller.sendTransaction(trans);

      collectBonus(minigame, animalEntity, false);
   }

   /**
    * Must run on a worker thread. Gold and XP come from the animal's proto, and gold is scaled
    * down for visitors. Both are sent to the server through the harvest manager and added locally.
    * Stats are then recorded, a message is shown when gold was earned, and during a visit the
    * neighbour interaction is reported.
    */
   private void collectBonus(final AnimalInteractionType minigame, BaseEntity animalEntity, boolean won)
   {
      ThreadChecker.assertOnWorkerThread();
      int goldReward = getGoldBonus(minigame, animalEntity.getProtoEntity(), won);
      if (isVisiting())
      {
         // Visitor gold is rounded up, so 5 coins at a 0.5 percentage give ceil(2.5) = 3.
         goldReward = (int) FloatMath.ceil(goldReward * _controller.getConfig().getFloat("VisitorBonusRewardPercent"));
         if (minigame == AnimalInteractionType.CLEAN)
            _controller.updateQuest(QuestDataSubType.HELP_FRIENDS_WASH_ANIMALS, animalEntity.getProtoEntityId(), null);
         else if (minigame == AnimalInteractionType.PET)
            _controller.updateQuest(QuestDataSubType.HELP_FRIEND_PET_ANIMALS, animalEntity.getProtoEntityId(), null);
      }
      else
      {
         if (minigame == AnimalInteractionType.CLEAN)
         {
            _controller.updateQuest(QuestDataSubType.WASHED_ANIMAL, animalEntity.getProtoEntityId(), null);
            _controller.updateQuest(QuestDataSubType.WASHED_ANIMAL_BY_PROTO_ENTITY_ID, animalEntity.getProtoEntityId(), null);
         }
         else if (minigame == AnimalInteractionType.PET)
            _controller.updateQuest(QuestDataSubType.PETTED_ANIMAL, animalEntity.getProtoEntityId(), null);
      }
      int xpReward = getXpBonus(minigame, animalEntity.getProtoEntity(), won);
      final Rewards rewards = new Rewards();
      rewards.addGold(goldReward);
      rewards.addXp(xpReward);
      _controller.getHarvestManager().sendCollectBonusRewardTransaction(rewards);
      _controller.addRewards(rewards);

      processStatsTransactions(minigame, goldReward, animalEntity.getProtoEntity(), won);

      // The message depends only on gold, so an XP-only reward shows nothing.
      if (goldReward > 0)
      {
         String localizedRarity = ZooVilleEntityUtil.getLocalizedRarityString(animalEntity.getProtoEntity().getRarity(), _controller.getLocalizationManager());

         String localizedAction = _controller.getLocalizationManager().translate("Main", minigame == AnimalInteractionType.CLEAN ? CLEANING_ACTION_STRING
               : PETTING_ACTION_STRING);

         Map<String, String> replacements = new HashMap<String, String>();
         replacements.put("numcoins", Integer.toString(goldReward));
         replacements.put("rarity", localizedRarity);
         replacements.put("action", localizedAction);
         // The singular text key is used only when exactly one coin is awarded.
         final String desc = _controller.getLocalizationManager().translate("Main", goldReward == 1 ? "MinigameBonusSingular" : "MinigameBonus",
               replacements);
         // UI work is posted to the main thread; if no game activity exists at that moment, the
         // message is dropped.
         _controller.runOnMainThread(new Runnable()
         {
            @Override
            public void run()
            {
               ZooVilleGameActivity activity = _controller.getZooVilleGameActivity();
               if (activity != null)
                  activity.showMinigameReward(rewards, desc);
            };
         });

      }

      if (isVisiting())
      {
         _controller.neighborEntityInteracted(animalEntity, MINIGAMES_ACTION_TYPE);
      }
   }

   /**
    * A win gives the bonus value and a loss at home gives the plain reward. A loss while visiting
    * gives 0: for CLEAN the inner branch falls through to the last line, which returns 0 because
    * won is false and the player is visiting.
    */
   private int getGoldBonus(AnimalInteractionType minigame, ProtoEntity protoAnimalEntity, boolean won)
   {
      if (minigame == AnimalInteractionType.CLEAN)
      {
         if (won)
            return protoAnimalEntity.getCleanedGoldBonus();
         else if (!isVisiting())
            return protoAnimalEntity.getCleanedGoldReward();
      }

      return won ? protoAnimalEntity.getPettedGoldBonus() : (!isVisiting() ? protoAnimalEntity.getPettedGoldReward() : 0);
   }

   /**
    * Chooses XP by the same rules as getGoldBonus, using the XP fields of the proto.
    */
   private int getXpBonus(AnimalInteractionType minigame, ProtoEntity protoAnimalEntity, boolean won)
   {
      if (minigame == AnimalInteractionType.CLEAN)
      {
         if (won)
            return protoAnimalEntity.getCleanedXpBonus();
         else if (!isVisiting())
            return protoAnimalEntity.getCleanedXpReward();
      }

      return won ? protoAnimalEntity.getPettedXpBonus() : (!isVisiting() ? protoAnimalEntity.getPettedXpReward() : 0);
   }

   private boolean isVisiting()
   {
      return _controller.getPlayState().isVisiting();
   }

   /**
    * Logs economy, social and count events. Any minigame other than CLEAN is reported with the
    * action "feed".
    */
   private void processStatsTransactions(AnimalInteractionType minigame, int goldBonus, ProtoEntity protoAnimalEntity, boolean won)
   {

      String actionStr;
      if (minigame == AnimalInteractionType.CLEAN)
         actionStr = "clean";
      else
         actionStr = "feed";
      String subType = _controller.convertEntityAnimalTypeToZTrackString(protoAnimalEntity.getSubAnimalType());
      String rarityStatsString = _controller.convertEntityRarityTypeToZTrackString(protoAnimalEntity.getRarity());
      if (goldBonus > 0)
      {
         String coinsStr = Integer.toString(goldBonus);
         if (isVisiting())
         {
            _controller.economy("coins", "earnings", "visit", actionStr, subType, rarityStatsString, coinsStr);
            // Each visit that earns gold also records one heart.
            _controller.economy("hearts", "earnings", "visit", actionStr, subType, rarityStatsString, "1");
         }
         else
         {
            _controller.economy("coins", "earnings", "animal_interactions", actionStr, subType, rarityStatsString, coinsStr);
         }
      }

      if (isVisiting())
      {
         // Every visit interaction is logged against the current zid, whether or not gold was
         // earned.
         _controller.social(new String[] { "interacted", Long.toString(_controller.getCurrentZid()),
               _controller.getCommunityRelationshipManager().getMemberRelationshipAsStatsString(_controller.getCurrentZid()), actionStr, "",
               subType.toLowerCase(), "1", null });
      }

      // The won flag alone decides between "bonus_awarded" and "no_bonus".
      if (won)
         _controller.count("animal", actionStr, subType.toLowerCase(), rarityStatsString, "bonus_awarded", null);
      else
         _controller.count("animal", actionStr, subType.toLowerCase(), rarityStatsString, "no_bonus", null);
   }
}
