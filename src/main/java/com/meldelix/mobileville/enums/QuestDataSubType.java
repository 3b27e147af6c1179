/*
 * Maps quest data subtype strings to enum constants and groups some of them for callers. Lookup is
 * a linear, case-sensitive scan that falls back to UNSPECIFIED. isServerCounted and
 * visitingEffects are fixed subsets of the constants, so a new constant belongs to neither unless
 * it is added there explicitly.
 */
package com.meldelix.mobileville.enums;

import java.util.EnumSet;

public enum QuestDataSubType {
	ADDED_MATE("AddedMate"),
	ADULT_ENTITY("AdultEntity"),
	BABY_DELIVERED("BabyDelivered"),
	BROUGHT_UP_GOALS_CONTROLLER("BroughtUpGoalsController"),
	CHILD_TO_ADULT("ChildToAdult"),
	COMPLETED_QUEST("CompletedQuest"),
	DELIVER_INSTANTLY("DeliverInstantly"),
    ENTERED_ADD_MATE_SCREEN("EnteredAddMateScreen"),
	ENTITY("Entity"),
	ENTITY_TYPE("EntityType"),
	EXPAND("Expand"),
    EXPEDITION_NO_FLAT_TIRES("ExpeditionNoFlatTires"),
	HARVEST_RESIDENCE("HarvestResidence"),
	HELP_FRIEND_DELIVER_BABY("HelpFriendDeliverBaby"),
	HELP_FRIEND_PET_ANIMALS("HelpFriendPetAnimals"),
	HELP_FRIEND_SUGGEST_BABY_NAMES("HelpFriendSuggestBabyNames"),
    HELP_FRIENDS_WASH_ANIMALS("HelpFriendWashAnimals"),
	INVENTORY_COUNT("InventoryCount"),
	LEVEL("Level"),
	MINI_GAME_IN_A_ROW_WIN("MinigameInARowWin"),
	NEIGHBOR_COUNT("NeighborCount"),
	NEW_ENTITIES("NewEntities"),
	NEW_ENTITY_TYPE("NewEntityType"),
	PETTED_ANIMAL("PettedAnimal"),
	PURCHASE_EXPEDITION("PurchaseExpedition"),
	RETIRE_ADULT_ANIMAL("RetireAdultAnimal"),
	RETURNED_HOME("ReturnedHome"),
	START_BREEDING("StartBreeding"),
	VISIT_DAYS_IN_A_ROW("VisitDaysInARow"),
	VISIT_DIFFERENT_ZOOS("VisitDifferentZoos"),
	VISITED_NEIGHBOR("VisitedNeighbor"),
	WASHED_ANIMAL("WashedAnimal"),
    WASHED_ANIMAL_BY_PROTO_ENTITY_ID("WashedAnimalByProtoEntityId"),
    BABY_DELIVERED_WITHIN_HABITAT("BabyDeliveredWithinHabitat"),
    CHILD_TO_ADULT_WITHIN_HABITAT("ChildToAdultWithinHabitat"),
    WASHED_ANIMAL_WITHIN_HABITAT("WashedAnimalWithinHabitat"),

	CHANGE_RESOURCE("ChangeResource"),
	QUEST_STUB("QuestStub"),
	STARTED_FROM_CIVILIAN("StartedFromCivilian"),

    //REQUIREMENTS
    CAMERA_ZOOM_ON_ANIMAL_THAT_NEED_ATTENTION("CameraZoomOnAnimalThatNeedAttention"),
    CAMERA_ZOOM_ON_PROTO_ENTITY("CameraZoomOnProtoEntity"),
    CAMERA_ZOOM_ON_PROTO_ENTITY_READY_HARVEST("CameraZoomOnProtoEntityReadyHarvest"),
    ENTITY_TIME_WARP("EntityTimeWarp"),
    HIGHLIGHT_NEIGHBORS_ANIMALS_THAT_NEED_ATTENTION("HighlightNeighborsAnimalsThatNeedAttention"),
    HIGHLIGHT_PROTO_ENTITY("HighlightProtoEntity"),
    HIGHLIGHT_PROTO_ENTITY_READY_TO_HARVEST("HighlightProtoEntityReadyToHarvest"),

    //EFFECTS
    HIGHLIGHT_UI_IN_VIEW_CONTROLLER("HighlightUIInViewController"),
    HINT("Hint"),
    INSTANT_DIRTY("InstantDirty"),
    INSTANT_HAPPY("InstantHappy"),
    INSTANT_NORMAL("InstantNormal"),
    LOCK_BREEDING("LockBreeding"),
    LOCK_NAMING_ANIMALS("LockNamingAnimals"),
    LOCK_NEIGHBOR_TOP_BAR("LockNeighborTopBar"),
    LOCK_NOT_NOW_BUTTON_ON_INSTANT_DELIVERY_SCREEN("LockNotNowButtonOnInstantDeliveryScreen"),
    NAME_TOWN("NameTown"),
    RENAME_BORING_ANIMAL("RenameBoringAnimal"),
    SCROLL_ON_FRIEND_LIST_VIEW_CONTROLLER("ScrollOnFriendListViewController"),
    SPARKLE_ADD_MATE_SIGN("SparkleAddMateSign"),
    STOP_ANIMAL_MOVEMENT("StopAnimalMovement"),

    // zoom effects
    ZOOM_ON_COIN_BLOCK("ZoomOnCoinBlock"),

    //Generic
    LOCK_BUILD_ALLOWED("lockBuildAllowed"),
    LOCK_MARKET("lockMarket"),
    LOCK_SELL_BUTTON("lockSellButton"),
    LOCK_STATE_CHANGES("lockStateChanges"),

    SHOW_CONNECT_PROMPT("ShowConnectPrompt"),
    IS_FB_CONNECTED("IsFBConnected"),
    IS_FB_NOT_CONNECTED("IsFBNotConnected"),
    UNSPECIFIED("");

    private String mKey;

    QuestDataSubType(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public static int getNumberOfTypes() {
        // Counts every constant including UNSPECIFIED, unlike the hard-coded counts in ProductType
        // and QuestDataType, which leave their unspecified constant out.
        return QuestDataSubType.values().length;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose key equals the
     * input exactly. If the input is null or nothing matches, it returns UNSPECIFIED.
     */
    public static QuestDataSubType getQuestDataSubTypeForKey(String key) {
        QuestDataSubType retType = QuestDataSubType.UNSPECIFIED;

        if(key != null){
            for (QuestDataSubType type : QuestDataSubType.values()) {
                if (key.equals(type.getKey())) {
                    retType = type;
                    break;
                }
            }
        }

        return retType;
    }

    /**
     * True for exactly five constants: the three HELP_FRIEND delivery, pet and wash subtypes plus
     * WASHED_ANIMAL and PETTED_ANIMAL. HELP_FRIEND_SUGGEST_BABY_NAMES and
     * WASHED_ANIMAL_BY_PROTO_ENTITY_ID are not included.
     */
    public boolean isServerCounted() {
        return this == HELP_FRIEND_DELIVER_BABY || this == HELP_FRIEND_PET_ANIMALS || this == HELP_FRIENDS_WASH_ANIMALS || this == WASHED_ANIMAL || this == PETTED_ANIMAL;
    }

    /**
     * Six constants: the four HELP_FRIEND subtypes, LOCK_NEIGHBOR_TOP_BAR and
     * HIGHLIGHT_NEIGHBORS_ANIMALS_THAT_NEED_ATTENTION. EnumSet gives constant-time contains checks
     * against this group.
     */
    public static final EnumSet<QuestDataSubType> visitingEffects = EnumSet.of(LOCK_NEIGHBOR_TOP_BAR, HIGHLIGHT_NEIGHBORS_ANIMALS_THAT_NEED_ATTENTION, HELP_FRIEND_DELIVER_BABY, HELP_FRIEND_PET_ANIMALS, HELP_FRIEND_SUGGEST_BABY_NAMES, HELP_FRIENDS_WASH_ANIMALS);

}
