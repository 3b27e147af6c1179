/*
 * Updates the status bubbles of nest entities from a clock in seconds that includes a
 * server-supplied offset. setupInitialStates sets one nest's first stage, bubble and acceleration
 * flag, with separate rules for a neighbour's zoo. updateHabitatNestStates walks all entities and
 * refreshes the stage, icon and caption of each live nest that is delivered, withered or still in
 * delivery. The countdown caption is built by localization from a map of time parts.
 */
package com.meldelix.zooville.nest;

import android.util.SparseArray;

import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.visual.statusbubble.ZooNestStatusBubble;

import java.util.HashMap;
import java.util.Map;

public class ZooNestManager
{
   private final String                   TAG = ZooNestManager.class.getSimpleName();

   private BaseUserSettings               _userSettings;
   private ZMLocalization                 _localization;

   public ZooNestManager(BaseUserSettings userSettings, ZMLocalization localization)
   {
      _userSettings = userSettings;
      _localization = localization;
   }

   /**
    * Acceleration is turned off first and turned on again only for a neighbour's nest still in
    * delivery. In a neighbour's zoo, a delivered nest that has not withered becomes EGG and its
    * bubble is hidden, while a withered one is left unchanged. In the player's own zoo, only the
    * WITHERED stage changes the bubble. When a bubble exists, refreshStatusBubble runs at the end
    * in every case.
    */
   public void setupInitialStates(final ZooNestEntity nest, boolean isForeignPlayState)
   {
      long now = getServerAdjustedTime();
      ZooNestStatusBubble statusBubble = nest.getStatusBubble();
      nest._canBeAccelerated = false;

      if (statusBubble != null)
      {
         if (isForeignPlayState)
         {
            if (nest.hasDelivered(now, isForeignPlayState))
            {
               if (!nest.isWithered(now, isForeignPlayState))
               {
                  nest.setStage(EntityStage.EGG);
                  statusBubble.setGone(true);
               }
            }
            else if (nest.isInDelivery(now, isForeignPlayState))
            {
               statusBubble.setIcon(ZooNestStatusBubble.ZooNestStatusIcon.BABY_IN_DELIVERY);
               statusBubble.setIconVisible(true);
               statusBubble.setCaptionText(this.getNeighbourDeliveryText());
               statusBubble.setCaptionVisible(true);
               statusBubble.setGone(false);
               nest._canBeAccelerated = true;
            }
         }
         else if (nest.getStage() == EntityStage.WITHERED)
         {
            statusBubble.setIcon(ZooNestStatusBubble.ZooNestStatusIcon.BABY_WITHERED);
            statusBubble.setIconVisible(true);
            statusBubble.setGone(false);
         }

         nest.refreshStatusBubble();
      }
   }

   public void babyAcceleratedDuringVisiting(ZooNestEntity nest)
   {
      // The flag is set even when the nest has no bubble.
      nest._wasAcceleratedThisVisit = true;
      ZooNestStatusBubble statusBubble = nest.getStatusBubble();
      if (statusBubble != null)
      {
         statusBubble.setGone(true);
      }
   }

   /**
    * Splits seconds into parts: 90061 gives 1501 total minutes, 1 second, 25 total hours, 1 day, 1
    * hour and 1 minute. The "big" entries hold the totals before wrapping. The value is cast to
    * int before dividing.
    */
   private Map<String, Object> getLocalizationMapForTimeInterval(long timeInterval)
   {
      int totalMinutes = (int) timeInterval / 60;
      int remainderSeconds = (int) timeInterval % 60;
      int totalHours = totalMinutes / 60;
      int timeDays = totalHours / 24;

      int timeMinutes = totalMinutes % 60;
      int timeHours = totalHours % 24;

      Map<String, Object> map = new HashMap<String, Object>(6);
      map.put("days", String.format("%d", timeDays));
      map.put("hours", String.format("%d", timeHours));
      map.put("minutes", String.format("%02d", timeMinutes));
      map.put("bighours", String.format("%d", totalHours));
      map.put("bigminutes", String.format("%02d", totalMinutes));
      map.put("seconds", String.format("%02d", remainderSeconds));

      return map;
   }

   private String getTimeRemainingText(long timeRemainingSeconds)
   {
      String t = null;
      // A time of zero or less returns null, and that null becomes the caption.
      if (timeRemainingSeconds > 0)
      {
         String localizationKey = "GuitarPickTimeMinutesSeconds";
         // The hours format is used only above 60 whole minutes: 3600 s gives 60 and keeps the
         // minutes format, while 3660 s gives 61 and switches to hours.
         if ((int) (timeRemainingSeconds / 60) > 60)
            localizationKey = "GuitarPickTimeHoursMinutesSeconds";

         t = _localization.translate("Main", localizationKey, this.getLocalizationMapForTimeInterval(timeRemainingSeconds));
      }

      return t;
   }

   private String getNeighbourDeliveryText()
   {
      String localizationKey = "NeighborBabyGuitarPick";

      return _localization.translate("Main", localizationKey);
   }

   public void updateHabitatNestStates(SparseArray<BaseEntity> entities)
   {
      long now = getServerAdjustedTime();

      for (int i = (entities.size() - 1); i >= 0; --i)
      {
         BaseEntity entity = entities.valueAt(i);

         if (entity.isDestroyed() == false && entity instanceof ZooNestEntity)
         {
            ZooNestEntity nest = (ZooNestEntity) entity;
            // Visibility is updated before the isGone check below reads it.
            nest.updateVisibility(now);

            // Nests already in the WITHERED stage are skipped here; their bubble comes from
            // setupInitialStates.
            if (nest.isGone() == false && nest.getStage() != EntityStage.WITHERED)
            {
               ZooNestStatusBubble sb = nest.getStatusBubble();
               if (sb != null)
               {
                  // A delivered nest always becomes EGG; only the icon shows whether it has
                  // withered, and its caption is hidden.
                  if (nest.hasDelivered(now))
                  {
                     if (nest.isWithered(now))
                     {
                        nest.setStage(EntityStage.EGG);
                        sb.setIcon(ZooNestStatusBubble.ZooNestStatusIcon.BABY_WITHERED);
                     }
                     else
                     {
                        nest.setStage(EntityStage.EGG);
                        sb.setIcon(ZooNestStatusBubble.ZooNestStatusIcon.BABY_DELIVERED);
                     }

                     sb.setCaptionVisible(false);
                     sb.setIconVisible(true);
                     sb.setGone(false);
                  }
                  else if (nest.isInDelivery(now))
                  {
                     sb.setGone(false);
                     sb.setIcon(ZooNestStatusBubble.ZooNestStatusIcon.BABY_IN_DELIVERY);
                     sb.setIconVisible(true);
                     // The countdown caption is rebuilt from the current time on every call.
                     sb.setCaptionText(this.getTimeRemainingText(nest.timeRemainingToDelivery(now)));
                     sb.setCaptionVisible(true);
                  }

                  nest.refreshStatusBubble();
               }
            }
         }
      }
   }

   protected long getServerAdjustedTime()
   {
      // Converts milliseconds to seconds and adds the stored server offset, which defaults to 0.
      return (System.currentTimeMillis() / 1000) + _userSettings.getInt("server_time_offset", 0);
   }
}
