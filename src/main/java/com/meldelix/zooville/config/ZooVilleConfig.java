/*
 * Registers the zoo game's default configuration values on top of those of VilleConfig. The
 * constructor hands the Context to the base class. setDefaults lets the base class register its
 * defaults first, then adds each zoo key by its string from ZooVilleConfigConstants. Each key goes
 * through a setter that matches its value type: int, float, bool or string. A key registered with
 * one setter should be read back with the getter of the same type. Keys declared in
 * ZooVilleConfigConstants but not listed here get no default from this class.
 */
package com.meldelix.zooville.config;

import android.content.Context;

import com.meldelix.mobileville.config.VilleConfig;
import com.meldelix.zooville.config.constants.ZooVilleConfigConstants;

/**
 * Implementing ZooVilleConfigConstants makes the key fields inherited names, though setDefaults
 * still writes them qualified.
 */
public class ZooVilleConfig extends VilleConfig implements ZooVilleConfigConstants {
    /**
     * Passes the Context straight to VilleConfig; this class adds no fields of its own.
     */
    public ZooVilleConfig(Context pContext) {
        super(pContext);
    }

    @Override
    protected void setDefaults() {
        // The base defaults are registered before any zoo key below, so the zoo keys are added to
        // a set the base class has already filled.
        super.setDefaults();

        // Both energy-cap keys go through setIntDefault, so their values must fit in an int and be
        // read as ints.
        setIntDefault(ZooVilleConfigConstants.NeighborVisitEnergyCapAmount, 604800);
        setIntDefault(ZooVilleConfigConstants.NeighborVisitEnergyCapTime, 20);

        // From here through the petting bounds, most numeric defaults are 0 or 0.0f, so code
        // reading those timings, velocities and bounds with no other value set sees zero.
        setIntDefault(ZooVilleConfigConstants.QuestHintCooldown, 0);

        setIntDefault(ZooVilleConfigConstants.InitialMaxKingdomSupply, 150);
        setIntDefault(ZooVilleConfigConstants.StorkMax, 0);
        setIntDefault(ZooVilleConfigConstants.StateChangeInterval, 0);

        setFloatDefault(ZooVilleConfigConstants.CleaningIdleTimeout, 0.0f);
        setIntDefault(ZooVilleConfigConstants.CleaningBonusMarkerPosition, 0);
        setFloatDefault(ZooVilleConfigConstants.CleaningBonusMarkerScale, 0.0f);
        setIntDefault(ZooVilleConfigConstants.CleaningSoapBubblesSpawnRate, 0);
        setIntDefault(ZooVilleConfigConstants.CleaningSoapBubblesScaleMin, 0);
        setFloatDefault(ZooVilleConfigConstants.CleaningScrubbingAcceleration, 0.0f);
        setFloatDefault(ZooVilleConfigConstants.CleaningIdleDecceleration, 0.0f);
        setFloatDefault(ZooVilleConfigConstants.CleaningStartVelocity, 0.0f);
        setFloatDefault(ZooVilleConfigConstants.CleaningMaxVelocity, 0.0f);
        setFloatDefault(ZooVilleConfigConstants.CleaningProgressVelocity, 0.0f);
        setFloatDefault(ZooVilleConfigConstants.PettingStartVelocity, 0.0f);
        setFloatDefault(ZooVilleConfigConstants.PettingAcceleration, 0.0f);
        setIntDefault(ZooVilleConfigConstants.PettingBonusMarker1LowerBound, 0);
        setIntDefault(ZooVilleConfigConstants.PettingBonusMarker1UpperBound, 0);
        setIntDefault(ZooVilleConfigConstants.PettingBonusMarker2LowerBound, 0);
        setIntDefault(ZooVilleConfigConstants.PettingBonusMarker2UpperBound, 0);
        setIntDefault(ZooVilleConfigConstants.PettingBonusMarker3LowerBound, 0);
        setIntDefault(ZooVilleConfigConstants.PettingBonusMarker3UpperBound, 0);

        // BabyHarvestPercent is an int (50), while VisitorBonusRewardPercent below is a float
        // (0.1f), so keys named as percents differ in type and each must be read with its own
        // getter.
        setIntDefault(ZooVilleConfigConstants.BabyHarvestPercent, 50);

        setFloatDefault(ZooVilleConfigConstants.AnimalSnapToHabitatVelocity, 0.0f);
        setFloatDefault(ZooVilleConfigConstants.AnimalSnapToHabitatWanderDelay, 0.0f);
        // The rarity scales rise from common to champion: 0.9, 0.95, 1.0, 1.1, with rare at
        // exactly 1.0. BabyScale at 0.7 is below all of them.
        setFloatDefault(ZooVilleConfigConstants.RarityScaleCommon, 0.9f);
        setFloatDefault(ZooVilleConfigConstants.RarityScaleUncommon, 0.95f);
        setFloatDefault(ZooVilleConfigConstants.RarityScaleRare, 1.0f);
        setFloatDefault(ZooVilleConfigConstants.RarityScaleChampion, 1.1f);
        setFloatDefault(ZooVilleConfigConstants.BabyScale, 0.7f);

        // The minigame level range defaults to 0 through 3; the failure count defaults to 5, while
        // the success count is 0.
        setIntDefault(ZooVilleConfigConstants.MinigameSuccessCountToNextLevel, 0);
        setIntDefault(ZooVilleConfigConstants.MinigameFailureCountToPreviousLevel, 5);
        setIntDefault(ZooVilleConfigConstants.MinigameMinLevel, 0);
        setIntDefault(ZooVilleConfigConstants.MinigameMaxLevel, 3);

        // QuestEffectAutoStartId is the only negative default in this method; its companion delay
        // key gets no default here.
        setIntDefault(ZooVilleConfigConstants.QuestEffectAutoStartId, -1);

        // Both behavior keys are floats, 0.5 and 0.35, which add up to 0.85.
        setFloatDefault(ZooVilleConfigConstants.AnimalBehaviorWanderPercent, 0.5f);
        setFloatDefault(ZooVilleConfigConstants.AnimalBehaviorSpecialPercent, 0.35f);

        setFloatDefault(ZooVilleConfigConstants.VisitorBonusRewardPercent, 0.1f);

        // This key is written as a literal rather than a ZooVilleConfigConstants field, so any
        // reader must spell VisitActionLoveReward exactly the same way.
        setIntDefault("VisitActionLoveReward", 1);

        setFloatDefault(ZooVilleConfigConstants.LocalNotificationCooldown, 0.0f);

        // Each Max and DefMax pair starts at 1; the Group variants declared in
        // ZooVilleConfigConstants get no default here.
        setIntDefault(ZooVilleConfigConstants.CollectMessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.CollectMessageDefMax, 1);
        setIntDefault(ZooVilleConfigConstants.DeliveryMessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.DeliveryMessageDefMax, 1);
        setIntDefault(ZooVilleConfigConstants.WanderMessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.WanderMessageDefMax, 1);
        setIntDefault(ZooVilleConfigConstants.WanderAwayEarlyNoticePeriod, 0);
        setIntDefault(ZooVilleConfigConstants.LandExpansionMessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.LandExpansionMessageDefMax, 1);

        // The same holds for the timed messages: all ten LocalNotif keys default to 1.
        setIntDefault(ZooVilleConfigConstants.LocalNotif24MessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif24MessageDefMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif48MessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif48MessageDefMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif1WKMessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif1WKMessageDefMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif1FNMessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif1FNMessageDefMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif1MNMessageMax, 1);
        setIntDefault(ZooVilleConfigConstants.LocalNotif1MNMessageDefMax, 1);

        // All five notification priorities start equal at 0. RetentionLocalNotificationPriority is
        // not set here.
        setIntDefault(ZooVilleConfigConstants.ReactivationLocalNotificationPriority, 0);
        setIntDefault(ZooVilleConfigConstants.LandExpansionLocalNotificationPriority, 0);
        setIntDefault(ZooVilleConfigConstants.DeliveryLocalNotificationPriority, 0);
        setIntDefault(ZooVilleConfigConstants.WanderLocalNotificationPriority, 0);
        setIntDefault(ZooVilleConfigConstants.CollectLocalNotificationPriority, 0);


        // The only boolean default in this class, and it is off.
        setBoolDefault(ZooVilleConfigConstants.LNDebugStatsCalls, false);


        // Villager limits are ints: at most 20 by default, with 2 roads and 2 levels per villager.
        setIntDefault(ZooVilleConfigConstants.MaxVillagers, 20);
        setIntDefault(ZooVilleConfigConstants.RoadsPerVillager, 2);
        setIntDefault(ZooVilleConfigConstants.LevelsPerVillager, 2);
        // The do-not-disturb bounds are strings in HH:mm:ss form, 08:00:00 to 20:00:00, so whoever
        // reads them must parse that text.
        setStringDefault(ZooVilleConfigConstants.DonotDisturbStartTime, "08:00:00");
        setStringDefault(ZooVilleConfigConstants.DonotDisturbEndTime, "20:00:00");
    }

}
