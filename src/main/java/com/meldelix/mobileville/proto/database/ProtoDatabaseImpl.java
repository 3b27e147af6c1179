/*
 * Reads prototype definitions (entities, inventory items, quests, visuals, levels and more) from
 * an Android SQLite database and turns each row into a Proto object. Nearly every query method
 * follows the same pattern: run a query, walk the cursor, hand each row to a private allocate
 * method, log any exception, and close the cursor in a finally block. The allocate methods return
 * null when the cursor has no current row. Several of them add localized names through
 * ZMLocalization, and several record whether the row's minAssetVersion is within the client asset
 * version held in BaseUserSettings. Storks, banned words, visitor actions and levels are kept in
 * fields after their first load, while every other lookup queries the database again on each call.
 */
package com.meldelix.mobileville.proto.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.EntitySubHabitatType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.QuestDataType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.enums.VisualType;
import com.meldelix.mobileville.proto.AnimalInteractionType;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.mobileville.proto.ProtoAnimalSchema;
import com.meldelix.mobileville.proto.ProtoBase;
import com.meldelix.mobileville.proto.ProtoConsumable;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.proto.ProtoExpedition;
import com.meldelix.mobileville.proto.ProtoFeed;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.proto.ProtoLoveTable;
import com.meldelix.mobileville.proto.ProtoProduct;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.proto.ProtoQuestData;
import com.meldelix.mobileville.proto.ProtoSound;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.mobileville.proto.ProtoVisitorAction;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.proto.ProtoZooRating;
import com.meldelix.mobileville.proto.factory.ProtoInventoryItemFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class ProtoDatabaseImpl implements ProtoDatabase
{
    /**
     * Log tag used by logException, taken from the class's simple name.
     */
    private static final String TAG = ProtoDatabaseImpl.class.getSimpleName();
    /**
     * Store category passed to getProtoUpgradesByCategory when looking for the gold-priced
     * expansion upgrade.
     */
    private static final String STORE_CATEGORY_EXPANSIONS = "Expansions";

    public static final String PROTO_BANNED_WORDS_TABLE_NAME = "protoBannedWords";
    public static final String HABITAT_TYPE_HOLIDAY = "Holiday";

    private ZMLocalization _locManager;
    private BaseUserSettings _userSettings;
    private ProtoInventoryItemFactory _protoInventoryItemFactory;
    /**
     * Cache for getAllStorks. It stays null until one full read succeeds, and afterwards every
     * call returns this same list instance, so any change a caller makes to it is seen by later
     * callers.
     */
    private ArrayList<ProtoInventoryItem> _allStorks = null;
    /**
     * Filled together with _protoLevelsOrdered by loadProtoLevelsFromDb. This one is keyed by each
     * level's own number, for direct lookup.
     */
    private HashMap<Integer, ProtoLevel> _protoLevelsByLevel;
    /**
     * Same ProtoLevel objects as _protoLevelsByLevel, held in ascending "level" order so that the
     * last element is the highest level.
     */
    private ArrayList<ProtoLevel> _protoLevelsOrdered;
    /**
     * Lazy cache for getProtoVisitorActions, which the filtering and lookup methods below also
     * read.
     */
    private ArrayList<ProtoVisitorAction> _protoVisitorActions;
    /**
     * Lazy cache for getProtoBannedWords. Null means no load has been attempted yet, or the query
     * itself failed.
     */
    private ArrayList<String> _protoBannedWords;
    private SQLiteDatabase _db;

    /**
     * The inventory item factory is created here and used only by allocateProtoInventoryItem. The
     * database and localization manager are held as given. The user settings may be null, and the
     * version checks below handle that case.
     */
    public ProtoDatabaseImpl(ZMLocalization locManager, BaseUserSettings userSettings, SQLiteDatabase db) {
        this._locManager = locManager;
        this._userSettings = userSettings;
        this._protoInventoryItemFactory = new ProtoInventoryItemFactory();
        this._db = db;
    }

    public void clearCaches() {

    }

    /**
     * Giftable is stored as the text "t", so the filter compares against that literal. Row order
     * is whatever the database returns. If an exception occurs, the rows read so far are still
     * returned.
     */
    public ArrayList<ProtoInventoryItem> getAllGiftableItems()
    {
        Cursor cursor = null;
        ArrayList<ProtoInventoryItem> all = new ArrayList<ProtoInventoryItem>();

        try {
            cursor = _db.query("protoInventoryItems", null,
                    "giftable = ?", new String[] {"t"}, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoInventoryItem inventoryProto = allocateProtoInventoryItem(cursor);
                all.add(inventoryProto);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Returns the cached list once it exists. The cache is written only after the loop finishes,
     * so a failed read returns a partial list without caching it, and the next call queries again.
     */
    public ArrayList<ProtoInventoryItem> getAllStorks() {
        if (_allStorks != null) {
            return _allStorks;
        }

        Cursor cursor = null;
        ArrayList<ProtoInventoryItem> all = new ArrayList<ProtoInventoryItem>();

        try {
            cursor = _db.query("protoInventoryItems", null,
                    "className = ?",
                    new String[] { "CStork" },
                    null, null, "id ASC");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoInventoryItem inventoryProto = allocateProtoInventoryItem(cursor);
                all.add(inventoryProto);
            }

            _allStorks = all;
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Returns null when no row has this id. On an empty cursor, moveToFirst leaves it after the
     * last row, and allocateProtoInventoryItem then returns null.
     */
    public ProtoInventoryItem getProtoInventoryItemById(int protoId)
    {
        Cursor cursor = null;
        ProtoInventoryItem proto = null;

        try {
            cursor = _db.query("protoInventoryItems", null,
                    "id = ?",
                    new String[] { Integer.toString(protoId) },
                    null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoInventoryItem(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * The store category is bound as a parameter, while the class names are fixed literals in the
     * IN list.
     */
    public ArrayList<ProtoConsumable> getProtoConsumablesByCategory(String storeCategory)
    {
        Cursor cursor = null;
        ArrayList<ProtoConsumable> all = new ArrayList<ProtoConsumable>();

        try {
            StringBuilder stringQuery = new StringBuilder();
            stringQuery.append("select * from ");
            stringQuery.append("protoInventoryItems");
            stringQuery.append(" where ");
            stringQuery.append("storeCategory");
            stringQuery.append(" = ? AND ");
            stringQuery.append("className");
            stringQuery.append(" in (");
            stringQuery.append("'CCurrency','CEnergy','CLove','CSocialCurrency','CStork'");
            stringQuery.append(")");
            
            cursor = _db.rawQuery(stringQuery.toString(),new String[] { storeCategory });
        
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoInventoryItem protoItem = allocateProtoInventoryItem(cursor);
                // The factory decides the concrete type. Rows whose object is not a
                // ProtoConsumable are dropped, so the result may be shorter than the row count.
                if (protoItem instanceof ProtoConsumable) {
                    all.add((ProtoConsumable) protoItem);
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Love packages are the CLove items filed under the "Items" store category.
     */
    public ArrayList<ProtoInventoryItem> getProtoLovePackages() {
        Cursor cursor = null;
        ArrayList<ProtoInventoryItem> packages = new ArrayList<ProtoInventoryItem>();

        try {
            cursor = _db.query("protoInventoryItems", null,
                    "className = ? AND storeCategory = ?",
                    new String[] { "CLove", "Items" }, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                packages.add(allocateProtoInventoryItem(cursor));
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return packages;
    }

    /**
     * Reads the whole protoSounds table with no filter or ordering.
     */
    public ArrayList<ProtoSound> getAllProtoSounds()
    {
        Cursor cursor = null;
        ArrayList<ProtoSound> all = new ArrayList<ProtoSound>();

        try {
            cursor = _db.query("protoSounds", null, null, null, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoSound protoSound = allocateProtoSound(cursor);
                all.add(protoSound);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Single-row lookup by id. It returns null if no row matches or if the read throws.
     */
    public ProtoAnimalSchema getProtoAnimalSchemaById(int animalSchemaId)
    {
        Cursor cursor = null;
        ProtoAnimalSchema proto = null;

        try {
            cursor = _db.query("protoAnimalSchema", null,
                    "id = ?",
                    new String[] { Integer.toString(animalSchemaId) }, null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoAnimalSchema(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Loads once and keeps the list. The field is assigned before the loop, so if a row read fails
     * partway, the cached list keeps the words added so far, and later calls return it without
     * querying again.
     */
    public ArrayList<String> getProtoBannedWords() {
        if (_protoBannedWords == null) {
            Cursor cursor = null;

            try {
                cursor = _db.query(PROTO_BANNED_WORDS_TABLE_NAME, null, null, null, null, null, null);
                cursor.moveToFirst();

                // Capacity is the row count, but fewer entries may be added because null and empty
                // values are skipped.
                _protoBannedWords = new ArrayList<String>(cursor.getCount());

                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Only column 0 is read. The word is taken from the first column of the table,
                    // whatever its name.
                    if (!cursor.isNull(0)) {
                        String bannedWord = cursor.getString(0);
                        if (!TextUtils.isEmpty(bannedWord)) {
                            _protoBannedWords.add(bannedWord);
                        }
                    }
                }
            }
            catch (Exception e) {
                logException(e);
            }
            finally {
                closeCursor(cursor);
            }
        }

        return _protoBannedWords;
    }

    /**
     * The orderBy string goes straight into ORDER BY. Null leaves the order to the database. The
     * habitatType number is compared against the habitatId column.
     */
    public ArrayList<ProtoExpedition> getProtoExpeditionsByHabitatType(int habitatType, String orderBy) {
        Cursor cursor = null;
        ArrayList<ProtoExpedition> allExpeditions = new ArrayList<ProtoExpedition>();

        try {
            cursor = _db.query("protoExpeditions", null,
                    "habitatId = ?",
                    new String[] { Integer.toString(habitatType) },
                    null, null, orderBy);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                allExpeditions.add(allocateProtoExpedition(cursor));
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return allExpeditions;
    }

    /**
     * Every expedition in the table, unfiltered and unordered.
     */
    public ArrayList<ProtoExpedition> getProtoExpeditions() {
        Cursor cursor = null;
        ArrayList<ProtoExpedition> allExpeditions = new ArrayList<ProtoExpedition>();

        try {
            cursor = _db.query("protoExpeditions", null, null, null, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                allExpeditions.add(allocateProtoExpedition(cursor));
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return allExpeditions;
    }

    /**
     * Same pattern as the habitat lookup, but filtered on animalId.
     */
    public ArrayList<ProtoExpedition> getProtoExpeditionsByAnimalId(int animalType, String orderBy) {
        Cursor cursor = null;
        ArrayList<ProtoExpedition> allExpeditions = new ArrayList<ProtoExpedition>();

        try {
            cursor = _db.query("protoExpeditions", null,
                    "animalId = ?",
                    new String[] { Integer.toString(animalType) },
                    null, null, orderBy);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoExpedition expedition = allocateProtoExpedition(cursor);
                allExpeditions.add(expedition);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return allExpeditions;
    }

    /**
     * Looks a feed up by its name column. If several rows share the name, the first row the
     * database returns is used.
     */
    public ProtoFeed getProtoFeedByKey(String protoFeedKey) {
        Cursor cursor = null;
        ProtoFeed protoFeed = null;

        try {
            cursor = _db.query("protoFeeds", null,
                    "name = ?",
                    new String[] { protoFeedKey },
                    null, null, null);

            // allocateProtoFeed builds from the current row without checking the cursor position,
            // so this lookup relies on the key having a matching row.
            cursor.moveToFirst();
            protoFeed = allocateProtoFeed(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoFeed;
    }

    /**
     * Returns null when no love table has this id.
     */
    public ProtoLoveTable getProtoLoveTableById(int loveId) {
        Cursor cursor = null;
        ProtoLoveTable proto = null;

        try {
            cursor = _db.query("protoLoveTables", null,
                    "id = ?",
                    new String[] { Integer.toString(loveId) }, null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoLoveTable(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * The love map key pairs the parent's rarity key with itself, joined by "-". The array index
     * is the child's rarity ordinal minus one. Example: a parent whose rarity key is K and a child
     * whose rarity ordinal is 2 read element 1 of the array stored under "K-K".
     */
    public int getLoveCostForChild(ProtoEntity childProtoEntity, ProtoEntity parentProtoEntity) {
        ProtoLoveTable protoLoveTable = getProtoLoveTableById(childProtoEntity._loveId);
        String sParentRarity = parentProtoEntity._rarity.getKey();
        return protoLoveTable._loveMap.get(sParentRarity+"-"+sParentRarity)[childProtoEntity._rarity.ordinal()-1];
    }

    /**
     * Single-row lookup by id. It returns null when no upgrade matches.
     */
    public ProtoUpgrade getProtoUpgradeById(int protoUpgradeId) {
        Cursor cursor = null;
        ProtoUpgrade protoUpgrade = null;

        try {
            cursor = _db.query("protoUpgrades", null,
                    "id = ?",
                    new String[] { String.format("%d", protoUpgradeId) }, null, null, null);

            cursor.moveToFirst();
            protoUpgrade = allocateProtoUpgrade(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoUpgrade;
    }

    /**
     * Every upgrade in one store category, in database order.
     */
    public ArrayList<ProtoUpgrade> getProtoUpgradesByCategory(String storeCategory) {
        Cursor cursor = null;
        ArrayList<ProtoUpgrade> upgrades = new ArrayList<ProtoUpgrade>();

        try {

            cursor = _db.query("protoUpgrades", null,
                    "storeCategory = ?",
                    new String[] { storeCategory }, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoUpgrade protoUpgrade = allocateProtoUpgrade(cursor);
                upgrades.add(protoUpgrade);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return upgrades;
    }

    /**
     * Scans from the end of the list and stops at the first gold-priced upgrade, so it returns the
     * last gold upgrade in the order the expansion query produced. It returns null if none is
     * gold. Example: with upgrades [gold A, cash B, gold C], it returns C.
     */
    public ProtoUpgrade getProtoUpgradeForCoinExpansion() {
        ArrayList<ProtoUpgrade> allUpgrades = getProtoUpgradesByCategory(STORE_CATEGORY_EXPANSIONS);
        ProtoUpgrade expUpgrade = null;
        int totalUpgrades = (allUpgrades == null) ? 0 : allUpgrades.size();

        for (int index = totalUpgrades - 1; index >= 0; index--) {
            ProtoUpgrade protoUpgrade = allUpgrades.get(index);
            if (protoUpgrade.getResourceType() == ResourceType.GOLD) {
                expUpgrade = protoUpgrade;
                break;
            }
        }

        return expUpgrade;
    }

    /**
     * Lazy load shared by the two methods below. The list is assigned before rows are read, so a
     * failure partway leaves a partial list cached. If the query itself fails, the field stays
     * null and null is returned.
     */
    public ArrayList<ProtoVisitorAction> getProtoVisitorActions() {
        if (_protoVisitorActions == null) {
            Cursor cursor = null;

            try {
                cursor = _db.query("protoVisitorActions", null, null, null, null, null, null);
                cursor.moveToFirst();

                _protoVisitorActions = new ArrayList<ProtoVisitorAction>(cursor.getCount());

                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    ProtoVisitorAction protoVisitorAction = allocateProtoVisitorAction(cursor);
                    _protoVisitorActions.add(protoVisitorAction);
                }
            }
            catch (Exception e) {
                logException(e);
            }
            finally {
                closeCursor(cursor);
            }
        }

        return _protoVisitorActions;
    }

    /**
     * Returns null only when the cache could not be loaded. Iterating backwards means the result
     * lists the allowed actions in reverse cache order.
     */
    public ArrayList<ProtoVisitorAction> getProtoVisitorActionsAllowedForEntityType(EntityType entityType) {
        ArrayList<ProtoVisitorAction> protoVisitorActions = getProtoVisitorActions();

        if (protoVisitorActions == null) {
            return null;
        }

        ArrayList<ProtoVisitorAction> allowedActions = new ArrayList<ProtoVisitorAction>(protoVisitorActions.size());

        for (int index = protoVisitorActions.size() - 1; index >= 0; index--) {
            ProtoVisitorAction protoVisitorAction = protoVisitorActions.get(index);
            if (protoVisitorAction.isAllowed(entityType)) {
                allowedActions.add(protoVisitorAction);
            }
        }

        return allowedActions;
    }

    /**
     * Compares the action type strings with equals. Because the scan runs from the end, the last
     * matching action wins if several share a type. Returns null when none match.
     */
    public ProtoVisitorAction getProtoVisitorActionByActionType(String actionType) {
        ArrayList<ProtoVisitorAction> protoVisitorActions = getProtoVisitorActions();

        if (protoVisitorActions != null) {
            for (int index = protoVisitorActions.size() - 1; index >= 0; index--) {
                ProtoVisitorAction protoVisitorAction = protoVisitorActions.get(index);
                if ((protoVisitorAction._actionType != null) && protoVisitorAction._actionType.equals(actionType)) {
                    return protoVisitorAction;
                }
            }
        }

        return null;
    }

    /**
     * Single-row lookup by visual id. It returns null when nothing matches.
     */
    public ProtoVisual getProtoVisualById(int protoVisualId) {
        Cursor cursor = null;
        ProtoVisual protoVisual = null;

        try {
            cursor = _db.query("protoVisuals", null,
                    "id = ?",
                    new String[] { Integer.toString(protoVisualId) }, null, null, null);

            cursor.moveToFirst();
            protoVisual = allocateProtoVisual(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoVisual;
    }

    /**
     * Only visuals of the primary type are considered. Ordering by sortId with a limit of 1 picks
     * the one with the lowest sortId.
     */
    public ProtoVisual getPrimaryProtoVisualByProtoEntityId(int protoEntityId) {
        Cursor cursor = null;
        ProtoVisual protoVisual = null;

        try {
            cursor = _db.query("protoVisuals", null,
                    "visualType = ? and protoEntityId = ?",
                    new String[] { VisualType.PRIMARY.getKey(), Integer.toString(protoEntityId) }, null, null, "sortId", "1");

            cursor.moveToFirst();
            protoVisual = allocateProtoVisual(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoVisual;
    }

    /**
     * Returns every visual of the entity, of any type, in database order.
     */
    public ArrayList<ProtoVisual> getProtoVisualByProtoEntityId(int protoEntityId) {
        Cursor cursor = null;
        ArrayList<ProtoVisual> protoVisuals = new ArrayList<ProtoVisual>();

        try {
            cursor = _db.query("protoVisuals", null,
                    "protoEntityId = ?",
                    new String[] { Integer.toString(protoEntityId) }, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                protoVisuals.add(allocateProtoVisual(cursor));
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoVisuals;
    }

    /**
     * The stage is matched by its key. If several visuals share the entity and stage, the first
     * returned row is used.
     */
    public ProtoVisual getProtoVisualByProtoEntityIdAndStage(int protoEntityId, EntityStage stage) {
        Cursor cursor = null;
        ProtoVisual protoVisual = null;

        try {
            cursor = _db.query("protoVisuals", null,
                    "protoEntityId = ? and entityStage = ?",
                    new String[] { Integer.toString(protoEntityId), stage.getKey() }, null, null, null);

            cursor.moveToFirst();
            protoVisual = allocateProtoVisual(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoVisual;
    }

    /**
     * Returns the first rating row of the category, or null if there is none.
     */
    public ProtoZooRating getProtoZooRatingsByCategory(String category) {
        Cursor cursor = null;
        ProtoZooRating proto = null;

        try {
            cursor = _db.query("protoZooRatings", null,
                    "category = ?",
                    new String[] { category }, null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoZooRating(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * SQLite's random() in ORDER BY, with a limit of 1, picks one matching interaction at random
     * on each call. Returns null when no row fits the type and difficulty bracket.
     */
    public ProtoAnimalInteraction getRandomAnimalInteraction(AnimalInteractionType type, int difficultyBracket) {
        Cursor cursor = null;
        ProtoAnimalInteraction proto = null;

        try {
            cursor = _db.query("protoAnimalInteraction", null,
                    "type = ? and difficultyBracket = ?",
                    new String[] { type.getKey(), Integer.toString(difficultyBracket) }, null, null, "random()", "1");

            cursor.moveToFirst();
            proto = allocateProtoAnimalInteraction(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Direct lookup by interaction id, with none of the randomness above.
     */
    public ProtoAnimalInteraction getAnimalInteraction(int protoInteractionId) {
        Cursor cursor = null;
        ProtoAnimalInteraction proto = null;

        try {
            cursor = _db.query("protoAnimalInteraction", null,
                    "id = ?",
                    new String[] { Integer.toString(protoInteractionId) }, null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoAnimalInteraction(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Only quests flagged "t" in enabledAndroid are returned. A disabled quest gives null, just as
     * a missing id does.
     */
    public ProtoQuest getProtoQuest(int protoQuestId) {
        Cursor cursor = null;
        ProtoQuest proto = null;

        try {
            cursor = _db.query("protoQuests", null,
                    "id = ? and enabledAndroid = ?",
                    new String[] { Integer.toString(protoQuestId), "t" }, null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoQuest(cursor);

        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    public ArrayList<ProtoQuest> getProtoQuests(ArrayList<Integer> protoQuestIds) {
        Cursor cursor = null;
        ArrayList<ProtoQuest> protoQuests = new ArrayList<ProtoQuest>();

        // An empty or null id list returns at once, so the IN list below always has at least one
        // id.
        if ((protoQuestIds == null) || (protoQuestIds.size() == 0)) {
            return protoQuests;
        }

        try {

            StringBuilder stringBuffer = new StringBuilder();
            int questIdCount = protoQuestIds.size();

            // Builds a comma-separated id list, then drops the trailing comma. Example: ids [3, 7]
            // give "3,7," and then "3,7".
            for (int index = 0; index < questIdCount; index++) {
                stringBuffer.append(protoQuestIds.get(index));
                stringBuffer.append(",");
            }

            stringBuffer.setLength(stringBuffer.length()-1); // Trim the last comma.
            cursor = _db.query("protoQuests", null,
                    "id in (" + stringBuffer.toString() + ") and enabledAndroid = ?",
                    new String[] { "t" }, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoQuest protoQuest = allocateProtoQuest(cursor);
                // Rows come back in database order, not in the order of the ids asked for. Ids
                // that are missing or disabled are simply absent.
                if (protoQuest != null) {
                    protoQuests.add(protoQuest);
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoQuests;
    }

    /**
     * Copies the set into a list. The set's iteration order does not matter because the query
     * decides the result order.
     */
    public ArrayList<ProtoQuest> getProtoQuests(HashSet<Integer> protoQuestIds) {
        return getProtoQuests(new ArrayList<Integer>(protoQuestIds));
    }

    /**
     * The subquery finds the quests that have a prerequisite row of the completed-quest subtype
     * whose data1 equals the given quest's id. Those quests are then kept only if they are enabled
     * and within the client asset version.
     */
    public ArrayList<ProtoQuest> getProtoQuestsDependantOnPrerequisite(ProtoQuest prerequisiteProtoQuest) {
        Cursor cursor = null;
        ArrayList<ProtoQuest> protoQuests = new ArrayList<ProtoQuest>();

        try {

            String condition = "id in (select protoQuestId from protoQuestDatas"
                    + " where dataType = ? and subType = ? and data1 = ?) and enabledAndroid = ?";

            cursor = _db.query("protoQuests", null, condition,
                    new String[] { QuestDataType.PREREQUISITE.getKey(),
                                QuestDataSubType.COMPLETED_QUEST.getKey(),
                                Integer.toString(prerequisiteProtoQuest._objectId),
                                "t",
                    }, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoQuest protoQuest = allocateProtoQuest(cursor);
                if (protoQuest.isMinAssetVersionMet()) {
                    protoQuests.add(protoQuest);
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoQuests;
    }

    /**
     * Single quest-data row by its own id, not by its quest id.
     */
    public ProtoQuestData getProtoQuestData(int protoQuestDataId) {
        Cursor cursor = null;
        ProtoQuestData proto = null;

        try {
            cursor = _db.query("protoQuestDatas", null,
                    "id = ?",
                    new String[] { Integer.toString(protoQuestDataId) }, null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoQuestData(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Reads every data row of the quest and filters in Java. UNSPECIFIED works as a wildcard for
     * either argument. Example: passing UNSPECIFIED for both returns every row of the quest.
     */
    public ArrayList<ProtoQuestData> getProtoQuestData(int protoQuestId, QuestDataType dataType,
            QuestDataSubType dataSubType) {

        Cursor cursor = null;
        ArrayList<ProtoQuestData> protoQuestData = new ArrayList<ProtoQuestData>();

        try {
            cursor = _db.query("protoQuestDatas", null,
                    "protoQuestId = " + Integer.toString(protoQuestId),
                    null, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoQuestData currentQuestData = allocateProtoQuestData(cursor);

                if (((dataType == QuestDataType.UNSPECIFIED) || (dataType == currentQuestData.getType())) &&
                    ((dataSubType == QuestDataSubType.UNSPECIFIED) || (dataSubType == currentQuestData.getSubType()))) {
                    protoQuestData.add(currentQuestData);
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoQuestData;
    }

    /**
     * Keeps rows of the given subtype, whatever their type.
     */
    public ArrayList<ProtoQuestData> getProtoQuestData(int protoQuestId, QuestDataSubType dataSubType) {
        return getProtoQuestData(protoQuestId, QuestDataType.UNSPECIFIED, dataSubType);
    }

    /**
     * Keeps rows of the given type, whatever their subtype.
     */
    public ArrayList<ProtoQuestData> getProtoQuestData(int protoQuestId, QuestDataType dataType) {
        return getProtoQuestData(protoQuestId, dataType, QuestDataSubType.UNSPECIFIED);
    }

    public ProtoProduct getProtoProductById(int protoProductId) {
        // -1 serves as "no product", and the method returns null for it without touching the
        // database.
        if (protoProductId == -1) {
            return null;
        }

        Cursor cursor = null;
        ProtoProduct proto = null;

        try {
            cursor = _db.query("protoProducts", null,
                    "id = ?",
                    new String[] { Integer.toString(protoProductId) }, null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoProduct(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Returns the first product whose producing entity is this id, or null.
     */
    public ProtoProduct getProtoProductForEntity(int entityId) {
        Cursor cursor = null;
        ProtoProduct proto = null;

        try {
            cursor = _db.query("protoProducts", null,
                    "producingProtoEntityId = ?",
                    new String[] { Integer.toString(entityId) }, null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoProduct(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Returns an empty map for a null or empty array, so the IN list is never empty.
     */
    public HashMap<Integer, ProtoProduct> getProtoProductsForProtoEntities(int[] protoEntityIds) {
        HashMap<Integer, ProtoProduct> protoProductsLookupMap = new HashMap<Integer, ProtoProduct>();

        if ((protoEntityIds == null) || (protoEntityIds.length == 0)) {
            return protoProductsLookupMap;
        }

        Cursor cursor = null;
        // Stays null because the ids are written into the SQL text instead of being bound.
        String[] selectionArgs = null;

        try {
            StringBuilder builder = new StringBuilder();
            // The first id is appended before the loop, so commas go only between ids. Example:
            // {4, 9, 12} gives "4,9,12".
            builder.append(protoEntityIds[0]);

            for (int i = 1; i < protoEntityIds.length; i++) {
                builder.append(",").append(protoEntityIds[i]);
            }

            String protoEntityIdCondition = builder.toString();

            String query = "select * from protoProducts where producingProtoEntityId in ("
                    + protoEntityIdCondition + ")";

            cursor = _db.rawQuery(query, selectionArgs);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoProduct proto = allocateProtoProduct(cursor);
                // The map is keyed by the producing entity id. If two products share an entity,
                // the row read later replaces the earlier one.
                protoProductsLookupMap.put(proto._producingProtoEntityId, proto);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoProductsLookupMap;
    }

    /**
     * Habitats that are in the store, ordered by required level and limited to those within the
     * client asset version. The entity name strings are primed before any row is translated.
     */
    public ArrayList<ProtoEntity> getAllHabitats()
    {
        Cursor cursor = null;
        ArrayList<ProtoEntity> all = new ArrayList<ProtoEntity>();

        try {
            _locManager.primeStringCache("proto_entities", "proto_name");

            cursor = _db.query("protoEntities", null,
                    "entityType = ? and availableInStore = ?",
                    new String[] { EntityType.ZOO_HABITAT.getKey(), "t" },
                    null, null, "requiredLevel");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntity entityProto = allocateProtoEntity(cursor);

                if ((entityProto != null) && entityProto.isMinAssetVersionMet()) {
                    all.add(entityProto);
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Both bounds are inclusive. For example, low 3 and high 5 admit levels 3, 4 and 5. The first
     * argument makes the query DISTINCT. No asset version filter is applied here.
     */
    public ArrayList<ProtoEntity> getAllHabitatsInLevelRangeInclusive(int low, int high) {
        Cursor cursor = null;
        ArrayList<ProtoEntity> habitats = new ArrayList<ProtoEntity>();

        try {
            String levelRangeConditions =
                    "entityType = ? AND requiredLevel>= ? AND requiredLevel<= ? and availableInStore = ?";

            cursor = _db.query(true, "protoEntities", null, levelRangeConditions,
                    new String[] { EntityType.ZOO_HABITAT.getKey(),
                                Integer.toString(low),
                                Integer.toString(high),
                                "t"
                    }, null, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntity entityProto = allocateProtoEntity(cursor);
                habitats.add(entityProto);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return habitats;
    }

    /**
     * The scalar subquery takes the residence id of the animal row with this subtype. If several
     * animal rows match, SQLite uses the first row the subquery returns.
     */
    public ProtoEntity getHabitatForAnimal(EntitySubAnimalType subType) {
        Cursor cursor = null;
        ProtoEntity habitat = null;

        try {
            cursor = _db.query("protoEntities", null,
                    "id = (select residenceProtoEntityId from protoEntities where entityType = ? and subType = ?)",
                    new String[] { EntityType.ZOO_ANIMAL.getKey(), subType.getKey() }, null, null, null);

            cursor.moveToFirst();
            habitat = allocateProtoEntity(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return habitat;
    }

    public ArrayList<ProtoEntity> getAllCommonAnimalsUnlockedAtLevel(int level)
    {
        Cursor cursor = null;
        ArrayList<ProtoEntity> animals = new ArrayList<ProtoEntity>();
        // LENGTH(storeCategory) > 0 excludes both empty and NULL categories, because LENGTH(NULL)
        // is NULL and the comparison then fails.
        String whereClause = "requiredLevel = " + Integer.toString(level)
                        + " AND LENGTH(storeCategory) > 0 AND entityType = ? AND rarity = ?";

        try {
            cursor = _db.query("protoEntities", null, whereClause,
                    new String[] { EntityType.ZOO_ANIMAL.getKey(), EntityRarityType.COMMON.getKey() }, null, null, null);

            // moveToFirst returning false means no rows, and the loop is skipped.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ProtoEntity entity = allocateProtoEntity(cursor);

                    // Rows above the client asset version are dropped here, after the query,
                    // instead of in SQL.
                    if (entity._minAssetVersionMet) {
                        animals.add(entity);
                    }

                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return animals;
    }

    public ArrayList<ProtoEntity> getAllMarketItemsUnlockedAtLevel(int level)
    {
        Cursor cursor = null;
        ArrayList<ProtoEntity> marketItems = new ArrayList<ProtoEntity>();
        // Excludes the "Animal" category along with empty or NULL categories, and keeps only items
        // that are in the store.
        String whereClause = "LENGTH(storeCategory)>0 AND storeCategory!=? AND requiredLevel = ? and availableInStore = ?";

        try {
            cursor = _db.query("protoEntities", null, whereClause,
                    new String[] { "Animal", Integer.toString(level), "t" }, null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ProtoEntity entity = allocateProtoEntity(cursor);

                    if (entity._minAssetVersionMet) {
                        marketItems.add(entity);
                    }

                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return marketItems;
    }

    public ArrayList<ProtoEntity> getAllAnimalsInLevelRangeInclusive(int low, int high) {
        Cursor cursor = null;
        ArrayList<ProtoEntity> animals = new ArrayList<ProtoEntity>();

        try {
            // Both bounds are inclusive, and only common animals are returned. No asset version
            // filter is applied.
            String levelRangeQuery = "entityType = ? AND requiredLevel>=" + low
                        + " AND requiredLevel<=" + high + " AND rarity = ?";

            cursor = _db.query(true, "protoEntities", null, levelRangeQuery,
                    new String[] { EntityType.ZOO_ANIMAL.getKey(), EntityRarityType.COMMON.getKey() }, null, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntity entityProto = allocateProtoEntity(cursor);
                animals.add(entityProto);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return animals;
    }

    /**
     * Keeps one light entity per animal subtype. Rows are ordered by required level and then by
     * order in habitat, so the first row kept for a subtype is its earliest-unlocked common
     * animal.
     */
    public HashMap<EntitySubAnimalType, ProtoEntityLight> getAnimalsByLowestRarity() {
        Cursor cursor = null;
        HashMap<EntitySubAnimalType, ProtoEntityLight> entities = new HashMap<EntitySubAnimalType, ProtoEntityLight>();

        try {
            _locManager.primeStringCache("proto_entities", "proto_name");
            _locManager.primeStringCache("proto_subtypes", "");

            String query = "entityType = ? and rarity = ?";

            cursor = _db.query(true, "protoEntities", null, query,
                    new String[] { EntityType.ZOO_ANIMAL.getKey(), EntityRarityType.COMMON.getKey(), },
                    null, null, "requiredLevel, orderInHabitat", null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                EntitySubAnimalType type = EntitySubAnimalType.getEntitySubTypeAnimalByKey(
                        ProtoBase.getString(cursor, 84));

                // A row that fails the asset version check is not stored, so a later row of the
                // same subtype can still take the slot.
                if (!entities.containsKey(type)) {
                    ProtoEntityLight entity = allocateProtoEntityLight(cursor);
                    if (entity.isMinAssetVersionMet()) {
                        entities.put(type, entity);
                    }
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return entities;
    }

    public ArrayList<String> getLockedStoreCategories(int openLevel) {
        Cursor cursor = null;
        ArrayList<String> locked = new ArrayList<String>();

        try {
            // Without user settings, MAX_VALUE lets every row pass the version filter.
            int minAssetVersion = (_userSettings != null) ?
                    _userSettings.getInt("kCurrentClientAssetVersion", 0) : Integer.MAX_VALUE;

            // Groups the allowed rows by store category, and the HAVING clause keeps the
            // categories whose lowest required level is still above openLevel. Example: with
            // openLevel 5, a category whose cheapest entity needs level 6 is locked, but one that
            // has an entity at level 5 is not.
            cursor = _db.query("protoEntities",
                    new String[] { "storeCategory" },
                    "minAssetVersion <= ?",
                    new String[] { Integer.toString(minAssetVersion) },
                    "storeCategory",
                    "min(requiredLevel) > " + openLevel,
                    null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String category = cursor.getString(0);

                locked.add(category);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return locked;
    }

    /**
     * Children of one parent, limited to those within the client asset version.
     */
    public ArrayList<ProtoEntity> getChildProtoEntitiesByParentId(int parentProtoEntityId) {
        Cursor cursor = null;
        ArrayList<ProtoEntity> children = new ArrayList<ProtoEntity>();

        try {
            cursor = _db.query("protoEntities", null,
                    "parentProtoEntityId = ?",
                    new String[] { Integer.toString(parentProtoEntityId) }, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntity childEntity = allocateProtoEntity(cursor);

                if (childEntity.isMinAssetVersionMet()) {
                    children.add(childEntity);
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return children;
    }

    /**
     * Every animal living in the habitat, ordered by required level and then by order in habitat.
     * No asset version filter is applied.
     */
    public ArrayList<ProtoEntityLight> getProtoAnimalsForHabitatSortedRequiredLevel(int habitatId) {
        Cursor cursor = null;
        ArrayList<ProtoEntityLight> entities = new ArrayList<ProtoEntityLight>();

        try {
            cursor = _db.query("protoEntities", null, "entityType = ? and residenceProtoEntityId = ? ",
                    new String[] { EntityType .ZOO_ANIMAL.getKey(), Integer.toString(habitatId)}, null, null,
                            "requiredLevel, orderInHabitat");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntityLight entity = allocateProtoEntityLight(cursor);
                entities.add(entity);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return entities;
    }

    public ArrayList<ProtoEntityLight> getProtoAnimalsByRequiredLevel(int level) {
        Cursor cursor = null;
        ArrayList<ProtoEntityLight> entities = new ArrayList<ProtoEntityLight>();

        try {
            int minAssetVersion = (_userSettings != null) ?
                    _userSettings.getInt("kCurrentClientAssetVersion", 0) : Integer.MAX_VALUE;

            // GROUP BY subType with every column selected gives one row per subtype. SQLite fills
            // the columns from an arbitrary row in each group. Each ProtoEntity is added to the
            // list of ProtoEntityLight.
            cursor = _db.query("protoEntities", null, "entityType =? AND requiredLevel = ? and minAssetVersion <= ?",
                    new String[] { "ZooAnimal", Integer.toString(level), Integer.toString(minAssetVersion) },
                    "subType", null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntity entity = allocateProtoEntity(cursor);

                // Repeats in Java the version check already made in SQL.
                if (entity.isMinAssetVersionMet()) {
                    entities.add(entity);
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return entities;
    }

    /**
     * Returns -1 if the query throws. Otherwise it returns the maximum required level over animals
     * and habitats within the client asset version.
     */
    public int getHighestProtoEntityUnlockableLevel() {
        Cursor cursor = null;
        int highestLevelEntity = -1;

        try {
            int minAssetVersion = (_userSettings != null) ?
                    _userSettings.getInt("kCurrentClientAssetVersion", 0) : Integer.MAX_VALUE;
            
            // An alias for the MAX column, so that its index can be found by name.
            String requiredLevelColumn = "rl";
            cursor = _db.query("protoEntities",
                    new String[] { "MAX(requiredLevel) AS " + requiredLevelColumn },
                    "(entityType = ? OR entityType = ?) and minAssetVersion <= ?",
                    new String[] { EntityType.ZOO_ANIMAL.getKey(), EntityType.ZOO_HABITAT.getKey(), Integer.toString(minAssetVersion)},
                    null, null, null);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(requiredLevelColumn);
                highestLevelEntity = cursor.getInt(columnIndex);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return highestLevelEntity;
    }

    public ArrayList<ProtoEntityLight> getProtoEntityLightsByCategory(String storeCategory) {
        Cursor cursor = null;
        ArrayList<ProtoEntityLight> all = new ArrayList<ProtoEntityLight>();

        try {
            cursor = _db.query("protoEntities", null,
                    "storeCategory = ? AND entityType != ? and availableInStore = ?",
                    new String[] { storeCategory, "ZooHabitat", "t"}, null, null, null);

            cursor.moveToFirst();
            // The array has one slot per row, and the index advances on every row, so a skipped
            // row leaves its slot at 0.
            int[] protoEntityIds = new int[cursor.getCount()];
            int index = 0;

            for ( ; !cursor.isAfterLast(); cursor.moveToNext(), index++) {
                ProtoEntityLight entityProto = allocateProtoEntityLight(cursor);

                if (entityProto.isMinAssetVersionMet()) {
                    protoEntityIds[index] = entityProto._objectId;
                    all.add(entityProto);
                }
            }

            // A single batched product query replaces one query per entity. Entities without a
            // product end up with a null _producingProduct.
            HashMap<Integer, ProtoProduct> productJoin = getProtoProductsForProtoEntities(protoEntityIds);

            for (int i = all.size() - 1; i >= 0; i--) {
                ProtoEntityLight entity = all.get(i);
                entity._producingProduct = productJoin.get(entity._objectId);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Each map holds one distinct pair of subtype and sound selection for store animals, under the
     * keys "subType" and "soundSelect".
     */
    public ArrayList<HashMap<String, String>> getAllAnimalSounds() {
        Cursor cursor = null;
        ArrayList<HashMap<String, String>> all = new ArrayList<HashMap<String, String>>();

        try {
            String query = "select distinct subType, soundSelect from protoEntities"
                    + " where storeCategory = 'Animal' and entityType != 'ZooHabitat'";

            cursor = _db.rawQuery(query, null);

            for ( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                HashMap<String, String> protoEntitySound = new HashMap<String, String>();
                protoEntitySound.put("subType", cursor.getString(0));
                protoEntitySound.put("soundSelect", cursor.getString(1));

                all.add(protoEntitySound);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    public ArrayList<ProtoEntityLight> getNewProtoEntityLights() {
        Cursor cursor = null;
        ArrayList<ProtoEntityLight> all = new ArrayList<ProtoEntityLight>();

        try {
            cursor = _db.query("protoEntities", null,
                    "isNewStoreItem = ? and availableInStore = ?",
                    new String[] { "t", "t"}, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntityLight entity = allocateProtoEntityLight(cursor);

                if (entity.isMinAssetVersionMet()) {
                    all.add(entity);
                }
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    public ArrayList<ProtoEntity> getProtoEntitiesByResidenceProtoEntityIds(ArrayList<String> residenceProtoEntityIds) {
        Cursor cursor = null;
        ArrayList<ProtoEntity> all = new ArrayList<ProtoEntity>();

        try {
            String[] selectionArgs = null;
            String residenceConditions = "";
            // An empty list becomes "-1", so the IN clause is still valid SQL and matches only a
            // residence id of -1.
            if (residenceProtoEntityIds.size() == 0) {
                residenceConditions = "-1";
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(residenceProtoEntityIds.get(0));

                // Joins the ids with commas. The ids arrive as strings and are written into the
                // SQL as they are.
                for (int i = 1, n = residenceProtoEntityIds.size(); i < n; i++) {
                    builder.append(",").append(residenceProtoEntityIds.get(i));
                }

                residenceConditions = builder.toString();
            }

            String query = "select * from protoEntities where residenceProtoEntityId in (" + residenceConditions + ")";

            cursor = _db.rawQuery(query, selectionArgs);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntity loveProtoEntity = allocateProtoEntity(cursor);
                all.add(loveProtoEntity);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Same as the two-argument form, with no subtype filter.
     */
    public ArrayList<ProtoEntity> getProtoEntities(ArrayList<Integer> protoEntityIds)
    {
        return getProtoEntities(protoEntityIds, null);
    }

    public ArrayList<ProtoEntity> getProtoEntities(ArrayList<Integer> protoEntityIds, EntitySubAnimalType subType)
    {
        Cursor cursor = null;
        ArrayList<ProtoEntity> all = new ArrayList<ProtoEntity>();

        try {
            StringBuilder stringBuffer = new StringBuilder();
            int animalCount = protoEntityIds.size();

            for (int index = 0; index < animalCount; index++) {
                stringBuffer.append(protoEntityIds.get(index));
                stringBuffer.append(",");
            }

            // Drops the trailing comma left by the loop. Example: [2, 5] gives "2,5," and then
            // "2,5".
            stringBuffer.setLength(stringBuffer.length()-1); // Trim the last comma.
            String query = "select * from protoEntities where id in (" + stringBuffer.toString()+")";
            // The optional subtype key is added as a quoted literal, narrowing the id match to
            // that subtype.
            if (subType != null) {
                query += " and subType = '" + subType.getKey() + "'";
            }
            cursor = _db.rawQuery(query, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoEntity loveProtoEntity = allocateProtoEntity(cursor);
                all.add(loveProtoEntity);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Fetches the entities and indexes them by object id.
     */
    public HashMap<Integer, ProtoEntity> getProtoEntityMap(ArrayList<Integer> protoEntityIds, EntitySubAnimalType subType)
    {
        return protoEntityListToMap(getProtoEntities(protoEntityIds, subType));
    }

    /**
     * A null list gives an empty map. Because the loop runs from the end, the entity nearest the
     * front of the list wins when ids repeat.
     */
    public HashMap<Integer, ProtoEntity> protoEntityListToMap(ArrayList<ProtoEntity> protoEntities)
    {
        HashMap<Integer, ProtoEntity> entityMap = new HashMap<Integer, ProtoEntity>();
        ProtoEntity currentEntity;

        if (protoEntities == null) {
            protoEntities = new ArrayList<ProtoEntity>();
        }

        for (int index = protoEntities.size() - 1; index >= 0; index--) {
            currentEntity = protoEntities.get(index);
            entityMap.put(currentEntity._objectId, currentEntity);
        }

        return entityMap;
    }

    /**
     * Entities of one type living in one residence, with no asset version filter.
     */
    public ArrayList<ProtoEntity> getProtoEntitiesByTypeAndResidenceProtoEntityId(EntityType entityType, int protoEntityResidenceId) {
        Cursor cursor = null;
        ArrayList<ProtoEntity> all = new ArrayList<ProtoEntity>();

        try {

            StringBuilder stringQuery = new StringBuilder();
            stringQuery.append("entityType");
            stringQuery.append(" = ? AND ");
            stringQuery.append("residenceProtoEntityId");
            stringQuery.append(" = ?");

            cursor = _db.query("protoEntities", null, stringQuery.toString(),
                    new String[] { entityType.getKey(), Integer.toString(protoEntityResidenceId) }, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                all.add(allocateProtoEntity(cursor));
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return all;
    }

    /**
     * Every entity of the given type, with no asset version filter.
     */
    public ArrayList<ProtoEntity> getProtoEntitiesByEntityType(EntityType entityType) {
        Cursor cursor = null;
        ArrayList<ProtoEntity> all = new ArrayList<ProtoEntity>();

        try {
            StringBuilder stringQuery = new StringBuilder();
            stringQuery.append("entityType");
            stringQuery.append(" = ?");

            cursor = _db.query("protoEntities", null,
                    stringQuery.toString(),
                    new String[] { entityType.getKey() }, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                all.add(allocateProtoEntity(cursor));
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }
        
        return all;
    }

    /**
     * Finds the entity of the same animal subtype at the baby rarity that getBabyRarity gives for
     * the parent's rarity. It returns null if no such row exists.
     */
    public ProtoEntity getProtoEntityOfChild(ProtoEntity parentProtoEntity)
    {
        ProtoEntity protoEntity = null;

        // Epic entities are returned as they are.
        if (parentProtoEntity._rarity == EntityRarityType.EPIC) {
            return parentProtoEntity;
        }

        Cursor cursor = null;
        EntityRarityType rarity;

        try {
            rarity = EntityRarityType.getBabyRarity(parentProtoEntity._rarity);
            StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append("entityType");
            queryBuffer.append(" = ?");
            queryBuffer.append(" AND ");
            queryBuffer.append("subType");
            queryBuffer.append(" = ?");
            queryBuffer.append(" AND ");
            queryBuffer.append("rarity");
            queryBuffer.append(" = ?");

            cursor = _db.query("protoEntities", null, queryBuffer.toString(),
                    new String[] { EntityType.ZOO_ANIMAL.getKey(), parentProtoEntity.getSubAnimalType().getKey(),
                            rarity.getKey() }, null, null, null);

            cursor.moveToFirst();
            protoEntity = allocateProtoEntity(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoEntity;
    }

    /**
     * Returns the first row of the nest entity type, or null when there is none.
     */
    public ProtoEntity getNestProtoEntity() {
        Cursor cursor = null;
        ProtoEntity proto = null;

        try {
            cursor = _db.query("protoEntities", null,
                    "entityType = ?",
                    new String[] { EntityType.ZOO_NEST.getKey() },
                    null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoEntity(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Single lookup by id. The asset version is stored on the result but not enforced here.
     */
    public ProtoEntity getProtoEntityById(int protoId) {
        Cursor cursor = null;
        ProtoEntity proto = null;

        try {
            cursor = _db.query("protoEntities", null,
                    "id = ?",
                    new String[] { Integer.toString(protoId) },
                    null, null, null);

            cursor.moveToFirst();
            proto = allocateProtoEntity(cursor);
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Returns null for an entity above the client asset version, unless ignoreMinAssetVersion is
     * true, in which case the entity is returned as found.
     */
    public ProtoBase getProtoEntityById(int protoId, boolean ignoreMinAssetVersion) {
        ProtoEntity entity = getProtoEntityById(protoId);

        if ((entity != null) && !ignoreMinAssetVersion && !entity.isMinAssetVersionMet()) {
            entity = null;
        }

        return entity;
    }

    /**
     * Every entity sharing the subtype, of any rarity or type, with no asset version filter.
     */
    public ArrayList<ProtoEntity> getProtoEntitiesOfSubType(EntitySubAnimalType subType) {
        Cursor cursor = null;
        ArrayList<ProtoEntity> protoEntities = new ArrayList<ProtoEntity>();

        try {
            cursor = _db.query("protoEntities", null,
                    "subType = ?",
                    new String[] { subType.getKey() }, null, null, null);

            cursor.moveToFirst();

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                protoEntities.add(allocateProtoEntity(cursor));
            }

        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return protoEntities;
    }

    /**
     * The int arguments are mapped to their enum values and then to keys before the query. Returns
     * the first matching row, or null.
     */
    public ProtoEntity getProtoEntityBySubType(int subType, int rarity) {
        Cursor cursor = null;
        ProtoEntity proto = null;

        try {
            cursor = _db.query("protoEntities", null,
                    "subType = ? and rarity = ?",
                    new String[] { EntitySubAnimalType.getEntitySubTypeAnimalByValue(subType).getKey(),
                        EntityRarityType.getEntityRarityTypeValue(rarity).getKey() }, null, null, null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                proto = allocateProtoEntity(cursor);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return proto;
    }

    /**
     * Checks the entity's residence, not the entity itself. It returns true if the residence row
     * has the given subType, and false when no row matches or the query throws.
     */
    public boolean isProtoEntityAnAnimalOfType(
            ProtoEntity parentProtoEntity, String animalSubType) {

        Cursor cursor = null;

        try {
            cursor = _db.query("protoEntities", null, "id = ? and subType = ?",
                new String[] { Integer.toString(parentProtoEntity._residenceProtoEntityId), animalSubType },
                null, null, null);

            cursor.moveToFirst();
            return !cursor.isAfterLast();
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }

        return false;

    }

    /**
     * Levels load lazily on the first call of any of these four accessors. Returns null for a
     * level number with no row.
     */
    public ProtoLevel getProtoLevelByLevel(int level)
    {
        if (_protoLevelsByLevel == null) {
            loadProtoLevelsFromDb();
        }

        return _protoLevelsByLevel.get(level);
    }

    /**
     * The map's values come in hash order. Use getProtoLevelsOrdered when the order matters.
     */
    public Collection<ProtoLevel> getProtoLevels() {
        if (_protoLevelsByLevel == null) {
            loadProtoLevelsFromDb();
        }

        return _protoLevelsByLevel.values();
    }

    public ArrayList<ProtoLevel> getProtoLevelsOrdered() {
        if (_protoLevelsOrdered == null) {
            loadProtoLevelsFromDb();
        }

        return _protoLevelsOrdered;
    }

    /**
     * Because the ordered list is sorted by "level", its last element is the highest level.
     */
    public ProtoLevel getProtoLevelMaxLevel()
    {
        if (_protoLevelsOrdered == null) {
            loadProtoLevelsFromDb();
        }

        return _protoLevelsOrdered.get(_protoLevelsOrdered.size() - 1);
    }

    private ProtoAnimalInteraction allocateProtoAnimalInteraction(Cursor cursor) {
        ProtoAnimalInteraction proto = null;
        
        if (!cursor.isAfterLast()) {
            proto = new ProtoAnimalInteraction(cursor);
        }

        return proto;
    }

    private ProtoAnimalSchema allocateProtoAnimalSchema(Cursor cursor) {
        ProtoAnimalSchema protoAnimalSchema = null;

        if (!cursor.isAfterLast()) {
            protoAnimalSchema = new ProtoAnimalSchema(cursor); 
        }

        return protoAnimalSchema;
    }

    /**
     * Builds the entity from the current row. It adds the translated name and then a subtype name,
     * taking the animal subtype first and the habitat subtype only when there is no animal
     * subtype, and finally records the asset version check. Returns null when the cursor is past
     * the last row.
     */
    private ProtoEntity allocateProtoEntity(Cursor cursor) {
        ProtoEntity proto = null;

        if (!cursor.isAfterLast()) {
            proto = new ProtoEntity(cursor, this);
            proto._protoName = _locManager.translateProto("proto_entities",
                                    "proto_name", proto._objectId);

            if (proto._subAnimalType != EntitySubAnimalType.UNSPECIFIED) {
                proto._protoSubTypeName = _locManager.translate("proto_subtypes", proto._subAnimalType.getKey());
            }
            else if (proto._subHabitatType != EntitySubHabitatType.UNSPECIFIED) {
                proto._protoSubTypeName = _locManager.translate("proto_subtypes", proto._subHabitatType.getKey());
            }

            proto.setMinAssetVersionMet(minAssetVersionMet(cursor));
        }

        return proto;
    }

    private ProtoEntityLight allocateProtoEntityLight(Cursor cursor) {
        ProtoEntityLight proto = null;

        if (!cursor.isAfterLast()) {
            proto = new ProtoEntityLight(cursor, this);
            proto._protoName = _locManager.translateProto("proto_entities",
                                    "proto_name", proto._objectId);

            // Unlike allocateProtoEntity, this method also guards against null subtype fields
            // before comparing them with UNSPECIFIED.
            if ((proto._subAnimalType != null) && (proto._subAnimalType != EntitySubAnimalType.UNSPECIFIED)) {
                proto._protoSubTypeName = _locManager.translate("proto_subtypes", proto._subAnimalType.getKey());
            }
            else if ((proto._subHabitatType != null) && (proto._subHabitatType != EntitySubHabitatType.UNSPECIFIED)) {
                proto._protoSubTypeName = _locManager.translate("proto_subtypes", proto._subHabitatType.getKey());
            }

            proto.setMinAssetVersionMet(minAssetVersionMet(cursor));
        }

        return proto;
    }

    /**
     * The localization keys are built from the expedition's resource type key. Example: a key R
     * gives "R_proto_name" for the title and "R_description" for the description. The builder is
     * cleared between the two.
     */
    private ProtoExpedition allocateProtoExpedition(Cursor cursor) {
        ProtoExpedition proto = null;

        if (!cursor.isAfterLast()) {
            proto = new ProtoExpedition(cursor);

            String resourceType = proto.getResourceType().getKey();
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append(resourceType).append("_").append("proto_name");
            proto._title = _locManager.translate("proto_expeditions", stringBuffer.toString());
            stringBuffer.delete(0, stringBuffer.length());
            stringBuffer.append(resourceType).append("_").append("description");
            proto._description = _locManager.translate("proto_expeditions", stringBuffer.toString());
        }

        return proto; 
    }

    /**
     * Builds from the current row without a position check, so the cursor must already be on a
     * row.
     */
    private ProtoFeed allocateProtoFeed(Cursor cursor) {
        return new ProtoFeed(cursor);
    }

    /**
     * The factory picks the concrete inventory item type from the row, and the name is translated
     * by object id.
     */
    private ProtoInventoryItem allocateProtoInventoryItem(Cursor cursor) {
        ProtoInventoryItem proto = null;

        if (!cursor.isAfterLast()) {
            proto = _protoInventoryItemFactory.createProtoInventoryItem(cursor);
            proto._protoName = _locManager.translateProto("proto_inventory_items",
                                    "proto_name", proto._objectId); 
        }

        return proto;
    }

    private ProtoLoveTable allocateProtoLoveTable(Cursor cursor) {
        ProtoLoveTable proto = null;

        if (!cursor.isAfterLast()) {
            // The love table receives this database as well as the row.
            proto = new ProtoLoveTable(cursor, this);
        }

        return proto;
    }

    private ProtoProduct allocateProtoProduct(Cursor cursor) {
        ProtoProduct proto = null;

        if (!cursor.isAfterLast()) {
            // The product records whether it is within the client asset version, which callers
            // such as getProtoEntityLightsByCategory can read later.
            proto = new ProtoProduct(cursor, this);
            proto.setMinAssetVersionMet(minAssetVersionMet(cursor));
        }

        return proto;
    }

    private ProtoQuest allocateProtoQuest(Cursor cursor) {
        ProtoQuest protoQuest = null; 

        if (!cursor.isAfterLast()) {
            // The quest receives this database and the localization manager along with the row.
            protoQuest = new ProtoQuest(cursor, this, _locManager);
            protoQuest.setMinAssetVersionMet(minAssetVersionMet(cursor));
        }

        return protoQuest; 
    }

    private ProtoQuestData allocateProtoQuestData(Cursor cursor) {
        ProtoQuestData proto = null; 

        if (!cursor.isAfterLast()) {
            proto = new ProtoQuestData(cursor, _locManager);
        }

        return proto; 
    }

    private ProtoSound allocateProtoSound(Cursor cursor) { 
        ProtoSound proto = null;

        if (!cursor.isAfterLast()) {
            proto = new ProtoSound(cursor); 
        }

        return proto;
    }

    private ProtoUpgrade allocateProtoUpgrade(Cursor cursor) {
        ProtoUpgrade proto = null;

        if (!cursor.isAfterLast()) {
            proto = new ProtoUpgrade(cursor, this); 

            // The upgrade name comes from localization by object id.
            String protoName = _locManager.translateProto("proto_upgrades", "proto_name", proto._objectId);
            proto.setProtoName(protoName);
        }

        return proto;
    }

    private ProtoVisitorAction allocateProtoVisitorAction(Cursor cursor) {
        ProtoVisitorAction proto = null;

        if (!cursor.isAfterLast()) {
            proto = new ProtoVisitorAction(cursor);
        }

        return proto;
    }

    private ProtoVisual allocateProtoVisual(Cursor cursor) {
        ProtoVisual proto = null;

        if (!cursor.isAfterLast()) {
            proto = new ProtoVisual(cursor); 
            proto.setMinAssetVersionMet(minAssetVersionMet(cursor));
        }

        return proto;
    }

    private ProtoZooRating allocateProtoZooRating(Cursor cursor) {

        ProtoZooRating protoZooRating = null;

        if (!cursor.isAfterLast()) {
            protoZooRating = new ProtoZooRating(cursor); 
        }

        return protoZooRating;
    }

    /**
     * The row's minAssetVersion is read with 0 passed as the default. Without user settings, the
     * required version is set to the row's own version, so the check always passes. Example: a row
     * at 5 with a client at 4 fails, and a row at 4 with a client at 4 passes.
     */
    private boolean minAssetVersionMet(Cursor cursor) {

        int currentVersion = ProtoBase.getInt(cursor, "minAssetVersion", 0);
        int requiredVersion = (_userSettings != null) ?
                _userSettings.getInt("kCurrentClientAssetVersion", 0) : currentVersion;

        return (currentVersion <= requiredVersion);
    }

    /**
     * Ordering by level fills both caches in ascending level. If the read fails partway, they keep
     * the levels read so far.
     */
    private void loadProtoLevelsFromDb() {
        Cursor cursor = null;
        try {
            cursor = _db.query("protoLevels", null, null, null, null, null, "level");

            cursor.moveToFirst();
            _protoLevelsByLevel = new HashMap<Integer, ProtoLevel>(cursor.getCount());
            _protoLevelsOrdered = new ArrayList<ProtoLevel>(cursor.getCount());

            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                ProtoLevel protoLevel = new ProtoLevel(cursor); 
                _protoLevelsByLevel.put(protoLevel.getLevel(), protoLevel);
                _protoLevelsOrdered.add(protoLevel);
            }
        }
        catch (Exception e) {
            logException(e);
        }
        finally {
            closeCursor(cursor);
        }
    }

    /**
     * Logs the full stack trace at error level under TAG. Callers then carry on with whatever
     * result they had built.
     */
    private void logException(Exception e) {
        Log.e(TAG, "protodb exception", e);
    }

    /**
     * Handles a cursor that was never opened, and swallows any Throwable from close so that the
     * finally blocks never throw.
     */
    private void closeCursor(Cursor cursor) {

        if (cursor != null) {
            try {
                cursor.close();
            }
            catch (Throwable t) {

            }
        }
    }
}
