/*
 * Declares string keys for named configuration values. Every value is spelled exactly like its
 * field name, so searching for the field name also finds the stored text. Fields in an interface
 * are implicitly public, static and final. Each one is a compile-time constant String, so classes
 * that use it compile the literal into their own bytecode: changing a value takes effect only
 * after every user is recompiled. The interface has no methods and no mutable state, and names are
 * listed in case-sensitive code-point order.
 */
package com.meldelix.mobileville.config.constants;

public interface VilleConfigConstants {
    /**
     * Ordering is by character code, not dictionary order. AdBannerDisplayTime comes before
     * AdjustedWorldRect because uppercase 'B' (66) is lower than lowercase 'j' (106). The same
     * rule settles every neighbouring pair below, so a new key goes where a plain String.compareTo
     * of the names puts it.
     */
    public static final String AdBannerDisplayTime = "AdBannerDisplayTime";

    public static final String AdjustedWorldRect = "AdjustedWorldRect";

    /**
     * Shares the ProtoData wording with ProtoDataVersion further down. These are distinct strings,
     * so each names its own entry.
     */
    public static final String AlwaysReloadProtoData = "AlwaysReloadProtoData";

    public static final String AmbientFilename = "AmbientFilename";

    /**
     * Differs from PatcherTableOfContentsFilename only by the Android prefix, and
     * AndroidStoreTabList below likewise mirrors StoreTabList. They are separate strings, so each
     * pair names two independent entries rather than one shared value.
     */
    public static final String AndroidPatcherTableOfContentsFilename = "AndroidPatcherTableOfContentsFilename";

    public static final String AndroidStoreTabList = "AndroidStoreTabList";

    public static final String AppRatingPromptLevels = "AppRatingPromptLevels";

    /**
     * BackgroundColorBottom and BackgroundColorTop form a Bottom/Top pair, and GrassColorBottom
     * and GrassColorTop repeat the pattern. Bottom sorts first because 'B' is lower than 'T'.
     */
    public static final String BackgroundColorBottom = "BackgroundColorBottom";

    public static final String BackgroundColorTop = "BackgroundColorTop";

    public static final String BackgroundTrackDelay = "BackgroundTrackDelay";

    public static final String BitmapTextHeight = "BitmapTextHeight";

    public static final String BitmapTextWidth = "BitmapTextWidth";

    public static final String BonusIntervalPercent = "BonusIntervalPercent";

    /**
     * Brick, Cement and Stone keys share the suffix BusinessBaseGridVisualId. They are scattered
     * through the list because sorting uses the whole name, starting with the differing first
     * word.
     */
    public static final String BrickBusinessBaseGridVisualId = "BrickBusinessBaseGridVisualId";

    public static final String BuildingUpgradeSound = "BuildingUpgradeSound";

    public static final String ButtonSound = "ButtonSound";

    public static final String CameraMapExtensionAmount = "CameraMapExtensionAmount";

    public static final String CancelEditorSound = "CancelEditorSound";

    public static final String CannotPlaceItemSound = "CannotPlaceItemSound";

    public static final String CementBusinessBaseGridVisualId = "CementBusinessBaseGridVisualId";

    /**
     * CheckEntityPrerequisites sorts before CheckInternetConnection because 'E' (69) is lower than
     * 'I' (73).
     */
    public static final String CheckEntityPrerequisites = "CheckEntityPrerequisites";

    public static final String CheckInternetConnection = "CheckInternetConnection";

    public static final String ChopTreeSound = "ChopTreeSound";

    public static final String CleanFarmSound = "CleanFarmSound";

    public static final String ClickSound = "ClickSound";

    public static final String CloseWebViewSound = "CloseWebViewSound";

    /**
     * This run holds the fourteen keys that start with Cloud. Shared prefixes keep related names
     * together only while the first differing character is what sorts them; NumClouds starts
     * differently and sits far below.
     */
    public static final String CloudLifespan = "CloudLifespan";

    public static final String CloudLifespanVariance = "CloudLifespanVariance";

    public static final String CloudScale = "CloudScale";

    public static final String CloudScaleVariance = "CloudScaleVariance";

    /**
     * CloudShadowOffsetVariance comes before CloudShadowOffsetX and CloudShadowOffsetY because 'V'
     * (86) is lower than 'X' (88). Each Variance key sits directly beside the key whose name it
     * extends, except for the offset and velocity groups, where it precedes the X/Y pair.
     */
    public static final String CloudShadowOffsetVariance = "CloudShadowOffsetVariance";

    public static final String CloudShadowOffsetX = "CloudShadowOffsetX";

    public static final String CloudShadowOffsetY = "CloudShadowOffsetY";

    public static final String CloudShadowScaleVariance = "CloudShadowScaleVariance";

    public static final String CloudShadowVisualId = "CloudShadowVisualId";

    public static final String CloudSpriteSheet = "CloudSpriteSheet";

    public static final String CloudVelocityVariance = "CloudVelocityVariance";

    public static final String CloudVelocityX = "CloudVelocityX";

    public static final String CloudVelocityY = "CloudVelocityY";

    public static final String CloudVisualId = "CloudVisualId";

    /**
     * One of four keys ending in RarityBonusMultiplier, alongside Epic, Rare and Uncommon. They
     * sit far apart because the first word differs.
     */
    public static final String CommonRarityBonusMultiplier = "CommonRarityBonusMultiplier";

    public static final String ConfirmEditorSound = "ConfirmEditorSound";

    public static final String ConstructionCompleteSound = "ConstructionCompleteSound";

    public static final String ConstructionSpriteSheet = "ConstructionSpriteSheet";

    public static final String CropPushNotification = "CropPushNotification";

    public static final String CurrentObjectiveSound = "CurrentObjectiveSound";

    public static final String DecalSpriteSheet = "DecalSpriteSheet";

    /**
     * DecoGateQuestId comes before the DecorationBonus keys because uppercase 'G' in "DecoG" is
     * lower than lowercase 'r' in "Decor".
     */
    public static final String DecoGateQuestId = "DecoGateQuestId";

    public static final String DecorationBonusGridVisualId = "DecorationBonusGridVisualId";

    public static final String DecorationBonusRadiusFromObstruction = "DecorationBonusRadiusFromObstruction";

    /**
     * DefaultZoom, DefaultZoomIpad and DefaultZoomRetina form a triple that differs only by
     * suffix. The same plain/Ipad/Retina spelling recurs for MaxZoom, MinZoom and ZoomToHidePicks,
     * and a fourth variant of a group has to follow that exact spelling to match.
     */
    public static final String DefaultZoom = "DefaultZoom";

    public static final String DefaultZoomIpad = "DefaultZoomIpad";

    public static final String DefaultZoomRetina = "DefaultZoomRetina";

    public static final String DetectClientLevelUp = "DetectClientLevelUp";

    public static final String DeveloperMode = "DeveloperMode";

    public static final String DisableBranchInformation = "DisableBranchInformation";

    /**
     * DisableNonFTUEQuests and DisableQuests are two separate keys. Neither string contains the
     * other as a whole value, so they never resolve to the same entry.
     */
    public static final String DisableNonFTUEQuests = "DisableNonFTUEQuests";

    public static final String DisableQuests = "DisableQuests";

    public static final String DooberProduceSound = "DooberProduceSound";

    public static final String DurationResourceTypeDefault = "DurationResourceTypeDefault";

    public static final String DurationResourceTypeSpoiled = "DurationResourceTypeSpoiled";

    /**
     * There are five Edge keys. Back and Front each have a Corner key and a SideTile key, while
     * Right has only a Corner key.
     */
    public static final String EdgeBackCornerVisualId = "EdgeBackCornerVisualId";

    public static final String EdgeBackSideTileVisualId = "EdgeBackSideTileVisualId";

    public static final String EdgeFrontCornerVisualId = "EdgeFrontCornerVisualId";

    public static final String EdgeFrontSideTileVisualId = "EdgeFrontSideTileVisualId";

    public static final String EdgeRightCornerVisualId = "EdgeRightCornerVisualId";

    public static final String EditorButtonSound = "EditorButtonSound";

    public static final String EditorModeLevelRestriction = "EditorModeLevelRestriction";

    /**
     * Eight keys begin with Enable and sit together here. They are ordered within the run by the
     * word after Enable: All, Lock, Music, Patcher, Splash, Thread.
     */
    public static final String EnableAllEntities = "EnableAllEntities";

    public static final String EnableLockErrors = "EnableLockErrors";

    public static final String EnableLockLogs = "EnableLockLogs";

    public static final String EnableMusic = "EnableMusic";

    public static final String EnablePatcher = "EnablePatcher";

    public static final String EnableSplashScreen = "EnableSplashScreen";

    public static final String EnableThreadErrors = "EnableThreadErrors";

    public static final String EnableThreadLogs = "EnableThreadLogs";

    /**
     * Seven keys begin with Energy. Other keys mention energy without starting with it
     * (FinishConstructionEnergyCost, HarvestEnergyCost, PickupEnergySound, RewardVisualIdEnergy,
     * ZMCEnergyCapAmount), so they are spread across the list.
     */
    public static final String EnergyFrequencyInSeconds = "EnergyFrequencyInSeconds";

    public static final String EnergyInventoryItemId = "EnergyInventoryItemId";

    public static final String EnergyPerUserTimeLimit = "EnergyPerUserTimeLimit";

    public static final String EnergyPushNotification = "EnergyPushNotification";

    public static final String EnergyRequestPerUserTimeLimit = "EnergyRequestPerUserTimeLimit";

    public static final String EnergyStoreTabName = "EnergyStoreTabName";

    public static final String EnergyUIFillColor = "EnergyUIFillColor";

    public static final String EpicRarityBonusMultiplier = "EpicRarityBonusMultiplier";

    /**
     * ExpPNPrompt, ExpSurveyURL and ExpZMCPopup come before every Expansion key. The character
     * after "Exp" is uppercase P, S or Z, all lower than the lowercase 'a' of "Expansion".
     */
    public static final String ExpPNPrompt = "ExpPNPrompt";

    public static final String ExpSurveyURL = "ExpSurveyURL";

    public static final String ExpZMCPopup = "ExpZMCPopup";

    public static final String ExpansionCostToCooldownConversionFactor = "ExpansionCostToCooldownConversionFactor";

    public static final String ExpansionHeight = "ExpansionHeight";

    public static final String ExpansionHiliteVisualId = "ExpansionHiliteVisualId";

    public static final String ExpansionPlacedSound = "ExpansionPlacedSound";

    public static final String ExpansionPurchaseConstructionVisualsDisplayTime = "ExpansionPurchaseConstructionVisualsDisplayTime";

    public static final String ExpansionPurchaseFrequencyTimeLimit = "ExpansionPurchaseFrequencyTimeLimit";

    public static final String ExpansionWidth = "ExpansionWidth";

    public static final String FacebookPictureUploadText = "FacebookPictureUploadText";

    public static final String FakeFacebookImage = "FakeFacebookImage";

    /**
     * The three FakeFacebook keys sit together, but NumFakeFacebookFriends begins with Num and
     * appears under N.
     */
    public static final String FakeFacebookProtoEntityId = "FakeFacebookProtoEntityId";

    public static final String FakeFacebookUser = "FakeFacebookUser";

    /**
     * Fast, Medium and Slow each have a VisualIds key and a ShadowVisualIds key. Within each pair
     * the Shadow key sorts first because 'S' is lower than 'V'. NumFlyingUnits and
     * TypesOfFlyingUnits belong to the same naming family but sort elsewhere.
     */
    public static final String FastFlyingUnitShadowVisualIds = "FastFlyingUnitShadowVisualIds";

    public static final String FastFlyingUnitVisualIds = "FastFlyingUnitVisualIds";

    public static final String FinishConstructionEnergyCost = "FinishConstructionEnergyCost";

    public static final String FlipSound = "FlipSound";

    public static final String FlushCachesOnAppUpdate = "FlushCachesOnAppUpdate";

    public static final String FlyoffAdditionalOffset = "FlyoffAdditionalOffset";

    public static final String FlyoffOffset = "FlyoffOffset";

    public static final String FlyoffTextFont = "FlyoffTextFont";

    public static final String GameIdleTsecBeforeZSurvey = "GameIdleTsecBeforeZSurvey";

    public static final String GameLoadTsecBeforeZSurvey = "GameLoadTsecBeforeZSurvey";

    /**
     * GiftPushNotification comes before GiftingPerUserTimeLimit because uppercase 'P' (80) is
     * lower than lowercase 'i' (105). Other PushNotification keys are prefixed Crop, Energy and
     * Neighbor.
     */
    public static final String GiftPushNotification = "GiftPushNotification";

    public static final String GiftingPerUserTimeLimit = "GiftingPerUserTimeLimit";

    public static final String GoldSound = "GoldSound";

    public static final String GrassColorBottom = "GrassColorBottom";

    public static final String GrassColorTop = "GrassColorTop";

    public static final String GrassTileOpacity = "GrassTileOpacity";

    public static final String GrassTileProtoEntityIds = "GrassTileProtoEntityIds";

    public static final String GrassTileVisualId = "GrassTileVisualId";

    public static final String HarvestBusinessSound = "HarvestBusinessSound";

    public static final String HarvestCropsSound = "HarvestCropsSound";

    public static final String HarvestEnergyCost = "HarvestEnergyCost";

    public static final String HarvestHouseSound = "HarvestHouseSound";

    public static final String IdleVariationChance = "IdleVariationChance";

    public static final String InstallExceptionHandler = "InstallExceptionHandler";

    /**
     * The following twenty-six keys, up to LevelOfDetailUpconvertPVRSheets, all begin with
     * LevelOfDetail. They form the largest contiguous group in the interface.
     */
    public static final String LevelOfDetailAllowUpconvert = "LevelOfDetailAllowUpconvert";

    public static final String LevelOfDetailAsyncGrowthDelay = "LevelOfDetailAsyncGrowthDelay";

    /**
     * Five LevelOfDetail names come in First, Second and Third Generation variants:
     * CapOnMemoryWarning, Default, MaxTextureMemory, MaxVillagers and RespondToMemoryWarning. The
     * alphabetical order F < S < T happens to match the generation order, so each triple reads in
     * sequence.
     */
    public static final String LevelOfDetailCapOnMemoryWarningFirstGeneration = "LevelOfDetailCapOnMemoryWarningFirstGeneration";

    public static final String LevelOfDetailCapOnMemoryWarningSecondGeneration = "LevelOfDetailCapOnMemoryWarningSecondGeneration";

    public static final String LevelOfDetailCapOnMemoryWarningThirdGeneration = "LevelOfDetailCapOnMemoryWarningThirdGeneration";

    public static final String LevelOfDetailDefaultFirstGeneration = "LevelOfDetailDefaultFirstGeneration";

    public static final String LevelOfDetailDefaultSecondGeneration = "LevelOfDetailDefaultSecondGeneration";

    public static final String LevelOfDetailDefaultThirdGeneration = "LevelOfDetailDefaultThirdGeneration";

    public static final String LevelOfDetailDropPercent = "LevelOfDetailDropPercent";

    /**
     * The three GenerationDevices keys put the generation word before "GenerationDevices" rather
     * than at the end. That is why they sort apart from each other instead of forming a triple.
     */
    public static final String LevelOfDetailFirstGenerationDevices = "LevelOfDetailFirstGenerationDevices";

    public static final String LevelOfDetailGrowFrequency = "LevelOfDetailGrowFrequency";

    public static final String LevelOfDetailGrowPercent = "LevelOfDetailGrowPercent";

    public static final String LevelOfDetailMaxTextureMemoryFirstGeneration = "LevelOfDetailMaxTextureMemoryFirstGeneration";

    public static final String LevelOfDetailMaxTextureMemorySecondGeneration = "LevelOfDetailMaxTextureMemorySecondGeneration";

    public static final String LevelOfDetailMaxTextureMemoryThirdGeneration = "LevelOfDetailMaxTextureMemoryThirdGeneration";

    public static final String LevelOfDetailMaxVillagersFirstGeneration = "LevelOfDetailMaxVillagersFirstGeneration";

    public static final String LevelOfDetailMaxVillagersSecondGeneration = "LevelOfDetailMaxVillagersSecondGeneration";

    public static final String LevelOfDetailMaxVillagersThirdGeneration = "LevelOfDetailMaxVillagersThirdGeneration";

    /**
     * LevelOfDetailMinTextureMemory is a single key, unlike the Max counterpart that has three
     * generation variants.
     */
    public static final String LevelOfDetailMinTextureMemory = "LevelOfDetailMinTextureMemory";

    public static final String LevelOfDetailRespondToMemoryWarningFirstGeneration = "LevelOfDetailRespondToMemoryWarningFirstGeneration";

    public static final String LevelOfDetailRespondToMemoryWarningSecondGeneration = "LevelOfDetailRespondToMemoryWarningSecondGeneration";

    public static final String LevelOfDetailRespondToMemoryWarningThirdGeneration = "LevelOfDetailRespondToMemoryWarningThirdGeneration";

    public static final String LevelOfDetailSecondGenerationDevices = "LevelOfDetailSecondGenerationDevices";

    public static final String LevelOfDetailThirdGenerationDevices = "LevelOfDetailThirdGenerationDevices";

    public static final String LevelOfDetailUpconvertPVRDevices = "LevelOfDetailUpconvertPVRDevices";

    public static final String LevelOfDetailUpconvertPVRSheets = "LevelOfDetailUpconvertPVRSheets";

    public static final String LevelUpButtonSound = "LevelUpButtonSound";

    public static final String LevelUpSound = "LevelUpSound";

    public static final String LockedGrassTileVisualId = "LockedGrassTileVisualId";

    /**
     * MaxZoomScale has no Ipad or Retina variant, unlike MaxZoom. It sorts after MaxZoomRetina
     * because 'S' is higher than 'R'.
     */
    public static final String MaxCameraBufferPercent = "MaxCameraBufferPercent";

    public static final String MaxZoom = "MaxZoom";

    public static final String MaxZoomIpad = "MaxZoomIpad";

    public static final String MaxZoomRetina = "MaxZoomRetina";

    public static final String MaxZoomScale = "MaxZoomScale";

    public static final String MediumFlyingUnitShadowVisualIds = "MediumFlyingUnitShadowVisualIds";

    public static final String MediumFlyingUnitVisualIds = "MediumFlyingUnitVisualIds";

    public static final String MinBuildTime = "MinBuildTime";

    public static final String MinLevelReqForPatching = "MinLevelReqForPatching";

    public static final String MinZoom = "MinZoom";

    public static final String MinZoomIpad = "MinZoomIpad";

    public static final String MinZoomRetina = "MinZoomRetina";

    public static final String MtxStoreTabName = "MtxStoreTabName";

    public static final String MusicFilename = "MusicFilename";

    /**
     * Six keys begin with Neighbor. NeighborInviteRewardCooldown comes before
     * NeighborInviteRewards because uppercase 'C' is lower than lowercase 's'.
     */
    public static final String NeighborInviteRewardCooldown = "NeighborInviteRewardCooldown";

    public static final String NeighborInviteRewards = "NeighborInviteRewards";

    public static final String NeighborPushNotification = "NeighborPushNotification";

    public static final String NeighborTouristBonus = "NeighborTouristBonus";

    public static final String NeighborVisitCooldown = "NeighborVisitCooldown";

    public static final String NeighborVisitTimeout = "NeighborVisitTimeout";

    /**
     * Four keys begin with Num, ordered by the word that follows: Active, Clouds, Fake, Flying.
     */
    public static final String NumActiveQuests = "NumActiveQuests";

    public static final String NumClouds = "NumClouds";

    public static final String NumFakeFacebookFriends = "NumFakeFacebookFriends";

    public static final String NumFlyingUnits = "NumFlyingUnits";

    public static final String ObjectiveCompletedSound = "ObjectiveCompletedSound";

    public static final String ObjectivePopupButtonSound = "ObjectivePopupButtonSound";

    public static final String ObjectivesButtonSound = "ObjectivesButtonSound";

    /**
     * Eight keys begin with Obstruction. The three Pathable ones are ordered Entrance, Road, Walk
     * by their final word.
     */
    public static final String ObstructionBuildingVisualId = "ObstructionBuildingVisualId";

    public static final String ObstructionDebugPositionVisualId = "ObstructionDebugPositionVisualId";

    public static final String ObstructionMapSizeExtent = "ObstructionMapSizeExtent";

    public static final String ObstructionPathableEntranceVisualId = "ObstructionPathableEntranceVisualId";

    public static final String ObstructionPathableRoadVisualId = "ObstructionPathableRoadVisualId";

    public static final String ObstructionPathableWalkVisualId = "ObstructionPathableWalkVisualId";

    public static final String ObstructionSpriteSheet = "ObstructionSpriteSheet";

    public static final String ObstructionVisualsEnabled = "ObstructionVisualsEnabled";

    /**
     * PMTaskCompletionDelay and the PN keys come before PatcherRunningLabel because uppercase 'M'
     * and 'N' are lower than lowercase 'a'.
     */
    public static final String PMTaskCompletionDelay = "PMTaskCompletionDelay";

    public static final String PNMessagePromptFrequency = "PNMessagePromptFrequency";

    public static final String PNPlantPromptFrequency = "PNPlantPromptFrequency";

    public static final String PNSwitchedOffPromptFrequency = "PNSwitchedOffPromptFrequency";

    public static final String PNWitherPromptFrequency = "PNWitherPromptFrequency";

    public static final String PatcherRunningLabel = "PatcherRunningLabel";

    public static final String PatcherRunningString = "PatcherRunningString";

    public static final String PatcherTableOfContentsFilename = "PatcherTableOfContentsFilename";

    /**
     * There are five Pickup keys ending in Sound, ordered by the word in between: Coin, Energy,
     * Goods, Rep, Xp.
     */
    public static final String PickupCoinSound = "PickupCoinSound";

    public static final String PickupEnergySound = "PickupEnergySound";

    public static final String PickupGoodsSound = "PickupGoodsSound";

    public static final String PickupRepSound = "PickupRepSound";

    public static final String PickupXpSound = "PickupXpSound";

    public static final String PlaceBuildingSound = "PlaceBuildingSound";

    public static final String PlowSound = "PlowSound";

    public static final String PollHaloPositions = "PollHaloPositions";

    public static final String PreloadSoundList = "PreloadSoundList";

    public static final String PreloadTextureList = "PreloadTextureList";

    public static final String ProtoConfigVersion = "ProtoConfigVersion";

    public static final String ProtoDataVersion = "ProtoDataVersion";

    public static final String RareRarityBonusMultiplier = "RareRarityBonusMultiplier";

    public static final String RateGameAgainForNewVersion = "RateGameAgainForNewVersion";

    /**
     * The Resource keys come before RespondToFirstMemoryWarning because "Reso" is lower than
     * "Resp". RespondToFirstMemoryWarning is a distinct string from the
     * LevelOfDetailRespondToMemoryWarning keys above.
     */
    public static final String ResourceFlyOffTime = "ResourceFlyOffTime";

    public static final String ResourceRequestPerUserTimeLimit = "ResourceRequestPerUserTimeLimit";

    public static final String ResourceRespondPerUserTimeLimit = "ResourceRespondPerUserTimeLimit";

    public static final String RespondToFirstMemoryWarning = "RespondToFirstMemoryWarning";

    public static final String RewardDespawnTime = "RewardDespawnTime";

    public static final String RewardPinataSound = "RewardPinataSound";

    public static final String RewardSpawnDistance = "RewardSpawnDistance";

    public static final String RewardSpriteSheet = "RewardSpriteSheet";

    /**
     * RewardVisualIdEnergy and RewardVisualIdReputation use the singular "Id", while Gold, Goods
     * and XP use "Ids". The singular ones sort first because 'E' and 'R' are lower than lowercase
     * 's'.
     */
    public static final String RewardVisualIdEnergy = "RewardVisualIdEnergy";

    public static final String RewardVisualIdReputation = "RewardVisualIdReputation";

    public static final String RewardVisualIdsGold = "RewardVisualIdsGold";

    public static final String RewardVisualIdsGoods = "RewardVisualIdsGoods";

    public static final String RewardVisualIdsXP = "RewardVisualIdsXP";

    public static final String SellSound = "SellSound";

    public static final String ShowAllGoals = "ShowAllGoals";

    public static final String ShowDebugPositions = "ShowDebugPositions";

    public static final String ShowExceptionPopup = "ShowExceptionPopup";

    public static final String ShowQuestId = "ShowQuestId";

    public static final String SlowFlyingUnitShadowVisualIds = "SlowFlyingUnitShadowVisualIds";

    public static final String SlowFlyingUnitVisualIds = "SlowFlyingUnitVisualIds";

    public static final String SocialMapButtonSound = "SocialMapButtonSound";

    /**
     * The value "Sound" is also the ending of many other keys, such as ClickSound and GoldSound. A
     * text search for it therefore matches far more than this one constant.
     */
    public static final String Sound = "Sound";

    /**
     * Keys that start with Sound continue here. SoundBackgroundVolumeMax sorts before
     * SoundBackgroundVolumeMin because 'a' is lower than 'i'; the Wander Max/Min pairs below
     * follow the same order.
     */
    public static final String SoundBackgroundLoop = "SoundBackgroundLoop";

    public static final String SoundBackgroundVolumeMax = "SoundBackgroundVolumeMax";

    public static final String SoundBackgroundVolumeMin = "SoundBackgroundVolumeMin";

    public static final String SoundNPCInteract = "SoundNPCInteract";

    public static final String SoundNPCMoveIn = "SoundNPCMoveIn";

    public static final String SoundNPCQuestPrompt = "SoundNPCQuestPrompt";

    public static final String SoundNPCWorkAtBusiness = "SoundNPCWorkAtBusiness";

    public static final String SowSeedsSound = "SowSeedsSound";

    public static final String StartResidenceLimit = "StartResidenceLimit";

    public static final String StoneBusinessBaseGridVisualId = "StoneBusinessBaseGridVisualId";

    public static final String StoreItemButtonSound = "StoreItemButtonSound";

    public static final String StoreTabButtonSound = "StoreTabButtonSound";

    /**
     * StoreTabList is a separate string from AndroidStoreTabList. EnergyStoreTabName and
     * MtxStoreTabName name tabs individually rather than as a list.
     */
    public static final String StoreTabList = "StoreTabList";

    public static final String StoryViewButtonSound = "StoryViewButtonSound";

    public static final String TipGoldReward = "TipGoldReward";

    public static final String TrackAverageFPS = "TrackAverageFPS";

    public static final String TreeDebrisProtoVisualIds = "TreeDebrisProtoVisualIds";

    public static final String TrickleCalculationDelay = "TrickleCalculationDelay";

    public static final String TypesOfFlyingUnits = "TypesOfFlyingUnits";

    public static final String UIFadeOutTime = "UIFadeOutTime";

    public static final String UISpriteSheet = "UISpriteSheet";

    public static final String UncommonRarityBonusMultiplier = "UncommonRarityBonusMultiplier";

    public static final String UnderConstructionSound = "UnderConstructionSound";

    public static final String UnlockAllFeatures = "UnlockAllFeatures";

    public static final String UpgradeURL = "UpgradeURL";

    public static final String VerticalPlacementOffset = "VerticalPlacementOffset";

    public static final String VillageEnterBusinessChance = "VillageEnterBusinessChance";

    public static final String VisitActionLoveReward = "VisitActionLoveReward";

    /**
     * Two Max/Min pairs, WanderDistance and WanderIdleTime. The Max key of each comes first.
     */
    public static final String WanderDistanceMax = "WanderDistanceMax";

    public static final String WanderDistanceMin = "WanderDistanceMin";

    public static final String WanderIdleTimeMax = "WanderIdleTimeMax";

    public static final String WanderIdleTimeMin = "WanderIdleTimeMin";

    public static final String WorldEdgeSpriteSheet = "WorldEdgeSpriteSheet";

    public static final String WorldSize = "WorldSize";

    /**
     * ZMCEnergyCapAmount comes before ZoomToHidePicks because uppercase 'M' (77) is lower than
     * lowercase 'o' (111). ExpZMCPopup earlier shares the ZMC wording.
     */
    public static final String ZMCEnergyCapAmount = "ZMCEnergyCapAmount";

    public static final String ZMCEnergyCapTime = "ZMCEnergyCapTime";

    public static final String ZoomToHidePicks = "ZoomToHidePicks";

    public static final String ZoomToHidePicksIpad = "ZoomToHidePicksIpad";

    public static final String ZoomToHidePicksRetina = "ZoomToHidePicksRetina";

    /**
     * ZupermanMode comes after the ZoomToHidePicks keys because 'u' (117) is higher than 'o'
     * (111).
     */
    public static final String ZupermanMode = "ZupermanMode";

    /**
     * The only name that starts with a lowercase letter and the only one with an underscore.
     * Lowercase 'i' (105) is higher than 'Z' (90), so it sorts after every uppercase-initial key,
     * and any new uppercase-initial key belongs above it.
     */
    public static final String iPhone_NPS = "iPhone_NPS";

}
