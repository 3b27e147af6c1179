/*
 * Registers a typed default for each named configuration key and copies four thread- and
 * lock-check flags from the configuration into static ThreadChecker fields. setDefaults calls the
 * base version first and then registers this layer's keys through setIntDefault, setFloatDefault,
 * setBoolDefault and setStringDefault. configChanged also defers to the base class first, then
 * reads back the four boolean keys that setDefaults registers last. The class is abstract, so a
 * concrete subclass is needed to create an instance from an Android Context.
 */
package com.meldelix.mobileville.config;

import android.content.Context;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.config.constants.VilleConfigConstants;
import com.meldelix.mobileville.util.ThreadChecker;

/**
 * Combines the base configuration store with the key-name constants interface; every key below is
 * written as a string literal, so a key read elsewhere must match its spelling here exactly,
 * including case.
 */
public abstract class VilleConfig extends BaseConfig implements VilleConfigConstants {
    private static final String ANDROID_PATCHER_TABLE_OF_CONTENTS_DEFAULT = "patcher_android-1.01.toc";

    public VilleConfig(Context pContext) {
        super(pContext);
    }

    /**
     * The base defaults are registered before any of this layer's keys. The type of each setter
     * fixes the type of the key's default, so a key registered with setIntDefault here should be
     * read with the matching int getter.
     */
    protected void setDefaults() {
        super.setDefaults();

        // One of the few non-zero numeric defaults in this method; most numeric keys start at 0 or
        // 0.0f and rely on a loaded configuration for real values.
        setIntDefault("DecorationBonusRadiusFromObstruction", 6);
        setIntDefault("DecoGateQuestId", 0);

        // The ZMC energy cap time and amount are a pair with non-zero defaults, while the
        // ZupermanMode flag beside them starts off.
        setIntDefault("ZMCEnergyCapTime", 604800);
        setIntDefault("ZMCEnergyCapAmount", 20);
        setBoolDefault("ZupermanMode", false);

        // Patching-related keys start permissive or neutral: no minimum level here, with
        // EnablePatcher defaulting to true further down.
        setIntDefault("MinLevelReqForPatching", 0);
        setFloatDefault("WanderIdleTimeMin", 0.0f);
        setFloatDefault("WanderIdleTimeMax", 0.0f);
        setFloatDefault("WanderDistanceMin", 0.0f);
        setFloatDefault("WanderDistanceMax", 0.0f);
        setFloatDefault("ResourceFlyOffTime", 0.0f);
        setFloatDefault("MinBuildTime", 0.0f);

        setBoolDefault("Sound", false);
        setStringDefault("ObstructionSpriteSheet", "");
        setStringDefault("ConstructionSpriteSheet", "");
        setStringDefault("DecalSpriteSheet", "");
        setStringDefault("CloudSpriteSheet", "");

        setStringDefault("ProtoDataVersion", "");

        setStringDefault("PatcherTableOfContentsFilename", "");
        setStringDefault("AndroidPatcherTableOfContentsFilename", ANDROID_PATCHER_TABLE_OF_CONTENTS_DEFAULT);

        // Every cloud key defaults to zero, including NumClouds and all scale, velocity and
        // lifespan values and their variances.
        setIntDefault("CloudVisualId", 0);
        setIntDefault("CloudShadowVisualId", 0);
        setIntDefault("NumClouds", 0);
        setFloatDefault("CloudShadowOffsetX", 0.0f);
        setFloatDefault("CloudShadowOffsetY", 0.0f);
        setFloatDefault("CloudShadowOffsetVariance", 0.0f);
        setFloatDefault("CloudVelocityX", 0.0f);
        setFloatDefault("CloudVelocityY", 0.0f);
        setFloatDefault("CloudVelocityVariance", 0.0f);
        setFloatDefault("CloudLifespan", 0.0f);
        setFloatDefault("CloudLifespanVariance", 0.0f);
        setFloatDefault("CloudScale", 0.0f);
        setFloatDefault("CloudScaleVariance", 0.0f);
        setFloatDefault("CloudShadowScaleVariance", 0.0f);

        // Music, ambient track and the UI sound keys below all hold file names as strings and
        // default to empty.
        setStringDefault("MusicFilename", "");
        setStringDefault("AmbientFilename", "");
        setFloatDefault("BackgroundTrackDelay", 0.0f);

        setStringDefault("ObjectivesButtonSound", "");
        setStringDefault("ConfirmEditorSound", "");
        setStringDefault("CancelEditorSound", "");
        setStringDefault("ButtonSound", "");
        setStringDefault("SocialMapButtonSound", "");
        setStringDefault("CurrentObjectiveSound", "");
        setStringDefault("FlipSound", "");
        setStringDefault("SellSound", "");
        setStringDefault("CleanFarmSound", "");
        setStringDefault("ConstructionCompleteSound", "");
        setStringDefault("UnderConstructionSound", "");
        setStringDefault("ChopTreeSound", "");
        setStringDefault("SowSeedsSound", "");
        setStringDefault("GoldSound", "");
        setStringDefault("HarvestHouseSound", "");
        setStringDefault("ExpansionPlacedSound", "");
        setStringDefault("PlaceBuildingSound", "");
        setStringDefault("HarvestCropsSound", "");
        setStringDefault("HarvestBusinessSound", "");
        setStringDefault("DooberProduceSound", "");
        setStringDefault("CannotPlaceItemSound", "");
        setStringDefault("PlowSound", "");

        setFloatDefault("UIFadeOutTime", 0.0f);

        setFloatDefault("IdleVariationChance", 0.0f);
        setIntDefault("ObstructionMapSizeExtent", 0);
        setIntDefault("BitmapTextWidth", 0);
        setIntDefault("BitmapTextHeight", 0);
        setFloatDefault("FlyoffOffset", 0.0f);
        setFloatDefault("FlyoffAdditionalOffset", 0.0f);

        // ObstructionVisualsEnabled and ShowDebugPositions default to off; DetectClientLevelUp is
        // one of the few booleans that defaults to on.
        setBoolDefault("ObstructionVisualsEnabled", false);
        setStringDefault("CloseWebViewSound", "");

        setStringDefault("PatcherRunningString", "");
        setStringDefault("PatcherRunningLabel", "");

        setBoolDefault("ShowDebugPositions", false);
        setBoolDefault("DetectClientLevelUp", true);

        // Level-of-detail keys repeat one five-key pattern for the First, Second and Third
        // generations: max texture memory, cap on memory warning, respond to memory warning,
        // default level and max villagers. A new generation would need all five keys added in the
        // same shape.
        setFloatDefault("LevelOfDetailGrowFrequency", 0.0f);
        setFloatDefault("LevelOfDetailGrowPercent", 0.0f);
        setFloatDefault("LevelOfDetailDropPercent", 0.0f);
        setStringDefault("LevelOfDetailFirstGenerationDevices", "");
        setStringDefault("LevelOfDetailSecondGenerationDevices", "");
        setStringDefault("LevelOfDetailThirdGenerationDevices", "");
        setIntDefault("LevelOfDetailMaxTextureMemoryFirstGeneration", 0);
        setBoolDefault("LevelOfDetailCapOnMemoryWarningFirstGeneration", false);
        setBoolDefault("LevelOfDetailRespondToMemoryWarningFirstGeneration", false);
        setIntDefault("LevelOfDetailDefaultFirstGeneration", 0);
        setIntDefault("LevelOfDetailMaxVillagersFirstGeneration", 0);
        setIntDefault("LevelOfDetailMaxTextureMemorySecondGeneration", 0);
        setBoolDefault("LevelOfDetailCapOnMemoryWarningSecondGeneration", false);
        setBoolDefault("LevelOfDetailRespondToMemoryWarningSecondGeneration", false);
        setIntDefault("LevelOfDetailDefaultSecondGeneration", 0);
        setIntDefault("LevelOfDetailMaxVillagersSecondGeneration", 0);
        setIntDefault("LevelOfDetailMaxTextureMemoryThirdGeneration", 0);
        setBoolDefault("LevelOfDetailCapOnMemoryWarningThirdGeneration", false);
        setBoolDefault("LevelOfDetailRespondToMemoryWarningThirdGeneration", false);
        setIntDefault("LevelOfDetailDefaultThirdGeneration", 0);
        setIntDefault("LevelOfDetailMaxVillagersThirdGeneration", 0);
        setIntDefault("LevelOfDetailMinTextureMemory", 0);
        setFloatDefault("LevelOfDetailAsyncGrowthDelay", 0.0f);

        setIntDefault("VerticalPlacementOffset", 0);
        setFloatDefault("MaxCameraBufferPercent", 0.0f);
        setIntDefault("CameraMapExtensionAmount", 0);
        setStringDefault("PreloadSoundList", "");
        setStringDefault("PreloadTextureList", "");

        // Each store tab list is one comma-separated string with no spaces. The two lists are
        // identical but independent keys, so editing one default does not change the other.
        setStringDefault("StoreTabList", "New,Currency,Items,RuralBuilding,Expansions,RuralExtension,SavannaExtension,HolidayExtension,RainforestExtension,DesertExtension,WaterExtension,DinoExtension,ForestExtension,ArcticExtension,MountainExtension,JungleExtension,GrassLandExtension,TropicalExtension");
        setStringDefault("AndroidStoreTabList", "New,Currency,Items,RuralBuilding,Expansions,RuralExtension,SavannaExtension,HolidayExtension,RainforestExtension,DesertExtension,WaterExtension,DinoExtension,ForestExtension,ArcticExtension,MountainExtension,JungleExtension,GrassLandExtension,TropicalExtension");

        setStringDefault("UISpriteSheet", "");
        setIntDefault("EditorModeLevelRestriction", 0);
        setStringDefault("ObjectiveCompletedSound", "");
        setStringDefault("LevelUpSound", "");
        setStringDefault("LevelUpButtonSound", "");
        setStringDefault("ObjectivePopupButtonSound", "");
        setStringDefault("UpgradeURL", "");
        setStringDefault("LevelOfDetailUpconvertPVRSheets", "");
        setStringDefault("LevelOfDetailUpconvertPVRDevices", "");
        setStringDefault("StoreTabButtonSound", "");
        setStringDefault("StoreItemButtonSound", "");
        setStringDefault("EditorButtonSound", "");
        setFloatDefault("MaxZoomScale", 0.0f);
        setBoolDefault("RespondToFirstMemoryWarning", false);

        setBoolDefault("EnableMusic", false);
        setBoolDefault("EnableSplashScreen", false);

        // EnablePatcher, FlushCachesOnAppUpdate and LevelOfDetailAllowUpconvert are among the few
        // booleans that default to true.
        setBoolDefault("EnablePatcher", true);
        setBoolDefault("AlwaysReloadProtoData", false);
        setStringDefault("ProtoConfigVersion", "");
        setFloatDefault("BonusIntervalPercent", 0.0f);

        setStringDefault("StoryViewButtonSound", "");

        setBoolDefault("FlushCachesOnAppUpdate", true);
        setIntDefault("ObstructionBuildingVisualId", 0);
        setIntDefault("ObstructionPathableRoadVisualId", 0);
        setIntDefault("ObstructionPathableWalkVisualId", 0);
        setIntDefault("ObstructionPathableEntranceVisualId", 0);
        setIntDefault("ObstructionDebugPositionVisualId", 0);
        setIntDefault("DecorationBonusGridVisualId", 0);
        setIntDefault("GrassTileVisualId", 0);
        setIntDefault("LockedGrassTileVisualId", 0);
        setIntDefault("CementBusinessBaseGridVisualId", 0);
        setIntDefault("BrickBusinessBaseGridVisualId", 0);
        setIntDefault("StoneBusinessBaseGridVisualId", 0);
        setFloatDefault("TrickleCalculationDelay", 0.0f);
        setIntDefault("TipGoldReward", 0);

        setBoolDefault("LevelOfDetailAllowUpconvert", true);
        setFloatDefault("EnergyFrequencyInSeconds", 0.0f);
        setIntDefault("HarvestEnergyCost", 0);

        // The plural RewardVisualIds keys are string-typed with a default of "0", while the single
        // energy and reputation visual ids below are int-typed.
        setStringDefault("RewardVisualIdsGold", "0");
        setStringDefault("RewardVisualIdsGoods", "0");
        setStringDefault("RewardVisualIdsXP", "0");
        setIntDefault("RewardVisualIdEnergy", 0);
        setIntDefault("RewardVisualIdReputation", 0);
        setStringDefault("RewardSpriteSheet", "");
        setFloatDefault("RewardSpawnDistance", 0.0f);
        setFloatDefault("RewardDespawnTime", 0.0f);

        // One of the few string defaults here that names a concrete file rather than leaving it
        // empty.
        setStringDefault("FlyoffTextFont", "ArialBlack24.fnt");
        // The exception handler install and its popup both default to on.
        setBoolDefault("InstallExceptionHandler", true);
        setBoolDefault("ShowExceptionPopup", true);

        setIntDefault("FinishConstructionEnergyCost", 0);
        setBoolDefault("TrackAverageFPS", false);
        setStringDefault("PickupCoinSound", "");
        setStringDefault("PickupXpSound", "");
        setStringDefault("PickupGoodsSound", "");
        setStringDefault("PickupRepSound", "");
        setStringDefault("PickupEnergySound", "");
        setStringDefault("BuildingUpgradeSound", "");
        setStringDefault("RewardPinataSound", "");

        setBoolDefault("UnlockAllFeatures", false);

        // flying units
        setIntDefault("NumFlyingUnits", 2);
        // NumFlyingUnits defaults to 2, but every flying-unit visual id list and
        // TypesOfFlyingUnits default to empty strings.
        setStringDefault("SlowFlyingUnitVisualIds", "");
        setStringDefault("SlowFlyingUnitShadowVisualIds", "");
        setStringDefault("MediumFlyingUnitVisualIds", "");
        setStringDefault("MediumFlyingUnitShadowVisualIds", "");
        setStringDefault("FastFlyingUnitVisualIds", "");
        setStringDefault("FastFlyingUnitShadowVisualIds", "");
        setStringDefault("TypesOfFlyingUnits", "");

        // Background and grass colours are string-typed with empty defaults, unlike
        // EnergyUIFillColor, which has a four-number comma-separated default.
        setStringDefault("BackgroundColorTop", "");
        setStringDefault("BackgroundColorBottom", "");
        setStringDefault("GrassColorTop", "");
        setStringDefault("GrassColorBottom", "");
        setFloatDefault("GrassTileOpacity", 0.0f);
        setIntDefault("EdgeBackCornerVisualId", 0);
        setIntDefault("EdgeFrontCornerVisualId", 0);
        setIntDefault("EdgeRightCornerVisualId", 0);
        setIntDefault("EdgeFrontSideTileVisualId", 0);
        setIntDefault("EdgeBackSideTileVisualId", 0);
        setStringDefault("WorldEdgeSpriteSheet", "");
        // The fake Facebook friend count, user, image and proto entity id all default to zero or
        // empty.
        setIntDefault("NumFakeFacebookFriends", 0);
        setStringDefault("GrassTileProtoEntityIds", "");

        setStringDefault("FakeFacebookUser", "");
        setStringDefault("FakeFacebookImage", "");
        setIntDefault("FakeFacebookProtoEntityId", 0);

        setBoolDefault("EnableAllEntities", false);

        setStringDefault("EnergyUIFillColor", "0,176,236,204");
        setStringDefault("MtxStoreTabName", "");
        setStringDefault("EnergyStoreTabName", "");
        setBoolDefault("CheckEntityPrerequisites", false);
        setBoolDefault("CheckInternetConnection", true);
        // AdBannerDisplayTime defaults to 20.0f, a non-zero float among mostly zeroed timing
        // values.
        setFloatDefault("AdBannerDisplayTime", 20.0f);

        setStringDefault("FacebookPictureUploadText", "");
        
        // Three active quests by default, with neither quest-disable flag set.
        setIntDefault("NumActiveQuests", 3);
        setBoolDefault("DisableQuests", false);
        setBoolDefault("DisableNonFTUEQuests", false);
        // WorldSize 480 is exactly 12 times the 40 used for both expansion width and height.
        setIntDefault("ExpansionWidth", 40);
        setIntDefault("ExpansionHeight", 40);
        setIntDefault("WorldSize", 480);
        // AdjustedWorldRect is a single string of four comma-separated signed integers, not four
        // separate numeric keys.
        setStringDefault("AdjustedWorldRect", "-98,325,-315,32");
        setIntDefault("ExpansionHiliteVisualId", 0);
        // Both resource-type durations default to 2.0f.
        setFloatDefault("DurationResourceTypeDefault", 2.0f);
        setFloatDefault("DurationResourceTypeSpoiled", 2.0f);
        setBoolDefault("PollHaloPositions", false);
        setIntDefault("NeighborVisitCooldown", 0);
        // NeighborVisitTimeout defaults to 60000, while its cooldown and the per-user gifting and
        // request limits after it default to 0.
        setIntDefault("NeighborVisitTimeout", 60000);
        setIntDefault("GiftingPerUserTimeLimit", 0);
        setIntDefault("EnergyPerUserTimeLimit", 0);
        setIntDefault("ResourceRequestPerUserTimeLimit", 0);
        setIntDefault("ResourceRespondPerUserTimeLimit", 0);
        setIntDefault("EnergyRequestPerUserTimeLimit", 0);
        setIntDefault("EnergyInventoryItemId", 0);
        setIntDefault("StartResidenceLimit", 0);

        // push notification prompt
        setIntDefault("PNPlantPromptFrequency", 1);
        // Each prompt frequency key defaults to 1.
        setIntDefault("PNWitherPromptFrequency", 1);
        setIntDefault("PNMessagePromptFrequency", 1);
        setIntDefault("PNSwitchedOffPromptFrequency", 1);
        setIntDefault("PMTaskCompletionDelay", 0);
        setIntDefault("ExpPNPrompt", 0);
        setIntDefault("ExpZMCPopup", 0);
        setIntDefault("iPhone_NPS", 0);

        setIntDefault("StartResidenceLimit", 0);
        setIntDefault("VillageEnterBusinessChance", 0);
        setIntDefault("PMTaskCompletionDelay", 0);
        
        // notification toggles
        setBoolDefault("CropPushNotification", false);
        // The four push-notification toggles all default to false.
        setBoolDefault("EnergyPushNotification", false);
        setBoolDefault("GiftPushNotification", false);
        setBoolDefault("NeighborPushNotification", false);
        
        setStringDefault("NeighborInviteRewards", "");
        // NeighborInviteRewardCooldown has a non-zero default of 86400, while
        // NeighborInviteRewards defaults to empty.
        setIntDefault("NeighborInviteRewardCooldown", 86400);
        
        // survey
        setStringDefault("ExpSurveyURL","");              //Android survey link
        setIntDefault("GameLoadTsecBeforeZSurvey", 180);  //maximum survey waiting time after entering the game
        setIntDefault("GameIdleTsecBeforeZSurvey", 3);    //maximum number of idle since last user's click

        //neighbor tourist bonus
        setIntDefault("NeighborTouristBonus", 0);

        //zoom levels
        setFloatDefault("MaxZoom", 0.0f);
        // The twelve zoom keys form three sets of four (base, Ipad, Retina), each with max, min,
        // default and hide-picks values, and all default to 0.0f.
        setFloatDefault("MinZoom", 0.0f);
        setFloatDefault("DefaultZoom", 0.0f);
        setFloatDefault("ZoomToHidePicks", 0.0f);
        setFloatDefault("MaxZoomIpad", 0.0f);
        setFloatDefault("MinZoomIpad", 0.0f);
        setFloatDefault("DefaultZoomIpad", 0.0f);
        setFloatDefault("ZoomToHidePicksIpad", 0.0f);
        setFloatDefault("MaxZoomRetina", 0.0f);
        setFloatDefault("MinZoomRetina", 0.0f);
        setFloatDefault("DefaultZoomRetina", 0.0f);
        setFloatDefault("ZoomToHidePicksRetina", 0.0f);

        //sounds
        setIntDefault("SoundBackgroundVolumeMin", 0);
        setFloatDefault("SoundBackgroundVolumeMax", 0.0f);
        setStringDefault("SoundBackgroundLoop", "");
        setStringDefault("SoundNPCMoveIn", "");
        setStringDefault("SoundNPCQuestPrompt", "");
        setStringDefault("SoundNPCWorkAtBusiness", "");
        setStringDefault("SoundNPCInteract", "");
        setStringDefault("ClickSound", "");

        setStringDefault("TreeDebrisProtoVisualIds", "");
        // A fractional default of 0.25f, unlike the zeroed floats around it.
        setFloatDefault("ExpansionCostToCooldownConversionFactor", 0.25f);
        // The int literal 0 is widened to 0.0f by Java. The other three rarity multipliers rise
        // from 1.43f to 1.56f to 1.64f.
        setFloatDefault("CommonRarityBonusMultiplier", 0);
        setFloatDefault("UncommonRarityBonusMultiplier", 1.43f);
        setFloatDefault("RareRarityBonusMultiplier", 1.56f);
        setFloatDefault("EpicRarityBonusMultiplier", 1.64f);

        // Rate game prompt
        setStringDefault("AppRatingPromptLevels","3, 4, 5");
        setBoolDefault("RateGameAgainForNewVersion", false);

        // Thread checks
        setBoolDefault("EnableThreadErrors", false);
        // All four check flags default to false. configChanged reads these exact keys back into
        // ThreadChecker, so renaming one here means changing it there too.
        setBoolDefault("EnableThreadLogs", false);
        setBoolDefault("EnableLockErrors", false);

        // Lock checks
        setBoolDefault("EnableLockLogs", false);
    }

    /**
     * Runs the base handling first, then copies the current values of the four check keys into
     * ThreadChecker. The copy repeats on every call, so the static fields track the latest
     * configuration.
     */
    protected void configChanged() {
        super.configChanged();
        // The ThreadChecker fields are static, so this assignment affects every ThreadChecker user
        // in the process, not only this configuration instance.
        ThreadChecker.enableLockErrors = getBoolean("EnableLockErrors");
        ThreadChecker.enableLockLogs = getBoolean("EnableLockLogs");
        ThreadChecker.enableThreadErrors = getBoolean("EnableThreadErrors");
        ThreadChecker.enableThreadLogs = getBoolean("EnableThreadLogs");
    }
}
