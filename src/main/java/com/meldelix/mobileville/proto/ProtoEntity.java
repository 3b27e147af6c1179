/*
 * Holds the full definition of one kind of game entity, built from a single database row by
 * reading fixed column indexes, plus parsed extras such as animal points, prop placements and a
 * nest point. Related records (prerequisite quest, visuals, parent, child and prerequisite
 * entities) come from the shared proto database on demand; the quest and the visual list are
 * cached after their first load. Predicates over the entity type, habitat subtype and rarity drive
 * the map layer, obstruction and power rules. Required items stay as raw JSON until
 * addRequiredItems builds the lookup map, and both required-item lookups depend on that call
 * having run first.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;

import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.EntitySubHabitatType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ObjectMapType;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.RoadProto;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.enums.VisualType;
import com.meldelix.mobileville.proto.database.ProtoDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the detailed per-entity data on top of the lightweight proto. Most fields are public and
 * filled once in the constructor. Fields the constructor does not set, such as _friendSlots,
 * _requiredEnergy, _buildTime or _props on bad data, keep Java defaults (0, false, null) unless
 * assigned from outside this class.
 */
public class ProtoEntity extends ProtoEntityLight {
    // ProtoEntity - Database Proto of an Entity (a type of object)
    private static final int MAX_ANIMAL_POINTS = 3;

    /**
     * Table whose rows the constructor reads, by column position rather than by these names.
     */
    public static final String TABLE_NAME = "protoEntities";
    public static final String STORE_CATEGORY_ANIMAL = "Animal";

    /**
     * Column and JSON key names for entity data; within this class only FIELD_ITEM_ID and
     * FIELD_REQUIRED are read, as keys inside each required-item JSON object.
     */
    public static final String FIELD_MAX_NUM_RESIDENT = "maxNumResident";
    public static final String FIELD_STORAGE_CAPACITY = "storageCapacity";
    public static final String FIELD_RESIDENCE_YIELD = "residenceYield";
    public static final String FIELD_BUILD_TIME = "buildTime";
    public static final String FIELD_CAN_FLIP = "canFlip";
    public static final String FIELD_REQUIRED_NEIGHBORS = "requiredNeighbors";
    public static final String FIELD_REQUIRED_POPULATION = "requiredPopulation";
    public static final String FIELD_ICON_PNG = "iconPng";
    public static final String FIELD_TOTAL_RESIDENT_LIMIT = "totalResidentLimit";
    public static final String FIELD_OBSTRUCTION_SIZE_X = "obstructionSizeX";
    public static final String FIELD_OBSTRUCTION_SIZE_Y = "obstructionSizeY";
    public static final String FIELD_ANIMAL_POSITIONS = "animalPositions";
    public static final String FIELD_ADDITIONAL_OBSTRUCTION_DATA = "additionalObstructionData";
    public static final String FIELD_FRIEND_SLOTS = "friendSlots";
    public static final String FIELD_ITEM_ID = "itemId";
    public static final String FIELD_REQUIRED = "required";
    public static final String FIELD_BUILD_STAGES_REQUIRED = "buildStagesRequired";
    public static final String FIELD_REQUIRED_ENERGY = "requiredEnergy";
    public static final String FIELD_NPC_AVATAR = "npcAvatar";
    public static final String FIELD_GATHER_SOUND = "soundGather";
    public static final String FIELD_SELECT_WHILE_GROWING_SOUND = "soundSelectWhileGrowing";
    public static final String FIELD_CONSUME_GOODS = "consumeGoods";
    public static final String FIELD_IS_NEW_STORE_ITEM = "isNewStoreItem";
    public static final String FIELD_STORE_IMAGE_URL = "storeImageUrl";
    public static final String FIELD_AVAILABLE_IN_STORE = "availableInStore";
    public static final String FIELD_GOLD_REWARD = "goldReward";
    public static final String FIELD_XP_REWARD = "xpReward";
    public static final String FIELD_HAPPY_XP_REWARD = "happyXpReward";
    public static final String FIELD_HAPPY_GOLD_REWARD = "happyGoldReward";
    public static final String FIELD_BREEDING_LOVE_COST = "breedingLoveCost";
    public static final String FIELD_BREEDING_RANDOM_GOLD_COST = "breedingRandomGoldCost";
    public static final String FIELD_BABY_GOLD_COST = "babyGoldCost";
    public static final String FIELD_BABY_MIN_WEIGHT = "babyMinWeight";
    public static final String FIELD_BABY_MAX_WEIGHT = "babyMaxWeight";
    public static final String FIELD_CLEANED_XP_REWARD = "cleanedXpReward";
    public static final String FIELD_CLEANED_GOLD_REWARD = "cleanedGoldReward";
    public static final String FIELD_DELIVERY_TIME = "deliveryTime";
    public static final String FIELD_WITHERED_TIME = "witheredTime";
    public static final String FIELD_DELIVERY_CASH_COST = "deliveryCashCost";
    public static final String FIELD_PREREQUISITE_AMOUNT = "prerequisiteAmount";
    public static final String FIELD_GOLD_SELL_VALUE = "goldSellValue";
    public static final String FIELD_MOVEMENT_SPEED = "movementSpeed";
    public static final String FIELD_DECAL_ZORDER = "decalZOrder";
    public static final String FIELD_SOUND_SELECT = "soundSelect";
    public static final String FIELD_PLACED_SOUND = "soundPlaced";
    public static final String FIELD_PREREQUISITE_TYPE_ID = "prerequisiteId";
    public static final String FIELD_PREREQUISITE_PROTO_QUEST_ID = "prerequisiteProtoQuestId";
    public static final String FIELD_REQUIRED_LEVEL = "requiredLevel";
    public static final String FIELD_PROB_ID = "probId";
    public static final String FIELD_LOVE_ID = "loveId";
    public static final String FIELD_BREED_COST_TABLE_ID = "breedLoveCost";
    public static final String FIELD_NEST_PROTO_ENTITY_ID = "nestProtoEntityId";
    public static final String FIELD_RARITY = "rarity";
    public static final String FIELD_SUB_TYPE = "subType";
    public static final String FIELD_OBJECT_ID = "id";
    public static final String FIELD_ENTITY_TYPE = "entityType";
    public static final String FIELD_STORE_CATEGORY = "storeCategory";
    public static final String FIELD_BUILD_DESCRIPTION = "buildDescription";
    public static final String FIELD_BUILD_COMPLETE_SOUND = "soundBuildComplete";
    public static final String FIELD_HAS_WEB_VIEW = "hasWebView";
    public static final String FIELD_GOLD_COST = "goldCost";
    public static final String FIELD_CASH_COST = "cashCost";
    public static final String FIELD_BUILD_STAGE_XP_GRANTED = "buildStageXP";
    public static final String FIELD_BUILD_LIMIT = "buildLimit";
    public static final String FIELD_RESIDENCE_PROTO_ENTITY_ID = "residenceProtoEntityId";
    public static final String FIELD_BASE_MATERIAL_TYPE = "baseMaterialType";
    public static final String FIELD_NEST_POSITION = "nestPosition";
    public static final String FIELD_STORE_PRIORITY = "storePriority";
    public static final String FIELD_BUILD_STAGE_ENERGY_COST = "buildStageEnergyCost";
    public static final String FIELD_ORDER_IN_HABITAT = "orderInHabitat";
    public static final String FIELD_PARENT_PROTO_ENTITY_ID = "parentProtoEntityId";
    public static final String FIELD_PROHIBIT_EDIT = "prohibitEdit";
    public static final String FIELD_PROHIBIT_MOVE = "prohibitMove";
    public static final String FIELD_PROHIBIT_SELL = "prohibitSell";
    public static final String FIELD_REQUIRED_ITEMS = "requiredItems";
    public static final String FIELD_PROPS = "props";
    public static final String FIELD_ANIMAL_SCHEMA_ID = "animalSchemaId";
    public static final String FIELD_LOCKED_ON_ACHIEVEMENT_LEVEL = "lockedOnAchievementLevel";

    /**
     * Public so loaders can fill values the constructor does not read from the cursor.
     */
    public ProtoProduct _autoProducingProduct;
    public boolean _canFlip;
    public int _deliveryCashCost;
    public int _deliveryTime;
    public int _witheredTime;
    public int _decalZOrder;
    public String _description;
    /**
     * Lazily resolved from _prerequisiteProtoQuestId by getPrerequisiteProtoQuest; null until
     * first requested.
     */
    public ProtoQuest _prerequisiteProtoQuest;
    public int _prerequisiteProtoQuestId;
    public int _prerequisiteAmount;
    public int _prerequisiteTypeId;
    public int _requiredPopulation;
    public int _requiredNeighbors;
    public int _maxNumResident;
    public int _residenceYield;
    public int _residenceProtoEntityId;
    public int _storageCapacity;
    public int _totalResidentLimit;
    public int _babyMinWeight;
    public int _babyMaxWeight;
    public int _babyGoldCost;
    public int _moveChildCost;
    /**
     * Parsed from the animalPositions column, holding at most MAX_ANIMAL_POINTS entries; stays
     * null when the column is empty.
     */
    public Point[] _animalPoints;
    /**
     * Set to null by the constructor, so the additional-obstruction helpers report none unless a
     * caller assigns an array.
     */
    public Point[] _additionalObstructionData;
    public int _friendSlots;
    /**
     * Keyed by inventory item id; each pair holds the resolved item and the count needed. Null
     * until addRequiredItems runs.
     */
    public Map<Integer,Pair<ProtoInventoryItem,Integer>> _requiredItems;
    /**
     * Raw JSON array of {itemId, required} objects that addRequiredItems turns into
     * _requiredItems; it must be set before that call.
     */
    public JSONArray _tempRequiredItems;
    public int _requiredEnergy;
    public String _gatherSound;
    public String _buildCompleteSound;
    public String _buildDescription;
    public boolean _hasWebView;
    public String _selectWhileGrowingSound;
    public int _consumeGoods;
    public int _cleanedGoldBonus;
    public int _cleanedXpBonus;
    public int _happyGoldReward;
    public int _happyXpReward;
    public int _pettedGoldReward;
    public int _pettedXpReward;
    public int _pettedGoldBonus;
    public int _pettedXpBonus;
    /**
     * Cache for getProtoVisuals; null means not yet loaded.
     */
    public List<ProtoVisual> _protoVisualAttachments;
    public List<ProtoProduct> _shiftProducts;
    public boolean _prohibitEdit;
    public boolean _prohibitMove;
    public boolean _prohibitSell;
    /**
     * Prop placements parsed from column 67; null when the column is empty or its token count is
     * not a multiple of three.
     */
    public ProtoProp[] _props;
    public int _parentProtoEntityId;
    public int _buildStageEnergyCost;
    public int _buildStagesRequired;
    /**
     * Defaults to (0,0) and is replaced only by a well-formed "x,y" value.
     */
    public Point _nestPoint;
    public int _goldSellValue;
    public double _movementSpeed;
    public double _buildTime;
    public int _buildStageXpGranted;
    public int _probId;

    public int _loveId;
    public int _breedingLoveCost;
    public int _breedingRandomGoldCost;
    public int _breedCostTableId;
    public int _nestProtoEntityId;

    public int _cleanedGoldReward;
    public int _cleanedXpReward;
    public String _selectSound;
    public String _placedSound;
    public String _icon;
    public int _obstructionWidth;
    public int _obstructionHeight;
    /**
     * Derived in the constructor: true when either obstruction dimension is nonzero.
     */
    public boolean _hasObstructionSize;
    public String _npcAvatar;
    public int _xpTradeValue;
    public int _goldTradeValue;
    public int _baseMaterialType;
    public int _xpSellValue;
    public int _animalSchemaId;
    public int _lockedOnAchievementLevel;

    protected PointF obstructionSize(){
        logUnimplementedMethod("ProtoEntity", "obstructionSize");
        return new PointF();
    }

    protected ProtoBase decalProtoVisual() {
        logUnimplementedMethod("ProtoEntity", "decalProtoVisual");
        return null;
    }

    /**
     * Loads the quest only when nothing is cached and the id is positive, so an id of 0 or less
     * yields null without a database call. If the lookup returns null, the field stays null and
     * the next call queries again.
     */
    public ProtoQuest getPrerequisiteProtoQuest(){
        if (_prerequisiteProtoQuest == null && _prerequisiteProtoQuestId > 0){
            _prerequisiteProtoQuest = _protoDatabase.getProtoQuest(_prerequisiteProtoQuestId);
        }

        return _prerequisiteProtoQuest;
    }

    /**
     * Queries the database once and reuses the result, so visuals added to the database afterwards
     * are not seen by this instance.
     */
    protected List<ProtoVisual> getProtoVisuals(){
        if (_protoVisualAttachments == null)
            _protoVisualAttachments = _protoDatabase.getProtoVisualByProtoEntityId(_objectId);

        return _protoVisualAttachments;
    }

    /**
     * Searches the primary visuals in up to four passes: the exact orientation, its flipped form,
     * its opposite, then the opposite's flipped form. Each pass returns the first match in list
     * order, so an earlier pass always wins over a later one even when later matches exist. For
     * example, a request for an orientation that only has art on its opposite side falls through
     * the first two passes and returns that opposite visual. UNSPECIFIED returns null at once, and
     * so does an entity with no matching primary visual.
     */
    public ProtoVisual primaryVisualForOrientation(VisualOrientation pVisualOrientation, boolean pFlipped) {
        // check invalid input params
        if (pVisualOrientation == VisualOrientation.UNSPECIFIED) {
            return null;
        }

        // Non-primary visuals, such as attachments, are skipped in every pass.
        for (ProtoVisual visual : getProtoVisuals()) {
            if (visual.getVisualType() == VisualType.PRIMARY && visual.getVisualOrientation() == pVisualOrientation) {
                return visual;
            }
        }

        // maybe we're being asked for a flip?
        VisualOrientation flippedVisualOrientation = pVisualOrientation.getFlipped();
        for (ProtoVisual visual : getProtoVisuals()) {
            if (visual.getVisualType() == VisualType.PRIMARY && visual.getVisualOrientation() == flippedVisualOrientation) {
                return visual;
            }
        }

        // maybe we can get a flipped visual?
        VisualOrientation oppositeVisualOrientation = pVisualOrientation.getOpposite();
        for (ProtoVisual visual : getProtoVisuals()) {
            if (visual.getVisualType() == VisualType.PRIMARY && visual.getVisualOrientation() == oppositeVisualOrientation) {
                return visual;
            }
        }

        // as a last ditch effort, try flipping that
        oppositeVisualOrientation = pVisualOrientation.getOpposite().getFlipped();
        for (ProtoVisual visual : getProtoVisuals()) {
            if (visual.getVisualType() == VisualType.PRIMARY && visual.getVisualOrientation() == oppositeVisualOrientation) {
                return visual;
            }
        }

        return null;
    }

    /**
     * The road piece is chosen from this entity's id and a mask of neighbouring road tiles; the
     * mapping itself lives in RoadProto.
     */
    public int getRoadProtoEntityIDForNeighbourMask(int neighbourMask) {
        return RoadProto.getProtoIdForNeighbourMask(this._objectId, neighbourMask);
    }

    /**
     * Looks up by the id passed in rather than this entity's own id, so it can fetch the visual
     * for the road variant picked by getRoadProtoEntityIDForNeighbourMask.
     */
    public ProtoVisual getRoadProtoVisualForEntityID(int pProtoEntityID) {
        return _protoDatabase.getPrimaryProtoVisualByProtoEntityId(pProtoEntityID);
    }
    /**
     * Not cached, unlike getProtoVisuals: each call queries the database for this entity's visual
     * at the given stage.
     */
    public ProtoVisual getProtoVisualByStage(EntityStage stage) {
        return _protoDatabase.getProtoVisualByProtoEntityIdAndStage(this._objectId, stage);
    }

    /**
     * Queried on every call; with an unset parent id (0) the result depends on how the database
     * treats id 0.
     */
    protected ProtoBase getParentProtoEntity() {
        return _protoDatabase.getProtoEntityById(_parentProtoEntityId);
    }

    /**
     * Resolves _prerequisiteTypeId to an entity proto through a fresh database lookup on each
     * call.
     */
    protected ProtoBase getPrerequisiteType() {
        return _protoDatabase.getProtoEntityById(_prerequisiteTypeId);
    }

    protected String getBuildDescription() {
        return _buildDescription;
    }

    // Values are read by column index of the protoEntities table
    public ProtoEntity(Cursor cursor, ProtoDatabase pDb) {
        // The superclass constructor reads its own columns from the same cursor first. Every later
        // getX(cursor, n) call reads column n, so these indexes must match the table's column
        // order exactly; an inserted or reordered column would shift values into the wrong fields
        // without any error.
        super(cursor, pDb);

        this._movementSpeed = getDouble(cursor, 53);
        this._xpReward = getInt(cursor, 86);
        this._decalZOrder = getInt(cursor, 35);
        this._canFlip = getBoolean(cursor, 24);
        this._goldSellValue = getInt(cursor, 42);
        this._xpSellValue = getInt(cursor, 87);
        this._icon = getString(cursor, 46);
        this._selectSound = getString(cursor, 79);
        this._selectWhileGrowingSound = getString(cursor, 80);
        this._gatherSound = getString(cursor, 77);
        this._placedSound = getString(cursor, 78);
        this._npcAvatar = getString(cursor, 55);
        this._obstructionWidth = getInt(cursor, 56);
        this._obstructionHeight = getInt(cursor, 57);
        // For example, width 0 and height 2 gives true; only 0 by 0 counts as having no
        // obstruction size.
        this._hasObstructionSize = this._obstructionWidth != 0 || this._obstructionHeight != 0;
        this._xpTradeValue = getInt(cursor, 88);
        this._goldTradeValue = getInt(cursor, 43);
        this._probId = getInt(cursor, 3);
        this._loveId = getInt(cursor, 2);
        this._breedCostTableId = getInt(cursor, 5);
        this._nestProtoEntityId = getInt(cursor, 6);
        this._deliveryTime = getInt(cursor, 37);
        this._witheredTime = getInt(cursor, 85);
        this._deliveryCashCost = getInt(cursor, 36);
        this._babyGoldCost = getInt(cursor, 13);
        this._moveChildCost = getInt(cursor, 52);
        this._maxNumResident = getInt(cursor, 50);
        this._residenceProtoEntityId = getInt(cursor, 1);
        this._totalResidentLimit = getInt(cursor, 50);
        this._babyMinWeight = getInt(cursor, 15);
        this._babyMaxWeight = getInt(cursor, 14);
        this._cleanedXpBonus = getInt(cursor, 30);
        this._cleanedGoldBonus = getInt(cursor, 28);
        this._cleanedXpReward = getInt(cursor, 31);
        this._cleanedGoldReward = getInt(cursor, 29);
        this._happyXpReward = getInt(cursor, 45);
        this._happyGoldReward = getInt(cursor, 44);
        this._pettedXpBonus = getInt(cursor, 61);
        this._pettedGoldBonus = getInt(cursor, 59);
        this._pettedXpReward = getInt(cursor, 62);
        this._pettedGoldReward = getInt(cursor, 60);
        this._animalSchemaId = getInt(cursor, 4);
        this._lockedOnAchievementLevel = getInt(cursor, 48);


        // Set _animalPoints
        String lAnimalString = getString(cursor, 10);
        // Column 10 holds a flat comma list x1,y1,x2,y2,...; tokens are not trimmed, so a space
        // such as "10, 20" makes Integer.parseInt throw NumberFormatException out of the
        // constructor.
        if (!TextUtils.isEmpty(lAnimalString)) {
            String[] lPoints = lAnimalString.split(",");

            // Halving the token count gives the number of complete pairs; an odd trailing token is
            // ignored, so "10,20,30,40,50" yields two points.
            int lNumPoints = lPoints.length >> 1;
            // Eight tokens give four pairs, capped to three; the fourth pair is never parsed.
            if (lNumPoints > MAX_ANIMAL_POINTS) lNumPoints = MAX_ANIMAL_POINTS;

            _animalPoints = new Point[lNumPoints];
            for (int lIndex = 0; lIndex < lNumPoints; ++lIndex) {
                // Pair i takes tokens 2i and 2i+1, so with "10,20,30,40" point 1 is (30,40).
                _animalPoints[lIndex] = new Point(Integer.parseInt(lPoints[lIndex << 1]),
                        Integer.parseInt(lPoints[(lIndex << 1) + 1]));
            }
        }

        // Never read from the cursor, so the related helpers see no extra obstruction points after
        // construction.
        _additionalObstructionData = null;

        // Starts empty so getShiftProducts returns a list rather than null right after
        // construction.
        _shiftProducts = new ArrayList<ProtoProduct>();

        // Column 67 holds repeating triples "entityId, x, y"; trimming first lets an all-blank
        // value count as empty.
        String props = getString(cursor,67,"").trim();
        if (props!=null&&props.length()>0){
            // The regex drops whitespace around each comma, so "12 , 3.5 , 7" splits into three
            // clean tokens.
            String [] lms = props.split("\\s*,\\s*");

            int lLength = lms.length/3;
            // A token count that is not a multiple of three leaves _props null rather than
            // building partial entries; for example, five tokens are rejected as a whole.
            if (lms.length%3 !=0 || lLength <=0) //the data is valid only if it is a non-empty multiple of three
            {
                //invalid data
            }
            else
            {
                // One ProtoProp per triple; six tokens give two props.
                _props = new ProtoProp[lLength];

                int lBaseIndex = 0;
                for(int i=0;i<_props.length;i++){
                    lBaseIndex = i*3;

                    // Coordinates go through Float and then intValue, which truncates toward zero,
                    // so "3.9" becomes 3 and "-2.7" becomes -2. The id uses Integer.valueOf, so a
                    // decimal id like "12.0" throws NumberFormatException out of the constructor.
                    _props[i] = new ProtoProp(Integer.valueOf(lms[lBaseIndex]),Float.valueOf(lms[lBaseIndex+1]).intValue() ,Float.valueOf(lms[lBaseIndex+2]).intValue());
                }
            }
        }
        // A fresh point set before parsing, so a missing or malformed nest value still leaves a
        // usable (0,0).
        this._nestPoint = new Point(0,0);
        String tempNestPos = getString(cursor, 54);
        if (!TextUtils.isEmpty(tempNestPos)) {
            String [] nestPoints = tempNestPos.trim().split(",");
            // Exactly two tokens are required; "5,6,7" or "5" keeps the default (0,0).
            if (nestPoints.length==2){
                // Tokens are not trimmed after the split, so "5, 6" throws NumberFormatException
                // on " 6".
                this._nestPoint.x = Integer.valueOf(nestPoints [0]);
                this._nestPoint.y = Integer.valueOf(nestPoints[1]);
            }

        }
    }


    protected boolean isDecoration() {
        return this._type == EntityType.DECORATION;
    }

    /**
     * Zoo habitats and zoo animals count as residential alongside RESIDENCE, which makes them
     * residential for the map layer and for power granting.
     */
    protected boolean isResidential() {
        return this.isZooHabitat() || this.isZooAnimal() || this._type == EntityType.RESIDENCE;
    }

    /**
     * Any nonzero residence link marks the entity as living inside another entity.
     */
    protected boolean isResident() {
        return this._residenceProtoEntityId != 0;
    }

    /**
     * Simply the negation of isResident, so any entity without a residence link counts, including
     * roads and decorations.
     */
    protected boolean isResidence() {
        return !this.isResident();
    }

    /**
     * Same test as isZooGrasslandHabitat; both check the GRASSLAND subtype.
     */
    protected boolean isZooGrassHabitat() {
        return this.isZooHabitat() && this._subHabitatType == EntitySubHabitatType.GRASSLAND;
    }

    protected boolean isZooGrasslandHabitat() {
        return this.isZooHabitat() && this._subHabitatType == EntitySubHabitatType.GRASSLAND;
    }

    protected boolean isZooDesertHabitat() {
        return this.isZooHabitat() && this._subHabitatType == EntitySubHabitatType.DESERT;
    }

    protected boolean isZooJungleHabitat() {
        return this.isZooHabitat() && this._subHabitatType == EntitySubHabitatType.JUNGLE;
    }

    /**
     * Same test as isZooWaterHabitat; the WATER subtype covers ocean habitats.
     */
    protected boolean isZooOceanHabitat() {
        return this.isZooHabitat() && this._subHabitatType == EntitySubHabitatType.WATER;
    }

    protected boolean isZooWaterHabitat() {
        return this.isZooHabitat() && this._subHabitatType == EntitySubHabitatType.WATER;
    }

    /**
     * Rarity only matters for zoo animals; a common non-animal returns false.
     */
    protected boolean isZooAnimalCommon() {
        return this.isZooAnimal() && this._rarity == EntityRarityType.COMMON;
    }

    protected boolean isZooAnimalUncommon() {
        return this.isZooAnimal() && this._rarity == EntityRarityType.UNCOMMON;
    }

    protected boolean isZooAnimalRare() {
        return this.isZooAnimal() && this._rarity == EntityRarityType.RARE;
    }

    protected boolean isZooAnimalEpic() {
        return this.isZooAnimal() && this._rarity == EntityRarityType.EPIC;
    }

    protected boolean isStorageBuilding() {
        return _type == EntityType.STORAGE;
    }

    protected boolean isBusiness() {
        return this._type == EntityType.BUSINESS;
    }

    protected boolean isFactory() {
        return this._type == EntityType.FACTORY;
    }

    protected boolean isFarmPlot() {
        return this._type == EntityType.PLOT;
    }

    /**
     * Checks run in order: ROAD and BRIDGE both map to the road layer, RIVER to its own layer,
     * then residential, then business. A zoo animal therefore lands on the residential layer, and
     * an entity that matches none of these, such as a FACTORY, gets NONE.
     */
    protected ObjectMapType getObjectMapType() {
        return _type == EntityType.ROAD ? ObjectMapType.OBJECT_MAP_TYPE_ROAD :
                (this._type == EntityType.BRIDGE) ? ObjectMapType.OBJECT_MAP_TYPE_ROAD :
                        (this._type == EntityType.RIVER) ? ObjectMapType.OBJECT_MAP_TYPE_RIVER :
                                isResidential() ? ObjectMapType.OBJECT_MAP_TYPE_RESIDENTIAL :
                                        isBusiness() ? ObjectMapType.OBJECT_MAP_TYPE_BUSINESS :
                                                ObjectMapType.OBJECT_MAP_TYPE_NONE;
    }

    /**
     * Switches on _type, so a null type throws NullPointerException. Solid structures block
     * everything, road-like pieces block as roads, and zoo animals only block wandering; any other
     * type blocks nothing.
     */
    protected ObstructionType getObstructionType() {
        switch (_type) {
            case ZOO_HABITAT_EXTENSION:
            case ZOO_HABITAT:
            case BUILDING:
            case DEBRIS:
            case FACTORY:
            case RESIDENCE:
            case BUSINESS:
            case PLOT:
                return ObstructionType.ALL;
            case BRIDGE:
            case RIVER:
            case ROAD:
                return ObstructionType.ROAD;
            case ZOO_ANIMAL:
                return ObstructionType.WANDER;
            default:
                return ObstructionType.NONE;
        }
    }

    /**
     * A second classification, separate from getObstructionType, that describes how moving
     * entities use paths: vehicles drive and villagers walk.
     */
    protected ObstructionType getPathingObstructionType() {
        switch (_type) {
            case VEHICLE:
                return ObstructionType.DRIVE;
            case VILLAGER:
                return ObstructionType.WALK;
            default:
                return ObstructionType.NONE;
        }
    }

    protected boolean hasAdditionalObstructionData() {
        return this._additionalObstructionData != null && this._additionalObstructionData.length > 0;
    }

    /**
     * Returns a new (0,0) point when there is no data, so callers need no null check; the point
     * returned is not tied to any stored array.
     */
    protected Point firstAdditionalObstructionData() {
        return this.getNumAdditionalObstructionData() > 0 ? this._additionalObstructionData[0] : new Point(0, 0);
    }

    /**
     * Roads and bridges use their extra obstruction points as sidewalks; any other type treats
     * them as entrances.
     */
    public ObstructionType getAdditionalObstructionDataType() {
        return this._type == EntityType.ROAD || this._type == EntityType.BRIDGE ? ObstructionType.SIDEWALK : ObstructionType.ENTRANCE;
    }

    public Point[] getAdditionalObstructionData() {
        return this._additionalObstructionData;
    }

    public Point[] getAnimalPoints() {
        return this._animalPoints;
    }

    public int getBabyGoldCost() {
        return this._babyGoldCost;
    }

    public int getBabyMaxWeight() {
        return this._babyMaxWeight;
    }

    public int getBabyMinWeight() {
        return this._babyMinWeight;
    }

    public int getBaseMaterialType() {
        return this._baseMaterialType;
    }

    public String getBuildCompleteSound() {
        return this._buildCompleteSound;
    }

    public int getBuildStageEnergyCost() {
        return this._buildStageEnergyCost;
    }

    public int getBuildStageXpGranted() {
        return this._buildStageXpGranted;
    }

    public int getBuildStagesRequired() {
        return this._buildStagesRequired;
    }

    public double getBuildTime() {
        return this._buildTime;
    }

    /**
     * Covers businesses, residences, zoo habitats and zoo animals, since isResidential includes
     * both zoo cases.
     */
    public boolean canAddNPCs() {
        return this.isBusiness() || this.isResidential();
    }

    /**
     * True if the entity takes part in the power network in any role: consumer, source or
     * connector.
     */
    public boolean doesCausePowerRecalculation() {
        return this.doesNeedPower() || this.doesGrantPower() || this.doesBridgePower();
    }

    /**
     * Residential includes zoo entries, so those are removed again here; the net effect is that
     * plain residences and businesses need power while zoo habitats and animals do not.
     */
    public boolean doesNeedPower() {
        return !this.isFarmPlot() && (this.isBusiness() || this.isResidential()) && !this.isZooHabitat() && !this.isZooAnimal();
    }

    /**
     * Every residential entity grants power, including zoo habitats and animals that need none
     * themselves.
     */
    public boolean doesGrantPower() {
        return this.isResidential();
    }

    /**
     * Roads and bridges carry power between the entities they connect.
     */
    public boolean doesBridgePower() {
        return this._type == EntityType.ROAD || this._type == EntityType.BRIDGE;
    }

    /**
     * Fetches on every call; the result is not cached on this instance.
     */
    public List<ProtoEntity> getChildProtoEntities() {
        return _protoDatabase.getChildProtoEntitiesByParentId(this._objectId);
    }

    public int getCleanedXpBonus() {
        return this._cleanedXpBonus;
    }

    public int getCleanedGoldBonus() {
        return this._cleanedGoldBonus;
    }

    public int getCleanedGoldReward() {
        return this._cleanedGoldReward;
    }

    public int getCleanedXpReward() {
        return this._cleanedXpReward;
    }

    public int getConsumeGoods() {
        return this._consumeGoods;
    }

    public int getDecalZOrder() {
        return this._decalZOrder;
    }

    public int getDeliveryCashCost() {
        return this._deliveryCashCost;
    }

    public int getDeliveryTime() {
        return this._deliveryTime;
    }

    public int getFriendSlots() {
        return this._friendSlots;
    }

    public String getGatherSound() {
        return this._gatherSound;
    }

    public int getCashCost() {
        return this._cashCost;
    }

    public int getGoldCost() {
        return this._goldCost;
    }

    public int getGoldReward() {
        return this._goldReward;
    }

    public int getGoldSellValue() {
        return this._goldSellValue;
    }

    public int getXpSellValue() {
        return this._xpSellValue;
    }

    public int getHappyGoldReward() {
        return this._happyGoldReward;
    }

    public int getHappyXpReward() {
        return this._happyXpReward;
    }

    public int getPettedXpBonus() {
        return this._pettedXpBonus;
    }

    public int getPettedGoldBonus() {
        return this._pettedGoldBonus;
    }

    public int getPettedXpReward() {
        return this._pettedXpReward;
    }

    public int getPettedGoldReward() {
        return this._pettedGoldReward;
    }

    public boolean hasObstructionSize() {
        return this._hasObstructionSize;
    }

    public boolean hasWebView() {
        return this._hasWebView;
    }

    public String getIcon() {
        return this._icon;
    }

    public boolean isNewStoreItem() {
        return this._isNewStoreItem;
    }

    public int getLockedOnAchievementLevel() {
        return this._lockedOnAchievementLevel;
    }

    public int getMaxNumResident() {
        return this._maxNumResident;
    }

    /**
     * Null-safe count: 0 for a null array, otherwise its length.
     */
    public int getNumAdditionalObstructionData() {
        return this._additionalObstructionData == null ? 0 : this._additionalObstructionData.length;
    }

    public int getObstructionWidth() {
        return this._obstructionWidth;
    }

    public int getObstructionHeight() {
        return this._obstructionHeight;
    }

    public String getPlacedSound() {
        return this._placedSound;
    }

    public int getPrerequisiteAmount() {
        return this._prerequisiteAmount;
    }

    public boolean doesProhibitEdit() {
        return this._prohibitEdit;
    }

    public boolean doesProhibitMove() {
        return this._prohibitMove;
    }

    public boolean doesProhibitSell() {
        return this._prohibitSell;
    }

    public EntityRarityType getRarity() {
        return this._rarity;
    }

    public int getRequiredEnergy() {
        return this._requiredEnergy;
    }

    /**
     * Null until addRequiredItems has run.
     */
    public Map<Integer, Pair<ProtoInventoryItem, Integer>> getRequiredItems() {
        return this._requiredItems;
    }

    public int getRequiredLevel() {
        return this._requiredLevel;
    }

    public int getRequiredNeighbors() {
        return this._requiredNeighbors;
    }

    public int getRequiredPopulation() {
        return this._requiredPopulation;
    }


    public int getResidenceYield() {
        return this._residenceYield;
    }

    // fixed value; the actual resident count is not computed
    public int getResidentCount() {
        return 2;
    }

    public String getSelectSound() {
        return this._selectSound;
    }

    public String getSelectWhileGrowingSound() {
        return this._selectWhileGrowingSound;
    }

    /**
     * Returns the field itself, so items a caller adds become part of this proto's list.
     */
    public List<ProtoProduct> getShiftProducts() {
        return this._shiftProducts;
    }

    public int getStorageCapacity() {
        return this._storageCapacity;
    }

    public EntitySubAnimalType getSubAnimalType() {
        return this._subAnimalType;
    }

    public EntitySubHabitatType getSubHabitatType() {
        return this._subHabitatType;
    }

    public int getTotalResidentLimit() {
        return this._totalResidentLimit;
    }

    public int getWitheredTime() {
        return this._witheredTime;
    }

    public int getXpReward() {
        return this._xpReward;
    }

    /**
     * Null when the props column was empty or malformed.
     */
    public ProtoProp[] getProps(){
        return this._props;
    }



    /**
     * One prop placement: the id of the entity to place and its integer offset, truncated from the
     * stored float values.
     */
    public static class ProtoProp
    {
        public int _protoEntityId;
        public int _x;
        public int _y;

        public ProtoProp(int id,int x,int y){
            this._protoEntityId = id;
            this._x = x;
            this._y = y;

        }
    }

    /**
     * Rebuilds the map from scratch on each call, so earlier entries are discarded.
     * _tempRequiredItems must be set beforehand or the loop throws NullPointerException. Each
     * element must be a JSON object with integer itemId and required values; otherwise
     * JSONException propagates and leaves the map partly filled. A repeated itemId keeps only the
     * later count: entries {1,2} then {1,5} leave item 1 requiring 5.
     */
    public void addRequiredItems() throws JSONException {
        _requiredItems = new HashMap<Integer, Pair<ProtoInventoryItem, Integer>>();

        JSONObject jRequiredObject;
        int itemId;
        ProtoInventoryItem requiredItem;
        int numRequired;

        for(int i =0 ;i<_tempRequiredItems.length();i++){

            jRequiredObject = _tempRequiredItems.getJSONObject(i);
            itemId = jRequiredObject.getInt(FIELD_ITEM_ID);
            // The database lookup result is stored as is, so the pair may hold whatever the
            // database returns for an unknown id.
            requiredItem = _protoDatabase.
                    getProtoInventoryItemById(itemId);
            numRequired = jRequiredObject.getInt(FIELD_REQUIRED);

            this._requiredItems.put(itemId,new Pair<ProtoInventoryItem, Integer>(requiredItem, numRequired));

        }

    }

    /**
     * Returns null for an item that is not required, so a caller unboxing the result into an int
     * would throw. addRequiredItems must have run first, otherwise _requiredItems is null and this
     * throws NullPointerException.
     */
    public Integer getNumberOfItemsRequired(int pRequiredInventoryItemId) {

        Pair<ProtoInventoryItem,Integer> i = _requiredItems.get(pRequiredInventoryItemId);
        return (i == null) ? null : i.second;
    }

    /**
     * Same lookup as getNumberOfItemsRequired but returns the resolved item; null when the id is
     * not listed.
     */
    public ProtoInventoryItem getInventoryItemObjectFromRequiredItemsArray(int pRequiredInventoryItemId) {
        Pair<ProtoInventoryItem,Integer> i = _requiredItems.get(pRequiredInventoryItemId);

        return (i == null) ? null : i.first;
    }


}
