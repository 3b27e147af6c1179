/*
 * Holds only int constants, grouped under comment headers, that give a zero-based position for
 * each named field of 26 record layouts, from PROTO_ANIMAL_INTERACTION down to VERSIONS. Every
 * group starts at 0 and counts up by one with no gaps or repeats, so the highest value in a group
 * is one less than its field count; PROTO_ENTITIES, for example, runs 0 to 88 for 89 fields.
 * Groups are independent of each other: the same numbers recur in every group, and only the group
 * name inside each constant ties a value to its layout. There are no methods, no mutable state and
 * no required call order.
 */
package com.meldelix.mobileville.proto;

/**
 * Fields of an interface are implicitly public, static and final, so the written modifiers add
 * nothing. Each is a compile-time constant that javac copies into the class files using it, so
 * after renumbering any value every dependent class must be recompiled or it keeps the old
 * position. A class can implement this interface to use the names unqualified, or write
 * DbSchema.IDX_... from outside.
 */
public interface DbSchema
{

// PROTO_ANIMAL_INTERACTION
   public static final int IDX_PROTO_ANIMAL_INTERACTION_ID                  = 0;
   /**
    * Seven positions, 0 through 6. Inserting a field anywhere but the end means shifting every
    * later constant in this group up by one to keep the sequence gap-free.
    */
   public static final int IDX_PROTO_ANIMAL_INTERACTION_BONUS_MARKERS       = 1;
   public static final int IDX_PROTO_ANIMAL_INTERACTION_DIFFICULTY_BRACKET  = 2;
   /**
    * After the id, the names in this group run in ascending name order (BONUS_MARKERS,
    * DIFFICULTY_BRACKET, the three PROGRESS_BAR fields, TYPE), which is why ACCELERATION, LENGTH
    * and VELOCITY sit at 3, 4 and 5.
    */
   public static final int IDX_PROTO_ANIMAL_INTERACTION_PROGRESS_BAR_ACCELERATION = 3;
   public static final int IDX_PROTO_ANIMAL_INTERACTION_PROGRESS_BAR_LENGTH = 4;
   public static final int IDX_PROTO_ANIMAL_INTERACTION_PROGRESS_BAR_VELOCITY = 5;
   public static final int IDX_PROTO_ANIMAL_INTERACTION_TYPE                = 6;

// PROTO_ANIMAL_SCHEMA
   public static final int IDX_PROTO_ANIMAL_SCHEMA_ID              = 0;
   /**
    * Positions 1 to 6 are in ascending name order, so arithmetic on these constants only reaches
    * whatever name sorts next: COMMON + 1 is CROP and RARE + 1 is UNCOMMON. Use each constant by
    * name.
    */
   public static final int IDX_PROTO_ANIMAL_SCHEMA_COMMENT         = 1;
   public static final int IDX_PROTO_ANIMAL_SCHEMA_COMMON          = 2;
   public static final int IDX_PROTO_ANIMAL_SCHEMA_CROP            = 3;
   public static final int IDX_PROTO_ANIMAL_SCHEMA_EPIC            = 4;
   public static final int IDX_PROTO_ANIMAL_SCHEMA_RARE            = 5;
   public static final int IDX_PROTO_ANIMAL_SCHEMA_UNCOMMON        = 6;

// PROTO_BANNED_WORDS
   public static final int IDX_PROTO_BANNED_WORDS_WORD             = 0;

// PROTO_BREEDING_COST_TABLES
   public static final int IDX_PROTO_BREEDING_COST_TABLES_ID                 = 0;
   /**
    * Same three-position shape as PROTO_LOVE_TABLES and PROTO_PROB_TABLES below, ID 0, DATA 1,
    * NUM_VALUE 2, so the matching constants of the three groups hold equal values.
    */
   public static final int IDX_PROTO_BREEDING_COST_TABLES_DATA               = 1;
   public static final int IDX_PROTO_BREEDING_COST_TABLES_NUM_VALUE          = 2;

// PROTO_DIRECTLY_FROM_CLIENT_COOL_DOWNS
   public static final int IDX_PROTO_DIRECTLY_FROM_CLIENT_COOL_DOWNS_AMOUNT_ALLOWED = 0;
   /**
    * One of five groups with no ID field (with PROTO_BANNED_WORDS, PROTO_SOUNDS, PROTO_ZOO_RATINGS
    * and VERSIONS); here AMOUNT_ALLOWED takes position 0, so position 0 cannot be assumed to be an
    * id across layouts.
    */
   public static final int IDX_PROTO_DIRECTLY_FROM_CLIENT_COOL_DOWNS_NAME           = 1;
   public static final int IDX_PROTO_DIRECTLY_FROM_CLIENT_COOL_DOWNS_TIME           = 2;

// PROTO_ENTITIES
   public static final int IDX_PROTO_ENTITIES_ID                                = 0;
   /**
    * Positions 1 to 8 hold the fields whose names end in _ID; from position 9 to 88 the remaining
    * 80 fields run in mostly ascending name order.
    */
   public static final int IDX_PROTO_ENTITIES_RESIDENCE_PROTO_ENTITY_ID         = 1;
   public static final int IDX_PROTO_ENTITIES_LOVE_ID                           = 2;
   public static final int IDX_PROTO_ENTITIES_PROB_ID                           = 3;
   public static final int IDX_PROTO_ENTITIES_ANIMAL_SCHEMA_ID                  = 4;
   /**
    * Its name matches the PROTO_BREEDING_COST_TABLES group, but the value 5 is only this field's
    * position inside an entity record, not a position in that group.
    */
   public static final int IDX_PROTO_ENTITIES_BREED_COST_TABLE_ID               = 5;
   public static final int IDX_PROTO_ENTITIES_NEST_PROTO_ENTITY_ID              = 6;
   public static final int IDX_PROTO_ENTITIES_PETTING_MINIGAME_ID               = 7;
   public static final int IDX_PROTO_ENTITIES_CLEANING_MINIGAME_ID              = 8;
   /**
    * ANIM_SPEED_SCALE also appears in PROTO_VISUALS, at position 3 there; the two constants are
    * separate and their values differ.
    */
   public static final int IDX_PROTO_ENTITIES_ANIM_SPEED_SCALE                  = 9;
   public static final int IDX_PROTO_ENTITIES_ANIMAL_POSITIONS                  = 10;
   public static final int IDX_PROTO_ENTITIES_AVAILABLE_IN_STORE                = 11;
   public static final int IDX_PROTO_ENTITIES_BABY_BREEDING_COST                = 12;
   public static final int IDX_PROTO_ENTITIES_BABY_GOLD_COST                    = 13;
   public static final int IDX_PROTO_ENTITIES_BABY_MAX_WEIGHT                   = 14;
   public static final int IDX_PROTO_ENTITIES_BABY_MIN_WEIGHT                   = 15;
   public static final int IDX_PROTO_ENTITIES_BOOST_COST                        = 16;
   public static final int IDX_PROTO_ENTITIES_BREEDING_LOVE_COST                = 17;
   public static final int IDX_PROTO_ENTITIES_BREEDING_RANDOM_GOLD_COST         = 18;
   /**
    * The five BUILD_ fields sit together at 19 to 23, so BUILD_LIMIT through BUILD_TIME form one
    * consecutive run.
    */
   public static final int IDX_PROTO_ENTITIES_BUILD_LIMIT                       = 19;
   public static final int IDX_PROTO_ENTITIES_BUILD_STAGE_ENERGY_COST           = 20;
   public static final int IDX_PROTO_ENTITIES_BUILD_STAGE_XP                    = 21;
   public static final int IDX_PROTO_ENTITIES_BUILD_STAGES_REQUIRED             = 22;
   public static final int IDX_PROTO_ENTITIES_BUILD_TIME                        = 23;
   public static final int IDX_PROTO_ENTITIES_CAN_FLIP                          = 24;
   public static final int IDX_PROTO_ENTITIES_CASH_COST                         = 25;
   public static final int IDX_PROTO_ENTITIES_CASH_SPECIAL_BUY_COST             = 26;
   public static final int IDX_PROTO_ENTITIES_CHEAPNESS_TUNER                   = 27;
   public static final int IDX_PROTO_ENTITIES_CLEANED_GOLD_BONUS                = 28;
   public static final int IDX_PROTO_ENTITIES_CLEANED_GOLD_REWARD               = 29;
   public static final int IDX_PROTO_ENTITIES_CLEANED_XP_BONUS                  = 30;
   public static final int IDX_PROTO_ENTITIES_CLEANED_XP_REWARD                 = 31;
   /**
    * COLLISION_DATA is followed directly by its X and Y offsets at 33 and 34. Everywhere in this
    * interface an X field sits directly before its Y partner: obstruction size at 56 and 57,
    * visual offset at 13 and 14, shadow offset at 19 and 20.
    */
   public static final int IDX_PROTO_ENTITIES_COLLISION_DATA                    = 32;
   public static final int IDX_PROTO_ENTITIES_COLLISION_OFFSET_X                = 33;
   public static final int IDX_PROTO_ENTITIES_COLLISION_OFFSET_Y                = 34;
   public static final int IDX_PROTO_ENTITIES_DECAL_Z_ORDER                     = 35;
   public static final int IDX_PROTO_ENTITIES_DELIVERY_CASH_COST                = 36;
   public static final int IDX_PROTO_ENTITIES_DELIVERY_TIME                     = 37;
   public static final int IDX_PROTO_ENTITIES_ENTITY_TYPE                       = 38;
   public static final int IDX_PROTO_ENTITIES_FRIEND_SLOTS                      = 39;
   public static final int IDX_PROTO_ENTITIES_GIFTABLE                          = 40;
   public static final int IDX_PROTO_ENTITIES_GOLD_COST                         = 41;
   public static final int IDX_PROTO_ENTITIES_GOLD_SELL_VALUE                   = 42;
   public static final int IDX_PROTO_ENTITIES_GOLD_TRADE_VALUE                  = 43;
   public static final int IDX_PROTO_ENTITIES_HAPPY_GOLD_REWARD                 = 44;
   public static final int IDX_PROTO_ENTITIES_HAPPY_XP_REWARD                   = 45;
   public static final int IDX_PROTO_ENTITIES_ICON_PNG                          = 46;
   public static final int IDX_PROTO_ENTITIES_IS_NEW_STORE_ITEM                 = 47;
   public static final int IDX_PROTO_ENTITIES_LOCKED_ON_ACHIEVEMENT_LEVEL       = 48;
   public static final int IDX_PROTO_ENTITIES_LOVE_COST                         = 49;
   public static final int IDX_PROTO_ENTITIES_MAX_NUM_RESIDENT                  = 50;
   /**
    * MIN_ASSET_VERSION is at 51 here but at a different position in most groups, for example 4 in
    * PROTO_FEEDS, 2 in PROTO_FOOTPRINT_MAPPINGS, 14 in PROTO_LEVELS and 12 in PROTO_VISUALS, so
    * one shared index cannot read it across layouts.
    */
   public static final int IDX_PROTO_ENTITIES_MIN_ASSET_VERSION                 = 51;
   public static final int IDX_PROTO_ENTITIES_MOVE_CHILD_COST                   = 52;
   public static final int IDX_PROTO_ENTITIES_MOVEMENT_SPEED                    = 53;
   public static final int IDX_PROTO_ENTITIES_NEST_POSITION                     = 54;
   public static final int IDX_PROTO_ENTITIES_NPC_AVATAR                        = 55;
   public static final int IDX_PROTO_ENTITIES_OBSTRUCTION_SIZE_X                = 56;
   public static final int IDX_PROTO_ENTITIES_OBSTRUCTION_SIZE_Y                = 57;
   public static final int IDX_PROTO_ENTITIES_ORDER_IN_HABITAT                  = 58;
   public static final int IDX_PROTO_ENTITIES_PETTED_GOLD_BONUS                 = 59;
   public static final int IDX_PROTO_ENTITIES_PETTED_GOLD_REWARD                = 60;
   public static final int IDX_PROTO_ENTITIES_PETTED_XP_BONUS                   = 61;
   public static final int IDX_PROTO_ENTITIES_PETTED_XP_REWARD                  = 62;
   public static final int IDX_PROTO_ENTITIES_POPULATION_COST                   = 63;
   public static final int IDX_PROTO_ENTITIES_PROHIBIT_EDIT                     = 64;
   public static final int IDX_PROTO_ENTITIES_PROHIBIT_MOVE                     = 65;
   public static final int IDX_PROTO_ENTITIES_PROHIBIT_SELL                     = 66;
   public static final int IDX_PROTO_ENTITIES_PROPS                             = 67;
   /**
    * RARITY is position 68 here and position 6 in PROTO_EXPEDITION_REWARDS; use the constant of
    * the matching group.
    */
   public static final int IDX_PROTO_ENTITIES_RARITY                            = 68;
   public static final int IDX_PROTO_ENTITIES_REQUIRED_LEVEL                    = 69;
   public static final int IDX_PROTO_ENTITIES_REQUIRED_POPULATION               = 70;
   public static final int IDX_PROTO_ENTITIES_RESKIN_LOVE_TOTAL_COST            = 71;
   public static final int IDX_PROTO_ENTITIES_RESKIN_PATTERN_COST               = 72;
   public static final int IDX_PROTO_ENTITIES_RESKIN_PRIMARY_COST               = 73;
   public static final int IDX_PROTO_ENTITIES_RESKIN_SECONDARY_COST             = 74;
   public static final int IDX_PROTO_ENTITIES_RESKIN_TERTIARY_COST              = 75;
   /**
    * The five SOUND_ fields are 76 to 80; they are positions in an entity record and have no
    * numeric link to the PROTO_SOUNDS group.
    */
   public static final int IDX_PROTO_ENTITIES_SOUND_BUILD_COMPLETE              = 76;
   public static final int IDX_PROTO_ENTITIES_SOUND_GATHER                      = 77;
   public static final int IDX_PROTO_ENTITIES_SOUND_PLACED                      = 78;
   public static final int IDX_PROTO_ENTITIES_SOUND_SELECT                      = 79;
   public static final int IDX_PROTO_ENTITIES_SOUND_SELECT_WHILE_GROWING        = 80;
   /**
    * STORE_CATEGORY and STORE_IMAGE_URL are adjacent here at 81 and 82, as in
    * PROTO_INVENTORY_ITEMS (7, 8) and PROTO_UPGRADES (5, 6), but the pair starts at a different
    * position in each.
    */
   public static final int IDX_PROTO_ENTITIES_STORE_CATEGORY                    = 81;
   public static final int IDX_PROTO_ENTITIES_STORE_IMAGE_URL                   = 82;
   public static final int IDX_PROTO_ENTITIES_STORE_PRIORITY                    = 83;
   public static final int IDX_PROTO_ENTITIES_SUB_TYPE                          = 84;
   public static final int IDX_PROTO_ENTITIES_WITHERED_TIME                     = 85;
   public static final int IDX_PROTO_ENTITIES_XP_REWARD                         = 86;
   public static final int IDX_PROTO_ENTITIES_XP_SELL_VALUE                     = 87;
   /**
    * 88 is the highest position in this group, so a full record of this layout has 89 values; a
    * field appended after this one takes 89.
    */
   public static final int IDX_PROTO_ENTITIES_XP_TRADE_VALUE                    = 88;

// PROTO_EXPEDITION_REWARDS
   public static final int IDX_PROTO_EXPEDITION_REWARDS_ID                      = 0;
   /**
    * HABITAT_ID follows the id at 1; positions 2 to 9 then run in ascending name order, which
    * places MAX at 3 before MIN at 4.
    */
   public static final int IDX_PROTO_EXPEDITION_REWARDS_HABITAT_ID              = 1;
   public static final int IDX_PROTO_EXPEDITION_REWARDS_COLLECTIBLE_LIST        = 2;
   public static final int IDX_PROTO_EXPEDITION_REWARDS_MAX                     = 3;
   public static final int IDX_PROTO_EXPEDITION_REWARDS_MIN                     = 4;
   public static final int IDX_PROTO_EXPEDITION_REWARDS_ORDER_IN_HABITAT        = 5;
   public static final int IDX_PROTO_EXPEDITION_REWARDS_RARITY                  = 6;
   public static final int IDX_PROTO_EXPEDITION_REWARDS_SUB_TYPE                = 7;
   public static final int IDX_PROTO_EXPEDITION_REWARDS_TYPE                    = 8;
   /**
    * WEIGHT is the last of ten positions, 0 to 9.
    */
   public static final int IDX_PROTO_EXPEDITION_REWARDS_WEIGHT                  = 9;

// PROTO_EXPEDITION_TUMBLERS
   public static final int IDX_PROTO_EXPEDITION_TUMBLERS_ID                     = 0;
   /**
    * Only two positions, the id and REWARDS.
    */
   public static final int IDX_PROTO_EXPEDITION_TUMBLERS_REWARDS                = 1;

// PROTO_EXPEDITIONS
   public static final int IDX_PROTO_EXPEDITIONS_ID                     = 0;
   /**
    * Positions 1 to 6 are the fields whose names end in _ID, and the rest run in ascending name
    * order from 7 to 18.
    */
   public static final int IDX_PROTO_EXPEDITIONS_ANIMAL_ID              = 1;
   public static final int IDX_PROTO_EXPEDITIONS_HABITAT_ID             = 2;
   /**
    * TUMBLERn_ID sits at 2 + n and TUMBLERn_ID_LIST at 14 + n: for n = 2 that gives 4 and 16. Both
    * triples are consecutive, so for n from 1 to 3 either index can be derived from TUMBLER1_ID or
    * TUMBLER1_ID_LIST.
    */
   public static final int IDX_PROTO_EXPEDITIONS_TUMBLER1_ID            = 3;
   public static final int IDX_PROTO_EXPEDITIONS_TUMBLER2_ID            = 4;
   public static final int IDX_PROTO_EXPEDITIONS_TUMBLER3_ID            = 5;
   public static final int IDX_PROTO_EXPEDITIONS_FLAT_RESPIN_TUMBLER_ID = 6;
   public static final int IDX_PROTO_EXPEDITIONS_CASH_COST              = 7;
   public static final int IDX_PROTO_EXPEDITIONS_CHEAPNESS_TUNER        = 8;
   public static final int IDX_PROTO_EXPEDITIONS_COIN_COST              = 9;
   /**
    * There is no fixed offset between an INFLATE_ field and its plain cost: INFLATE_CASH_COST is
    * 10 against CASH_COST at 7, while INFLATE_LOVE_COST is 12 against LOVE_COST at 13, and the
    * plain list has COIN_COST at 9 rather than a GOLD_COST.
    */
   public static final int IDX_PROTO_EXPEDITIONS_INFLATE_CASH_COST      = 10;
   public static final int IDX_PROTO_EXPEDITIONS_INFLATE_GOLD_COST      = 11;
   public static final int IDX_PROTO_EXPEDITIONS_INFLATE_LOVE_COST      = 12;
   public static final int IDX_PROTO_EXPEDITIONS_LOVE_COST              = 13;
   public static final int IDX_PROTO_EXPEDITIONS_THUMBNAIL              = 14;
   public static final int IDX_PROTO_EXPEDITIONS_TUMBLER1_ID_LIST       = 15;
   public static final int IDX_PROTO_EXPEDITIONS_TUMBLER2_ID_LIST       = 16;
   public static final int IDX_PROTO_EXPEDITIONS_TUMBLER3_ID_LIST       = 17;
   /**
    * VERSION is this group's own field at 18; it is unrelated to the VERSIONS group at the end,
    * whose VERSION constant is 1.
    */
   public static final int IDX_PROTO_EXPEDITIONS_VERSION                = 18;

// PROTO_FEEDS
   public static final int IDX_PROTO_FEEDS_ID               = 0;
   /**
    * Six positions, 0 to 5, in ascending name order after the id.
    */
   public static final int IDX_PROTO_FEEDS_ACTION_LINK      = 1;
   public static final int IDX_PROTO_FEEDS_IMAGE            = 2;
   public static final int IDX_PROTO_FEEDS_MAIN_LINK        = 3;
   public static final int IDX_PROTO_FEEDS_MIN_ASSET_VERSION= 4;
   public static final int IDX_PROTO_FEEDS_NAME             = 5;

// PROTO_FOOTPRINT_MAPPINGS
   public static final int IDX_PROTO_FOOTPRINT_MAPPINGS_ID                  = 0;
   /**
    * KEY and VALUE are not adjacent: MIN_ASSET_VERSION sorts between them and takes position 2,
    * leaving VALUE at 3.
    */
   public static final int IDX_PROTO_FOOTPRINT_MAPPINGS_KEY                 = 1;
   public static final int IDX_PROTO_FOOTPRINT_MAPPINGS_MIN_ASSET_VERSION   = 2;
   public static final int IDX_PROTO_FOOTPRINT_MAPPINGS_VALUE               = 3;

// PROTO_INVENTORY_ITEMS
   public static final int IDX_PROTO_INVENTORY_ITEMS_ID                = 0;
   /**
    * Ten positions, 0 to 9. REQUIREMENTS is 6 here but 3 in PROTO_UPGRADES.
    */
   public static final int IDX_PROTO_INVENTORY_ITEMS_CLASS_NAME        = 1;
   public static final int IDX_PROTO_INVENTORY_ITEMS_COST              = 2;
   public static final int IDX_PROTO_INVENTORY_ITEMS_GIFTABLE          = 3;
   public static final int IDX_PROTO_INVENTORY_ITEMS_HEADER_TAG        = 4;
   public static final int IDX_PROTO_INVENTORY_ITEMS_MIN_ASSET_VERSION = 5;
   public static final int IDX_PROTO_INVENTORY_ITEMS_REQUIREMENTS      = 6;
   public static final int IDX_PROTO_INVENTORY_ITEMS_STORE_CATEGORY    = 7;
   public static final int IDX_PROTO_INVENTORY_ITEMS_STORE_IMAGE_URL   = 8;
   public static final int IDX_PROTO_INVENTORY_ITEMS_YIELD             = 9;

// PROTO_LEVELS
   public static final int IDX_PROTO_LEVELS_ID                         = 0;
   /**
    * ID at 0 and LEVEL at 10 are two separate fields; neither constant can stand in for the other.
    */
   public static final int IDX_PROTO_LEVELS_BONUS_ENERGY               = 1;
   public static final int IDX_PROTO_LEVELS_CASH_REWARD                = 2;
   public static final int IDX_PROTO_LEVELS_CLEANING_STATE_INTERVAL    = 3;
   public static final int IDX_PROTO_LEVELS_EXPEDITION_REWARD          = 4;
   /**
    * The three FRUIT_DROP_ fields are consecutive at 5, 6 and 7, ahead of FRUIT_REWARD at 8 by
    * name order.
    */
   public static final int IDX_PROTO_LEVELS_FRUIT_DROP_INTERVAL        = 5;
   public static final int IDX_PROTO_LEVELS_FRUIT_DROP_MAX             = 6;
   public static final int IDX_PROTO_LEVELS_FRUIT_DROP_YIELD_MULTIPLIER = 7;
   public static final int IDX_PROTO_LEVELS_FRUIT_REWARD               = 8;
   public static final int IDX_PROTO_LEVELS_GOLD_REWARD                = 9;
   public static final int IDX_PROTO_LEVELS_LEVEL                      = 10;
   public static final int IDX_PROTO_LEVELS_LOVE_REWARD                = 11;
   /**
    * MAX_DIRTY_PERCENT and MAX_NORMAL_PERCENT are adjacent at 12 and 13.
    */
   public static final int IDX_PROTO_LEVELS_MAX_DIRTY_PERCENT          = 12;
   public static final int IDX_PROTO_LEVELS_MAX_NORMAL_PERCENT         = 13;
   public static final int IDX_PROTO_LEVELS_MIN_ASSET_VERSION          = 14;
   public static final int IDX_PROTO_LEVELS_PETTING_STATE_INTERVAL     = 15;
   /**
    * Last of 17 positions, 0 to 16.
    */
   public static final int IDX_PROTO_LEVELS_REQUIRED_XP                = 16;

// PROTO_LOVE_TABLES
   public static final int IDX_PROTO_LOVE_TABLES_ID               = 0;
   /**
    * Same values as PROTO_BREEDING_COST_TABLES and PROTO_PROB_TABLES: ID 0, DATA 1, NUM_VALUE 2.
    */
   public static final int IDX_PROTO_LOVE_TABLES_DATA             = 1;
   public static final int IDX_PROTO_LOVE_TABLES_NUM_VALUE        = 2;

// PROTO_NPCS
   public static final int IDX_PROTO_NPCS_ID                      = 0;
   /**
    * PROTO_ENTITY_ID takes position 1 directly after the id, and the other eight names follow in
    * ascending name order up to 9.
    */
   public static final int IDX_PROTO_NPCS_PROTO_ENTITY_ID         = 1;
   public static final int IDX_PROTO_NPCS_ENABLE_MOVEIN           = 2;
   public static final int IDX_PROTO_NPCS_ENABLE_WORK             = 3;
   /**
    * FIRST_NAME at 4 and LAST_NAME at 6 are not adjacent because GENDER sorts between them at 5.
    */
   public static final int IDX_PROTO_NPCS_FIRST_NAME              = 4;
   public static final int IDX_PROTO_NPCS_GENDER                  = 5;
   public static final int IDX_PROTO_NPCS_LAST_NAME               = 6;
   public static final int IDX_PROTO_NPCS_MIN_ASSET_VERSION       = 7;
   public static final int IDX_PROTO_NPCS_MUTABLE                 = 8;
   public static final int IDX_PROTO_NPCS_PROFILE_PICTURE         = 9;

// PROTO_PRODUCTS
   public static final int IDX_PROTO_PRODUCTS_ID                        = 0;
   /**
    * Two fields ending in _ID take 1 and 2; positions 3 to 12 follow in ascending name order.
    */
   public static final int IDX_PROTO_PRODUCTS_BONUS_FORMULA_ID          = 1;
   public static final int IDX_PROTO_PRODUCTS_PRODUCING_PROTO_ENTITY_ID = 2;
   public static final int IDX_PROTO_PRODUCTS_BONUS_DURATION            = 3;
   public static final int IDX_PROTO_PRODUCTS_DECORATION_BONUS_PERCENT  = 4;
   public static final int IDX_PROTO_PRODUCTS_GOLD_COST                 = 5;
   public static final int IDX_PROTO_PRODUCTS_GOLD_REWARD               = 6;
   public static final int IDX_PROTO_PRODUCTS_HARVEST_DURATION          = 7;
   public static final int IDX_PROTO_PRODUCTS_ICON_PNG                  = 8;
   public static final int IDX_PROTO_PRODUCTS_MIN_ASSET_VERSION         = 9;
   public static final int IDX_PROTO_PRODUCTS_PRODUCE_DURATION          = 10;
   public static final int IDX_PROTO_PRODUCTS_PRODUCT_TYPE              = 11;
   public static final int IDX_PROTO_PRODUCTS_XP_REWARD                 = 12;

// PROTO_PROB_TABLES
   public static final int IDX_PROTO_PROB_TABLES_ID               = 0;
   /**
    * Third group with the ID 0, DATA 1, NUM_VALUE 2 shape.
    */
   public static final int IDX_PROTO_PROB_TABLES_DATA             = 1;
   public static final int IDX_PROTO_PROB_TABLES_NUM_VALUE        = 2;

// PROTO_QUEST_DATAS
   public static final int IDX_PROTO_QUEST_DATAS_ID               = 0;
   /**
    * SORT_ID at 1 matches PROTO_VISUALS, where SORT_ID is also 1.
    */
   public static final int IDX_PROTO_QUEST_DATAS_SORT_ID          = 1;
   /**
    * Each DATAn field has three variants at scattered positions: DATA1 is 7, DATA1_ANDROID 2 and
    * DATA1_IPAD 8; DATA2 is 9, DATA2_ANDROID 3 and DATA2_IPAD 10. Plain to _IPAD is always +1, but
    * plain to _ANDROID is -5 for DATA1 and -6 for DATA2, so the _ANDROID variants need their own
    * constants.
    */
   public static final int IDX_PROTO_QUEST_DATAS_DATA1_ANDROID    = 2;
   public static final int IDX_PROTO_QUEST_DATAS_DATA2_ANDROID    = 3;
   public static final int IDX_PROTO_QUEST_DATAS_PROTO_QUEST_ID   = 4;
   public static final int IDX_PROTO_QUEST_DATAS_AMOUNT           = 5;
   public static final int IDX_PROTO_QUEST_DATAS_CASH_TO_COMPLETE = 6;
   public static final int IDX_PROTO_QUEST_DATAS_DATA1            = 7;
   public static final int IDX_PROTO_QUEST_DATAS_DATA1_IPAD       = 8;
   public static final int IDX_PROTO_QUEST_DATAS_DATA2            = 9;
   public static final int IDX_PROTO_QUEST_DATAS_DATA2_IPAD       = 10;
   /**
    * DATA_TYPE at 11 follows all four DATA1 and DATA2 plain and _IPAD fields by name order.
    */
   public static final int IDX_PROTO_QUEST_DATAS_DATA_TYPE        = 11;
   public static final int IDX_PROTO_QUEST_DATAS_ICON_PNG         = 12;
   public static final int IDX_PROTO_QUEST_DATAS_MIN_ASSET_VERSION= 13;
   public static final int IDX_PROTO_QUEST_DATAS_PREVIEW_THRESHHOLD= 14;
   public static final int IDX_PROTO_QUEST_DATAS_SUB_TYPE         = 15;
   /**
    * VISIBLE is the last of 17 positions, 0 to 16; PROTO_QUESTS has its own VISIBLE at 17.
    */
   public static final int IDX_PROTO_QUEST_DATAS_VISIBLE          = 16;

// PROTO_QUESTS
   public static final int IDX_PROTO_QUESTS_ID                          = 0;
   /**
    * ENABLED_ANDROID is at 1 while ENABLED is at 11, ten positions apart; the two are separate
    * fields.
    */
   public static final int IDX_PROTO_QUESTS_ENABLED_ANDROID             = 1;
   /**
    * TARGET_PROTO_NPC_ID at 2 ends the leading fields; from 3 to 17 the names run in ascending
    * name order.
    */
   public static final int IDX_PROTO_QUESTS_TARGET_PROTO_NPC_ID         = 2;
   public static final int IDX_PROTO_QUESTS_ACHIEVEMENT_STYLE_END       = 3;
   public static final int IDX_PROTO_QUESTS_BUCKET                      = 4;
   public static final int IDX_PROTO_QUESTS_CHAIN_NUMBER                = 5;
   public static final int IDX_PROTO_QUESTS_CHARACTER_IMAGE_INTRO       = 6;
   public static final int IDX_PROTO_QUESTS_CHARACTER_IMAGE_OBJECTIVES  = 7;
   /**
    * The three COMPLETED_ICON_PNG fields are consecutive at 8, 9 and 10, the plain name first.
    */
   public static final int IDX_PROTO_QUESTS_COMPLETED_ICON_PNG          = 8;
   public static final int IDX_PROTO_QUESTS_COMPLETED_ICON_PNG_ASSET_URL= 9;
   public static final int IDX_PROTO_QUESTS_COMPLETED_ICON_PNG_ASSET_URL2X= 10;

   /**
    * Numbering continues at 11 after the blank line; the blank line starts no new group.
    */
   public static final int IDX_PROTO_QUESTS_ENABLED                     = 11;
   public static final int IDX_PROTO_QUESTS_ICON_PNG                    = 12;
   public static final int IDX_PROTO_QUESTS_MIN_ASSET_VERSION           = 13;
   public static final int IDX_PROTO_QUESTS_ORDER                       = 14;
   /**
    * QUIET_END at 15 comes before QUIET_START at 16 by name order.
    */
   public static final int IDX_PROTO_QUESTS_QUIET_END                   = 15;
   public static final int IDX_PROTO_QUESTS_QUIET_START                 = 16;
   public static final int IDX_PROTO_QUESTS_VISIBLE                     = 17;

// PROTO_REPUTATION_LEVELS
   public static final int IDX_PROTO_REPUTATION_LEVELS_ID                  = 0;
   /**
    * Five positions, 0 to 4; REPUTATION_LEVEL at 3 and the id at 0 are separate fields.
    */
   public static final int IDX_PROTO_REPUTATION_LEVELS_GOODS_REWARD        = 1;
   public static final int IDX_PROTO_REPUTATION_LEVELS_MIN_ASSET_VERSION   = 2;
   public static final int IDX_PROTO_REPUTATION_LEVELS_REPUTATION_LEVEL    = 3;
   public static final int IDX_PROTO_REPUTATION_LEVELS_REQUIRED_REPUTATION = 4;

// PROTO_SOUNDS
   public static final int IDX_PROTO_SOUNDS_ASSET   = 0;
   /**
    * No ID field here: ASSET takes position 0 and NAME sits at 6, by ascending name order from 0
    * to 8.
    */
   public static final int IDX_PROTO_SOUNDS_ATTACK  = 1;
   public static final int IDX_PROTO_SOUNDS_DECAY   = 2;
   public static final int IDX_PROTO_SOUNDS_GAIN    = 3;
   public static final int IDX_PROTO_SOUNDS_LOOPED  = 4;
   public static final int IDX_PROTO_SOUNDS_MUSIC   = 5;
   public static final int IDX_PROTO_SOUNDS_NAME    = 6;
   public static final int IDX_PROTO_SOUNDS_PAN     = 7;
   public static final int IDX_PROTO_SOUNDS_PITCH   = 8;

// PROTO_UPGRADES
   public static final int IDX_PROTO_UPGRADES_ID                       = 0;
   /**
    * Seven positions, 0 to 6, in ascending name order after the id.
    */
   public static final int IDX_PROTO_UPGRADES_CASH_COST                = 1;
   public static final int IDX_PROTO_UPGRADES_MIN_ASSET_VERSION        = 2;
   public static final int IDX_PROTO_UPGRADES_REQUIREMENTS             = 3;
   public static final int IDX_PROTO_UPGRADES_SPEEDUP_COST             = 4;
   public static final int IDX_PROTO_UPGRADES_STORE_CATEGORY           = 5;
   public static final int IDX_PROTO_UPGRADES_STORE_IMAGE_URL          = 6;

// PROTO_VISITOR_ACTIONS
   public static final int IDX_PROTO_VISITOR_ACTIONS_ID                   = 0;
   /**
    * Six positions, 0 to 5; ACTION_TYPE at 1 and ENTITY_TYPE_ALLOWED at 4 are separate fields.
    */
   public static final int IDX_PROTO_VISITOR_ACTIONS_ACTION_TYPE           = 1;
   public static final int IDX_PROTO_VISITOR_ACTIONS_ALLOWED               = 2;
   public static final int IDX_PROTO_VISITOR_ACTIONS_COST                  = 3;
   public static final int IDX_PROTO_VISITOR_ACTIONS_ENTITY_TYPE_ALLOWED   = 4;
   public static final int IDX_PROTO_VISITOR_ACTIONS_YIELD                 = 5;

// PROTO_VISUALS
   public static final int IDX_PROTO_VISUALS_ID = 0;
   /**
    * SORT_ID and PROTO_ENTITY_ID take 1 and 2; from 3 to 28 the remaining fields run in ascending
    * name order.
    */
   public static final int IDX_PROTO_VISUALS_SORT_ID = 1;
   public static final int IDX_PROTO_VISUALS_PROTO_ENTITY_ID = 2;
   public static final int IDX_PROTO_VISUALS_ANIM_SPEED_SCALE = 3;
   public static final int IDX_PROTO_VISUALS_ANIM_TEXTURE = 4;
   public static final int IDX_PROTO_VISUALS_DIAMOND_SELECTION = 5;
   public static final int IDX_PROTO_VISUALS_DRAW_IN_BACKGROUND = 6;
   public static final int IDX_PROTO_VISUALS_ENTITY_STAGE = 7;
   public static final int IDX_PROTO_VISUALS_HABITAT_TEXTURE = 8;
   public static final int IDX_PROTO_VISUALS_HEADER_TAG = 9;
   public static final int IDX_PROTO_VISUALS_MESH_NAME = 10;
   public static final int IDX_PROTO_VISUALS_MESH_SCALE = 11;
   public static final int IDX_PROTO_VISUALS_MIN_ASSET_VERSION = 12;
   public static final int IDX_PROTO_VISUALS_OFFSET_X = 13;
   public static final int IDX_PROTO_VISUALS_OFFSET_Y = 14;
   public static final int IDX_PROTO_VISUALS_PALETTE_TEXTURE = 15;
   /**
    * PALETTE_TEXTURE and PATTERN_TEXTURE are adjacent at 15 and 16, while ANIM_TEXTURE at 4 and
    * HABITAT_TEXTURE at 8 sit apart by name order.
    */
   public static final int IDX_PROTO_VISUALS_PATTERN_TEXTURE = 16;
   public static final int IDX_PROTO_VISUALS_SHADER = 17;
   public static final int IDX_PROTO_VISUALS_SHADOW = 18;
   public static final int IDX_PROTO_VISUALS_SHADOW_OFFSET_X = 19;
   public static final int IDX_PROTO_VISUALS_SHADOW_OFFSET_Y = 20;
   public static final int IDX_PROTO_VISUALS_SHOULD_CACHE = 21;
   public static final int IDX_PROTO_VISUALS_SPRITE_CLASS = 22;
   public static final int IDX_PROTO_VISUALS_STATUS_BUBBLE_OFFSET_Y = 23;
   public static final int IDX_PROTO_VISUALS_SWAY_FREQUENCY = 24;
   public static final int IDX_PROTO_VISUALS_SWAY_MAGNITUDE = 25;
   public static final int IDX_PROTO_VISUALS_VISUAL_ORIENTATION = 26;
   public static final int IDX_PROTO_VISUALS_VISUAL_TYPE = 27;
   /**
    * Highest position of this group, so a full record of this layout has 29 values.
    */
   public static final int IDX_PROTO_VISUALS_Z_ORDER_VERTICAL_OFFSET = 28;

// PROTO_ZOO_RATINGS
   public static final int IDX_PROTO_ZOO_RATINGS_CATEGORY      = 0;
   /**
    * Two positions with no ID field; CATEGORY is at 0.
    */
   public static final int IDX_PROTO_ZOO_RATINGS_TOP_GRADES    = 1;

// VERSIONS
   public static final int IDX_VERSIONS_PROTO_TABLE_NAME  = 0;
   /**
    * VERSION is 1 here and 18 in PROTO_EXPEDITIONS; the constants belong to different groups and
    * are not interchangeable.
    */
   public static final int IDX_VERSIONS_VERSION           = 1;

}
