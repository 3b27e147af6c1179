/*
 * Names the string keys under which the zoo game's settings are stored and looked up, adding to
 * the shared keys of VilleConfigConstants. ZooVilleConfig implements this interface and passes
 * many of these keys to its typed default setters in setDefaults. The stored key is the string
 * value, not the Java field name. Renaming a field therefore leaves lookups unchanged, but editing
 * a string changes which setting is read. Many keys here, among them the push-notification,
 * group-threshold and rarity-bonus keys, get no default in ZooVilleConfig.
 */
package com.meldelix.zooville.config.constants;

import com.meldelix.mobileville.config.constants.VilleConfigConstants;

/**
 * As this is an interface, every field is implicitly public, static and final, whether or not the
 * modifiers are written.
 */
public interface ZooVilleConfigConstants extends VilleConfigConstants {
	/**
	 * LNSound and GoogleMapsApiKey get no default in ZooVilleConfig, so their values come only
	 * from whatever else sets them.
	 */
	public final static String LNSound = "LNSound";
	public final static String GoogleMapsApiKey = "GoogleMapsApiKey";

	/**
	 * UseZooCode and the keys down to NumWaveBoxes likewise get no default in ZooVilleConfig.
	 */
	public final static String UseZooCode = "UseZooCode";

	public final static String DefaultCameraPosition = "DefaultCameraPosition";
	public final static String DefaultProductForInAppPurchase = "DefaultProductForInAppPurchase";

	/**
	 * In most of this interface the key string equals the field name; the places where they differ
	 * are noted where they occur.
	 */
	public final static String ZtrackGameId = "ZtrackGameId";
	public final static String SpriteFramesString = "SpriteFramesString";
	public final static String RateGameURL = "RateGameURL";

	public final static String RateGameAgainForNewVersion = "RateGameAgainForNewVersion";
	public final static String AppRatingPromptLevels = "AppRatingPromptLevels";

	public final static String NumWaveBoxes = "NumWaveBoxes";

	// for connect facebook
	public final static String ConnectFBafterLevelUp = "ConnectFBafterLevelUp";

	// visitor nubs
	public final static String MaxVisitorAvatarsDisplayed = "MaxVisitorAvatarsDisplayed";
	/**
	 * None of the visitor-avatar and visitor-help bonus keys gets a default in ZooVilleConfig.
	 */
	public final static String VisitorAvatarExpiredDays = "VisitorAvatarExpiredDays";
	public final static String GoldBonusOnVisitorHelp = "GoldBonusOnVisitorHelp";
	public final static String XPBonusOnVisitorHelp = "XPBonusOnVisitorHelp";
	public final static String WinningGoldBonusOnVisitorHelp = "WinningGoldBonusOnVisitorHelp";
	public final static String WinningXPBonusOnVisitorHelp = "WinningXPBonusOnVisitorHelp";

	// Z Survey time triggers, in seconds
	public final static String GameLoadTsecBeforeZSurvey = "GameLoadTsecBeforeZSurvey";
	/**
	 * Both survey triggers and the visitor action limit get no default in ZooVilleConfig.
	 */
	public final static String GameIdleTsecBeforeZSurvey = "GameIdleTsecBeforeZSurvey";

	// Neighbor Interaction
	public final static String NumberOfVisitorActionsAllowed = "NumberOfVisitorActionsAllowed";

	// Disable Camera dragging outside gameboard, but not inertia while flinging
    public final static String DisableCameraBoundary = "DisableCameraBoundary";

    // Neighbor Visit Energy Caps
	public static final String NeighborVisitEnergyCapAmount = "NeighborVisitEnergyCapAmount";
	/**
	 * Unlike the keys above, both energy-cap keys get int defaults in ZooVilleConfig.
	 */
	public static final String NeighborVisitEnergyCapTime = "NeighborVisitEnergyCapTime";

	// Quest Hint cooldown
	public static final String QuestHintCooldown = "QuestHintCooldown";

	// Expedition server response timeout
	public static final String ExpeditionServerResponseTimout = "ExpeditionServerResponseTimout";

	// Initial maximum kingdom supply
	public static final String InitialMaxKingdomSupply = "InitialMaxKingdomSupply";

	// Amount of stork animals
	public static final String StorkMax = "StorkMax";

	// How often animals have idle behavior changes
	public static final String StateChangeInterval = "StateChangeInterval";
	/**
	 * Both snap-to-habitat keys are set as floats, 0.0f, in ZooVilleConfig, next to the int
	 * StateChangeInterval.
	 */
	public static final String AnimalSnapToHabitatVelocity = "AnimalSnapToHabitatVelocity";
	public static final String AnimalSnapToHabitatWanderDelay = "AnimalSnapToHabitatWanderDelay";

	// Dirty Animal Defaults
	public static final String CleaningIdleTimeout = "CleaningIdleTimeout";
	/**
	 * ZooVilleConfig sets the marker position, spawn rate and bubble scale minimum as ints, but
	 * the marker scale as a float, so readers need the matching getter for each.
	 */
	public static final String CleaningBonusMarkerPosition = "CleaningBonusMarkerPosition";
	public static final String CleaningBonusMarkerScale = "CleaningBonusMarkerScale";
	public static final String CleaningSoapBubblesSpawnRate = "CleaningSoapBubblesSpawnRate";
	public static final String CleaningSoapBubblesScaleMin = "CleaningSoapBubblesScaleMin";

	// cleaning velocity and acceleration
	public static final String CleaningScrubbingAcceleration = "CleaningScrubbingAcceleration";
	public static final String CleaningIdleDecceleration = "CleaningIdleDecceleration";
	public static final String CleaningStartVelocity = "CleaningStartVelocity";
	public static final String CleaningMaxVelocity = "CleaningMaxVelocity";
	/**
	 * CleaningDefaultVelocity and the two cleaning bonus-marker bounds get no default in
	 * ZooVilleConfig, unlike the start, max and progress velocities around them.
	 */
	public static final String CleaningDefaultVelocity = "CleaningDefaultVelocity";
	public static final String CleaningBonusMarkerLowerBound = "CleaningBonusMarkerLowerBound";
	public static final String CleaningBonusMarkerUpperBound = "CleaningBonusMarkerUpperBound";
	public static final String CleaningProgressVelocity = "CleaningProgressVelocity";

	/**
	 * The petting start velocity and acceleration are float defaults of 0.0f in ZooVilleConfig.
	 */
	public static final String PettingStartVelocity = "PettingStartVelocity";
	public static final String PettingAcceleration = "PettingAcceleration";
	/**
	 * PettingDefaultVelocity and PettingDefaultAcceleration get no default in ZooVilleConfig.
	 */
	public static final String PettingDefaultVelocity = "PettingDefaultVelocity ";
	public static final String PettingDefaultAcceleration = "PettingDefaultAcceleration ";
	/**
	 * Each of the three bonus markers has a lower and an upper bound. ZooVilleConfig sets all six
	 * as ints of 0, so every lower bound equals its upper bound by default.
	 */
	public static final String PettingBonusMarker1LowerBound = "PettingBonusMarker1LowerBound";
	public static final String PettingBonusMarker1UpperBound = "PettingBonusMarker1UpperBound";
	public static final String PettingBonusMarker2LowerBound = "PettingBonusMarker2LowerBound";
	public static final String PettingBonusMarker2UpperBound = "PettingBonusMarker2UpperBound";
	public static final String PettingBonusMarker3LowerBound = "PettingBonusMarker3LowerBound";
	public static final String PettingBonusMarker3UpperBound = "PettingBonusMarker3UpperBound";

	public static final String BabyHarvestPercent = "BabyHarvestPercent";

	/**
	 * The rarity scales end in a Champion tier, while the bonus multipliers further down end in
	 * Epic, so the two sets do not share tier names.
	 */
	public static final String RarityScaleCommon = "RarityScaleCommon";
	public static final String RarityScaleUncommon = "RarityScaleUncommon";
	public static final String RarityScaleRare = "RarityScaleRare";
	public static final String RarityScaleChampion = "RarityScaleChampion";
	public static final String BabyScale = "BabyScale";

	/**
	 * All four minigame keys are int defaults in ZooVilleConfig, with the level range 0 to 3.
	 */
	public final static String MinigameSuccessCountToNextLevel = "MinigameSuccessCountToNextLevel";
	public final static String MinigameFailureCountToPreviousLevel = "MinigameFailureCountToPreviousLevel";
	public final static String MinigameMinLevel = "MinigameMinLevel";
	public final static String MinigameMaxLevel = "MinigameMaxLevel";

	/**
	 * The auto-start id has a default of -1 in ZooVilleConfig, but its delay key has none.
	 */
	public final static String QuestEffectAutoStartId = "QuestEffectAutoStartId";
	public final static String QuestEffectAutoStartDelayMilliseconds = "QuestEffectAutoStartDelayMilliseconds";
	/**
	 * Both behavior keys and the visitor bonus key are float defaults, not ints.
	 */
	public final static String AnimalBehaviorWanderPercent = "AnimalBehaviorWanderPercent";
	public final static String AnimalBehaviorSpecialPercent = "AnimalBehaviorSpecialPercent";
	public final static String VisitorBonusRewardPercent = "VisitorBonusRewardPercent";

	/**
	 * All three villager keys are int defaults in ZooVilleConfig: 20, 2 and 2.
	 */
	public static final String MaxVillagers = "MaxVillagers";
	public static final String RoadsPerVillager = "RoadsPerVillager";
	public static final String LevelsPerVillager = "LevelsPerVillager";

	/**
	 * Set as a float, 0.0f, in ZooVilleConfig.
	 */
	public static final String LocalNotificationCooldown = "LocalNotificationCooldown";

	/**
	 * Gets no default in ZooVilleConfig.
	 */
	public static final String VillagerCurrentDirectionWeight = "VillagerCurrentDirectionWeight";

	/**
	 * The notification keys come in families per event: Collect, Delivery, Wander and
	 * LandExpansion. In each family, Max and DefMax get int defaults of 1 and the priority
	 * defaults to 0, while the Group variants and thresholds get none.
	 */
	public static final String CollectMessageMax = "CollectMessageMax";
	public static final String CollectMessageGroupMax = "CollectMessageGroupMax";
	public static final String CollectMessageDefMax = "CollectMessageDefMax";
	public static final String CollectMessageGroupDefMax = "CollectMessageGroupDefMax";
	public static final String CollectPushNotification = "CollectPushNotification";
	public static final String CollectLocalNotificationPriority = "CollectLocalNotificationPriority";
	public static final String CollectGroupLocalNotificationThreshold = "CollectGroupLocalNotificationThreshold";
	public static final String DeliveryMessageMax = "DeliveryMessageMax";
	public static final String DeliveryMessageGroupMax = "DeliveryMessageGroupMax";
	public static final String DeliveryMessageDefMax = "DeliveryMessageDefMax";
	public static final String DeliveryMessageGroupDefMax = "DeliveryMessageGroupDefMax";
	/**
	 * The delivery family's push key is named BabyDeliveryPushNotification, and the Wander family
	 * has no push key at all.
	 */
	public static final String BabyDeliveryPushNotification = "BabyDeliveryPushNotification";
	public static final String DeliveryLocalNotificationPriority = "DeliveryLocalNotificationPriority";
	public static final String DeliveryGroupLocalNotificationThreshold = "DeliveryGroupLocalNotificationThreshold";
	public static final String WanderMessageMax = "WanderMessageMax";
	public static final String WanderMessageGroupMax = "WanderMessageGroupMax";
	public static final String WanderMessageDefMax = "WanderMessageDefMax";
	public static final String WanderMessageGroupDefMax = "WanderMessageGroupDefMax";
	public static final String WanderLocalNotificationPriority = "WanderLocalNotificationPriority";
	public static final String WanderGroupLocalNotificationThreshold = "WanderGroupLocalNotificationThreshold";
	/**
	 * An int default of 0 in ZooVilleConfig.
	 */
	public static final String WanderAwayEarlyNoticePeriod = "WanderAwayEarlyNoticePeriod";
	/**
	 * LandExpansion has no Group message keys, only a group threshold.
	 */
	public static final String LandExpansionMessageMax = "LandExpansionMessageMax";
	public static final String LandExpansionMessageDefMax = "LandExpansionMessageDefMax";
	public static final String LandExpansionPushNotification = "LandExpansionPushNotification";
	public static final String LandExpansionLocalNotificationPriority = "LandExpansionLocalNotificationPriority";
	public static final String LandExpansionGroupLocalNotificationThreshold = "LandExpansionGroupLocalNotificationThreshold";

	/**
	 * The reactivation priority defaults to 0, while CommunityPushNotification and
	 * RetentionLocalNotificationPriority get no default.
	 */
	public static final String ReactivationLocalNotificationPriority = "ReactivationLocalNotificationPriority";
	public static final String CommunityPushNotification = "CommunityPushNotification";
	public static final String RetentionLocalNotificationPriority = "RetentionLocalNotificationPriority";

	/**
	 * There are ten timed keys, a Max and a DefMax for each of 24, 48, 1WK, 1FN and 1MN, and all
	 * default to int 1.
	 */
	public static final String LocalNotif24MessageMax = "LocalNotif24MessageMax";
	public static final String LocalNotif24MessageDefMax = "LocalNotif24MessageDefMax";
	public static final String LocalNotif48MessageMax = "LocalNotif48MessageMax";
	public static final String LocalNotif48MessageDefMax = "LocalNotif48MessageDefMax";
	public static final String LocalNotif1WKMessageMax = "LocalNotif1WKMessageMax";
	public static final String LocalNotif1WKMessageDefMax = "LocalNotif1WKMessageDefMax";
	public static final String LocalNotif1FNMessageMax = "LocalNotif1FNMessageMax";
	public static final String LocalNotif1FNMessageDefMax = "LocalNotif1FNMessageDefMax";
	public static final String LocalNotif1MNMessageMax = "LocalNotif1MNMessageMax";
	public static final String LocalNotif1MNMessageDefMax = "LocalNotif1MNMessageDefMax";

	/**
	 * None of the four rarity bonus multipliers gets a default in ZooVilleConfig.
	 */
	public final static String CommonRarityBonusMultiplier = "CommonRarityBonusMultiplier";
	public final static String UncommonRarityBonusMultiplier = "UncommonRarityBonusMultiplier";
	public final static String RareRarityBonusMultiplier = "RareRarityBonusMultiplier";
	public final static String EpicRarityBonusMultiplier = "EpicRarityBonusMultiplier";

	/**
	 * The only key given a boolean default in ZooVilleConfig, and that default is false.
	 */
	public final static String LNDebugStatsCalls = "LNDebugStatsCalls";

    // upgrade dialogs and code
    public final static String minClientVersion = "minAndroidClientVersion";
    /**
     * The field names minClientVersion and upgradeClientVersionURL differ from their stored
     * strings, so lookups use minAndroidClientVersion and upgradeAndroidClientVersionURL. Neither
     * key gets a default in ZooVilleConfig.
     */
    public final static String upgradeClientVersionURL = "upgradeAndroidClientVersionURL";

	/**
	 * Both keys are string defaults in HH:mm:ss form, 08:00:00 and 20:00:00.
	 */
	public final static String DonotDisturbStartTime = "DonotDisturbStartTime";
	public final static String DonotDisturbEndTime = "DonotDisturbEndTime";
}
