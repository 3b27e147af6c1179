/*
 * Holds the keys used to look up localized strings, grouped by the screen or feature that shows
 * them. Every member is a public static final String set to a literal, which makes each one a
 * compile-time constant that the compiler copies into every class that reads it. A changed value
 * therefore takes effect only in classes compiled again afterward. Constant names do not always
 * match their values, so searches for a key should go by the value.
 */
package com.meldelix.zooville.ui.localization;

/**
 * Has no instance state; the implicit public constructor still allows instances, but they carry
 * nothing.
 */
public class ZooKeys {
    public final static String OOPS_TITLE                  = "Oops_title";
    /**
     * Renaming a constant leaves lookups untouched, while editing its value changes the key that
     * every caller sends.
     */
    public final static String CONNECT_TO_FB               = "fbLogin";
    public final static String LOGOUT_FB                   = "fbLogout";
    public final static String TOOMANYCHARACTERS           = "TooManyCharacters";
    public final static String NOSYMBOLSALLOWEDINNAME =     "NoSymbolsAllowedInName";
    public final static String NOTENOUGHBALLOONSBUTTONTEXT =    "NotEnoughBalloonsButtonText";
    public final static String EMPTYZOONAME = "EmptyZooName";
    public static final String SETTINGS_MATCHMAKING = "SettingsMatchMaking";
    public static final String CHANGENAME = "changeName";
    public static final String OK = "OK";
    public static final String NOT_NOW = "NotNow";
    public static final String RATE_GAME_TITLE = "RateGameTitle";
    /**
     * The value carries an _android suffix that the constant name leaves out.
     */
    public static final String RATE_GAME_MESSAGE_RATE = "RateGameDesc_android";
    public static final String RATE_GAME_MESSAGE_LOVE = "RateGameMessage";
    /**
     * The name YES does not describe its value, which belongs to the rate-game group around it.
     */
    public static final String YES = "RateGameContinue";
    public static final String CANCEL = "Cancel";
    public static final String FIRSTPARENT = "firstParent";
    public static final String SECONDPARENT = "secondParent";
    public static final String ANIMALSUBTYPE = "animalSubtype";
    public static final String EXPEDITIONSERVERTIMEOUTPOPUPTITLE = "ExpeditionServerTimeoutPopupTitle";
    public static final String EXPEDITIONSERVERTIMEOUTPOPUPBODY = "ExpeditionServerTimeoutPopupBody";
    public static final String GETREWARD = "GetReward";
    public static final String EXPEDITIONANIMALPRODUCE = "ExpeditionAnimalProduce";
    public static final String CURRENT_NEIGHBOUR = "currentNeighbor";
    /**
     * The settings title uses a key with a HUD prefix, as its value shows.
     */
    public static final String SETTINGS_TITLE = "HUDMenuSettings";
    public static final String SETTINGS_SOUND_FX = "SettingsSound";
    public static final String SETTINGS_BKGRND_MUSIC = "SettingsMusic";
    public static final String SETTINGS_ZOO_NAME = "SettingsZooName";
    public static final String SETTINGS_REMINDERS = "SettingsReminders";

    // Settings strings
    public static final String LOGOUT = "SettingsLogout";
    /**
     * Not the same key as LOGOUT_FB above, whose value is fbLogout; the two are not
     * interchangeable.
     */
    public static final String FB_LOGOUT = "SettingsFBTitle";
    public static final String FB_LOGOUT_CONFIRM_TEXT = "SettingsAreYouSure";
    public static final String SETTINGS_PUSH_NOTIFS = "SettingsPushNotifs";
    public static final String SETTINGS_PUSH_GIFTING = "SettingsPNGifting";
    public static final String SETTINGS_PUSH_BREEDING = "SettingsPNBreeding";
    public static final String SETTINGS_PUSH_LAND_EXP = "SettingsPNLandExpansion";
    public static final String SETTINGS_PUSH_COLLECT = "SettingsPNCollect";
    public static final String SETTINGS_COMMUNITY = "SettingsPNCommunity";
    public static final String SETTINGS_TOS = "SettingsTermsOfService";
    public static final String SETTINGS_PRIVACY = "SettingsPrivacyPolicy";
    public static final String SETTINGS_FB_CONNECTED_AS = "SettingsFBConnectedAs";
    public static final String SETTINGS_FB_CONNECTED_NO_NAME = "SettingsFBConnectedNoName";
    public static final String SETTINGS_AUDIO = "SettingsAudioSettings";
    public static final String SETTINGS_ABOUT = "SettingsAboutCityVille";

    public static final String SETTINGS_CUSTOMER_SERVICE = "AboutCustomerService";
    public static final String SETTINGS_VISIT = "AboutVisit";

    // Facebook connect strings
    public final static String SWITCHEDFACEBOOKWARNING = "SwitchedFacebookWarning";
    public final static String FACEBOOK_ERROR_UNABLE_TO_CONNECT = "FacebookError_UnableToConnect";

    // Login String
    public final static String LOGIN_FBGATEHEADER = "Login_fbGateHeader";
    public final static String LOGIN_FBDIALOGBODYSUCCESS = "Login_fbDialogBodySuccess";
    public final static String LOGIN_FBLOGINTOFB = "Login_fbLoginToFB";
    public final static String LOGIN_FBNSEEFRIENDS = "Login_fbNSeeFriends";

    // Breeding strings
    public final static String STORK_PURCHASE_TITLE = "BreedingSlotPuchaseBreedingSlotTitle";
    /**
     * Together with STORK_PURCHASE_TITLE above, the purchase constants hold BreedingSlot keys, and
     * the BABY_MISSING constants that follow hold BreedingSlotExpired keys. Searching the values
     * by constant name therefore finds nothing.
     */
    public final static String STORK_PURCHASE_MESSAGE = "BreedingSlotPuchaseBreedingSlotBody";
    public final static String STORK_PURCHASE_ADD_STORK = "BreedingSlotPuchaseBreedingSlotConfirm";
    public final static String BABY_MISSING_BODY = "BreedingSlotExpiredBody";
    public final static String BABY_MISSING_TITLE = "BreedingSlotExpiredTitle";
    public final static String BABY_MISSING_FIND = "BreedingSlotExpiredBuy";
    public final static String BABY_MISSING_LET_GO = "BreedingSlotExpiredDontBuy";
    public final static String BABY_MISSING_COST_TO_RECOVER = "BabyMissingCostStatic";
    /**
     * Breaks the BreedingSlot pattern of its group and holds a lowercase key.
     */
    public final static String BABY_MISSING_TYPE = "subtype_lowercase";
    public final static String BABY_OTW_INSTANT_DELIVERY = "BreedingFilteredInstantDeliveryCostStatic";
    public final static String BABY_OTW_DELIVERY_TIME = "BreedingFilteredInstantDeliveryTimeStatic";
    /**
     * WAIT maps to a cancel-button key and SPEED_UP to an okay-button key, so the button roles
     * follow the values, not the names.
     */
    public final static String BABY_OTW_WAIT = "BreedingFilteredInstantCancelButton";
    public final static String BABY_OTW_SPEED_UP = "BreedingFilteredInstantOkayButton";
    public final static String BABY_OTW_TITLE = "BreedingFilteredServiceTitle";

    //Location fallback check
    public final static String LOCATION_SETTINGS_OFF_TITLE = "LocationSettingsOffTitle";
    public final static String LOCATION_SETTINGS_OFF_TEXT = "LocationSettingsOffText";

    // Friends
    public final static String FILTERSEARCHBOXPLACEHOLDERTEXT = "FilterSearchboxPlaceholderText";
    public final static String FINDINGFACEBOOKFRIENDS = "FindingFacebookFriends";

    //AddFriendWindow
    public final static String ADDFRIENDCLICKEDBUTTON = "AddFriendClickedButton";

    //Misc
    public static final String TRAVELING = "Traveling";
    /**
     * The value ends with an underscore, unlike every other value in this class. Edits must keep
     * it, since it is part of the string that callers receive.
     */
    public static final String TRAVELINGROTATINGMSG = "TravelingRotatingMsg_";
    public static final String COMING_SOON = "ComingSoon";
    public static final String WELCOME = "Welcome";
    public static final String COMMUNITY_PLAYER = "CommunityPlayer";
    public static final String COMMUNITY_NEIGHBOR = "CommunityNeighbor";
    /**
     * public final static and public static final mean the same to the compiler; the modifier
     * order carries no meaning.
     */
    public final static String LEVEL = "Level";
    public static final String FRIENDSHAVEBEENBUSY = "FriendsHaveBeenBusy";
    public final static String GRANDOPENING = "grandOpening";
    /**
     * The splash dialog passes this same text as a literal to its translate call, so changing this
     * value does not change the splash text.
     */
    public final static String LOADING = "Loading";
    public final static String UPDATING = "Updating";
    public final static String SEND = "Send";
    public static final String DONE = "Done";
    public static final String ALREADYVISITEDNOGIFT = "AlreadyVisitedNoGift";

    //Gifting
    public static final String COLLECT_IN_TEXT = "CollectInText";
    public static final String FREEGIFTNAMETOFRIENDS = "FreeGiftNameToFriends";
    public static final String FREEGIFTS = "FreeGifts";
    public static final String GIFTSHAVEBEENSENT = "GiftsHaveBeenSent";
    public static final String SENDGIFTS = "SendGifts";
    public static final String ADD_NEIGHBORS = "AddNeighbors";
    public static final String GIFTSHAVEBEENSENTTOZOO = "GiftsHaveBeenSentToZoo";
    public static final String NOMOREGIFTSTOSENDTITLE = "NoMoreGiftsToSendTitle";
    public static final String YOUSENTTHEM = "YouSentThem";
    public static final String SENDMYSTERYGIFTTOALL = "SendMysteryGiftToAll";
    public static final String SELECTALL = "SelectAll";
    public static final String NOFRIENDSPLAYING = "NoFriendsPlaying";
    public static final String GIFTSENTTOASTMESSAGE = "GiftSentToastMessage";
    /**
     * Like FIRSTPARENT, ANIMALSUBTYPE, CHILD, RARITY and TIME, this value is a short lowercase
     * word rather than a capitalized phrase.
     */
    public static final String NUM = "num";

    // Facebook Leveling
    public static final String LEVELUPTEXT = "LevelUpText";
    public static final String LEVELUPREWARDITEM = "LevelUpRewardItem";
    public static final String LEVELUPREWARDANIMAL = "LevelUpRewardAnimal";
    public static final String LEVELUPREWARDUNLOCK = "LevelUpRewardUnlock";
    public static final String LEVELUPNEWITEM = "LevelUpNewItem";
    public static final String LEVELUPSHARE = "LevelUpShare";
    public static final String LEVELUPANIMALPLURAL = "LevelUpAnimalPlural";
    public static final String LEVELSHAREMESSAGE = "LevelShareMessage";
    public static final String NAMEYOURTOWN = "NameYourTown";
    public static final String EDITNAMERANDOMBUTTONTEXT = "EditNameRandomButtonText";

    // Town names
    public final static String TOWN_NAMES = "TownNames";

    public final static String ALLTHEMAILICANSEND = "AllTheMailICanSend";
    public final static String CHARACTERCOUNT = "characterCount";

    // Neighbors strings
    public static final String NEIGHBORBABYACCELERATEDFEEDBACKMSG = "NeighborBabyAcceleratedFeedbackMsg";
    public static final String NEIGHBOREXPANSIONACCELERATEDFEEDBACKMSG = "NeighborExpansionAcceleratedFeedbackMsg";

    // Habitats
    public static final String SELL = "Sell";
    /**
     * Uses a key with a Habitat prefix, while SELL in the same group holds the bare Sell key.
     */
    public static final String ADD_SPACE = "HabitatAddSpaceButton";

    // Retire parents
    public static final String RETIREPARENTSCONFIRMATIONPARENTSINFO = "RetireParentsConfirmationParentsInfo";
    public static final String RETIREPARENTSCONFIRMATIONCHILDINFO = "RetireParentsConfirmationChildInfo";

    // HUD
    public static final String HARVEST = "harvest";
    public static final String GRANDOPENSMALLTEXT = "GrandOpenSmallText";
    public static final String GRANDOPENBLOCK1 = "GrandOpenBlock1";
    public static final String GRANDOPENOTHERPEOPLESTRING = "GrandOpenOtherPeopleString";
    public static final String CHILD = "child";
    public static final String SELECTEDFRIENDS = "SelectedFriends";
    public static final String REWARDNAME = "rewardName";
    public static final String RARITY = "rarity";
    public static final String TIME = "time";
    public static final String PRODUCE = "produce";
    public static final String HUDGOALTITLE = "HUDGoalTitle";
    public static final String LETSGO = "LetsGo";
    public static final String GIFTNAME = "giftName";

    // Remember Sign-in string
    public static final String REMEMBER = "Remember";

    // Breeding
    public static final String BREEDING_BREED_TIME_COST = "BreedTimeCost";
    /**
     * COST holds the plain breed-cost key, and BREEDING_BREED_TIME_COST above holds the time-cost
     * one. The short name COST does not show that it belongs to breeding.
     */
    public static final String COST = "BreedCost";
    public static final String CROSS_BREEDING_TITLE = "CrossBreeding";

    //sell animal flyout
    public final static String ANIMALS_THAT_WILL_BE_SOLD = "ReleaseAnimalsPromptLabel";
    /**
     * The sell-habitat constants hold ReleaseAnimals keys; SELL_HABITAT_TITLE maps to the release
     * title.
     */
    public final static String SELL_HABITAT_TITLE = "ReleaseAnimalsTitle";
    public final static String RELEASEANIMALSBUTTONLABEL = "ReleaseAnimalsButtonLabel";

    // Quests
    public final static String QUEST_COMPLETED = "QuestCompleted";

    // Other
    public static final String NAME = "Name";

    // Purchase errors
    public final static String NOT_ENOUGH_CURRENCY_IN_APP_PURCHASE_SERVER_ERROR_ANDROID = "NotEnoughCurrencyInAppPurchaseServerError_android";

    /**
     * The purchase-error key above ends in _android like RATE_GAME_MESSAGE_RATE, while these
     * billing keys carry no suffix.
     */
    public static final String BILLING_SERVICE_NO_RESPONSE_TITLE = "BillingServiceNoResponseTitle";
    public static final String BILLING_SERVICE_NO_RESPONSE_BODY = "BillingServiceNoResponseBody";
}
