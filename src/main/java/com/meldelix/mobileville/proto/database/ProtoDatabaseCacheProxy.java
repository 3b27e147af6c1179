/*
 * Wraps another ProtoDatabase and memoizes a chosen set of lookups in front of it, passing most
 * other calls straight through. Lookups of a single object by id (inventory items, animal schemas,
 * quests, quest data, products, entities) are held in size-bounded LRU caches. Zoo ratings,
 * quest-data id lists and the habitat list sit in a map or list that grows until clearCaches
 * resets it. Three id sets remember lookups that came back empty, so those inventory items, quests
 * and quest data are not asked for again. Batch methods check the per-id caches first, send only
 * the misses to the wrapped database in one call, and cache what returns.
 */
package com.meldelix.mobileville.proto.database;

import android.util.Log;

import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.QuestDataType;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.andengine.util.adt.cache.IntLRUCache;
import org.andengine.util.adt.cache.LRUCache;
import org.andengine.util.adt.cache.concurrent.SynchronizedIntLRUCache;

/**
 * Decorator over a ProtoDatabase. Each instance owns its caches, so two proxies over the same
 * database share no entries, and every cache starts empty until the first lookup fills it.
 */
public class ProtoDatabaseCacheProxy implements ProtoDatabase {

    /**
     * Used as the log tag for the warnings written when an id lookup comes back empty and is added
     * to an invalid-id set.
     */
    private static final String TAG = ProtoDatabaseCacheProxy.class.getSimpleName();

    /**
     * The wrapped database, set once in the constructor. Every cache miss and every uncached
     * method goes to it.
     */
    private ProtoDatabase _protoDatabase;

    /**
     * Inventory items keyed by id, holding at most PROTO_INVENTORY_ITEM_CACHE entries. Once full,
     * the least recently used item is evicted and fetched again on its next lookup.
     */
    private IntLRUCache<ProtoInventoryItem> _protoInventoryItemCache = new SynchronizedIntLRUCache<ProtoInventoryItem>(PROTO_INVENTORY_ITEM_CACHE);
    /**
     * Ids for which the wrapped database returned null. getProtoInventoryItemById checks this set
     * before querying, so a missing item costs one database call until clearCaches empties the
     * set.
     */
    private HashSet<Integer> _invalidProtoInventoryItemIds = new HashSet<Integer>();

    /**
     * Animal schemas keyed by schema id. There is no matching invalid-id set, so a schema that
     * does not exist is looked up in the database on every call.
     */
    private IntLRUCache<ProtoAnimalSchema> _protoAnimalSchemaCache = new SynchronizedIntLRUCache<ProtoAnimalSchema>(PROTO_ANIMAL_SCHEMA_CACHE);

    /**
     * Zoo ratings keyed by category string. This is a plain HashMap with no size bound and no
     * eviction; entries leave only through clearCaches.
     */
    private HashMap<String, ProtoZooRating> _protoZooRatings = new HashMap<String, ProtoZooRating>();

    /**
     * Quests keyed by id. Only quests whose isMinAssetVersionMet returned true are ever put here.
     */
    private IntLRUCache<ProtoQuest> _protoQuestCache = new SynchronizedIntLRUCache<ProtoQuest>(PROTO_QUEST_CACHE);
    /**
     * Ids that getProtoQuest found either missing or failing the asset-version check. Only
     * getProtoQuest reads this set; the batch getProtoQuests ignores it.
     */
    private HashSet<Integer> _invalidProtoQuestIds = new HashSet<Integer>();

    /**
     * Quest data objects keyed by _objectId. The three-argument getProtoQuestData fills it in
     * bulk, and the single-id getter fills it one at a time.
     */
    private IntLRUCache<ProtoQuestData> _protoQuestDataCache = new SynchronizedIntLRUCache<ProtoQuestData>(PROTO_QUEST_DATA_CACHE);
    /**
     * Maps a key built from quest id, type and subtype to the ids of the matching quest data. The
     * objects themselves live in _protoQuestDataCache, so an id list can outlive its evicted
     * objects, which are then refetched by id.
     */
    private HashMap<String, ArrayList<Integer>> _protoQuestDataMappings = new HashMap<String, ArrayList<Integer>>();
    /**
     * Quest data ids that came back null from the wrapped database. Later single-id lookups,
     * including those made while resolving a mapping, return null for these ids without querying.
     */
    private HashSet<Integer> _invalidProtoQuestDataIds = new HashSet<Integer>();

    /**
     * Products keyed by product id, used by getProtoProductById.
     */
    private IntLRUCache<ProtoProduct> _protoProductCache = new SynchronizedIntLRUCache<ProtoProduct>(PROTO_PRODUCT_CACHE);
    /**
     * Products keyed by the owning entity's id, used by getProtoProductForEntity. It is a separate
     * store from _protoProductCache, so the same product can sit in both under different keys.
     * Both use the PROTO_PRODUCT_CACHE size.
     */
    private IntLRUCache<ProtoProduct> _entityProtoProductCache = new SynchronizedIntLRUCache<ProtoProduct>(PROTO_PRODUCT_CACHE);
    /**
     * Full entities keyed by id. getProtoEntityById, getProtoEntities and, through it,
     * getProtoEntityMap all share this cache.
     */
    private IntLRUCache<ProtoEntity> _protoEntityCache = new SynchronizedIntLRUCache<ProtoEntity>(PROTO_ENTITY_CACHE);
    /**
     * Light entity lists keyed by store category, holding up to ten categories. This is the plain
     * String-keyed LRUCache, not a synchronized int cache like the others.
     */
    private LRUCache<String, ArrayList<ProtoEntityLight>> _protoEntityLightByCategoryCache = new LRUCache<String, ArrayList<ProtoEntityLight>>(PROTO_ENTITY_LIGHT_BY_CATEGORY_CACHE);

    /**
     * Cached habitat list. An empty list means "not loaded yet", which getAllHabitats tests with
     * size() == 0.
     */
    private ArrayList<ProtoEntity> _allHabitats = new ArrayList<ProtoEntity>();

    /**
     * Stores the delegate as given, with no check. A null argument surfaces as a
     * NullPointerException on the first call that reaches it.
     */
    public ProtoDatabaseCacheProxy(ProtoDatabase protoDatabase) {
        this._protoDatabase = protoDatabase;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#clearCaches()
     */
    @Override
    public void clearCaches() {
        // Forwarded first so the wrapped database resets whatever it holds. The proxy's own caches
        // and sets are then emptied below.
        this._protoDatabase.clearCaches();

        // Clearing the id caches alone would leave _protoQuestDataMappings pointing at ids that
        // are simply refetched. Both are cleared here so keyed quest-data lists are rebuilt from
        // the database.
        this._protoEntityCache.clear();
        this._protoInventoryItemCache.clear();
        this._protoProductCache.clear();
        this._protoQuestCache.clear();
        this._protoQuestDataCache.clear();
        this._protoQuestDataMappings.clear();

        // Emptying the invalid-id sets lets ids that were recorded as missing, or as failing the
        // quest version check, be queried again.
        this._invalidProtoInventoryItemIds.clear();
        this._invalidProtoQuestDataIds.clear();
        this._invalidProtoQuestIds.clear();
        this._entityProtoProductCache.clear();
        this._protoAnimalSchemaCache.clear();
        this._protoZooRatings.clear();
        this._protoEntityLightByCategoryCache.clear();
        // A new list replaces the old one instead of calling clear(), so a list already handed out
        // by getAllHabitats keeps its contents for callers still holding it. The size of zero
        // makes the next getAllHabitats reload.
        this._allHabitats = new ArrayList<ProtoEntity>();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllGiftableItems()
     */
    @Override
	public ArrayList<ProtoInventoryItem> getAllGiftableItems() {
        // Not cached. Each call is forwarded and returns whatever list the wrapped database
        // builds.
        return this._protoDatabase.getAllGiftableItems();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllStorks()
     */
    @Override
	public ArrayList<ProtoInventoryItem> getAllStorks() {
        return this._protoDatabase.getAllStorks();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoInventoryItemById(int)
     */
    @Override
	public ProtoInventoryItem getProtoInventoryItemById(int id) {
        // A cache hit returns at once. A miss yields null and falls into the check below.
        ProtoInventoryItem protoInventoryItem = this._protoInventoryItemCache.get(id);

        // The database is queried only when the cache misses and the id is not already known to be
        // missing. A known-missing id returns null with no call at all.
        if (protoInventoryItem == null && !this._invalidProtoInventoryItemIds.contains(id)) {
            protoInventoryItem = this._protoDatabase.getProtoInventoryItemById(id);

            if (protoInventoryItem != null) {
                // For example, the first lookup of id 7 fetches the item and stores it here; a
                // second lookup of 7 is answered from the cache unless it has been evicted in
                // between.
                this._protoInventoryItemCache.put(id, protoInventoryItem);
            } else {
                Log.w(TAG, "Proto inventory item " + id + " doesn't exist in the database. Will no longer attempt to get it.");
                // Recording the id makes later lookups of it skip the database and return null,
                // until clearCaches.
                this._invalidProtoInventoryItemIds.add(id);
            }
        }

        // Null means the item is missing, whether that was found just now or recorded earlier.
        return protoInventoryItem;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoConsumablesByCategory(java.lang.String)
     */
    @Override
	public ArrayList<ProtoConsumable> getProtoConsumablesByCategory(String storeCategory){
        return this._protoDatabase.getProtoConsumablesByCategory(storeCategory);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoLovePackages()
     */
    @Override
	public ArrayList<ProtoInventoryItem> getProtoLovePackages(){
        return this._protoDatabase.getProtoLovePackages();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllProtoSounds()
     */
    @Override
	public ArrayList<ProtoSound> getAllProtoSounds() {
        return this._protoDatabase.getAllProtoSounds();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoAnimalSchemaById(int)
     */
    @Override
	public ProtoAnimalSchema getProtoAnimalSchemaById(int animalSchemaId){
        // Same cache-then-database pattern as inventory items, but with no negative caching.
        ProtoAnimalSchema result = this._protoAnimalSchemaCache.get(animalSchemaId);

        if (result == null){
            result = this._protoDatabase.getProtoAnimalSchemaById(animalSchemaId);

            // A null result is not stored anywhere, so every lookup of a missing schema reaches
            // the wrapped database again.
            if (result != null){
                this._protoAnimalSchemaCache.put(animalSchemaId, result);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoBannedWords()
     */
    @Override
	public ArrayList<String> getProtoBannedWords() {
        return this._protoDatabase.getProtoBannedWords();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoExpeditionsByHabitatType(int, java.lang.String)
     */
    @Override
	public ArrayList<ProtoExpedition> getProtoExpeditionsByHabitatType(int habitatType, String orderBy) {
        return this._protoDatabase.getProtoExpeditionsByHabitatType(habitatType, orderBy);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoExpeditions()
     */
    @Override
	public ArrayList<ProtoExpedition> getProtoExpeditions() {
        return this._protoDatabase.getProtoExpeditions();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoExpeditionsByAnimalId(int, java.lang.String)
     */
    @Override
	public ArrayList<ProtoExpedition> getProtoExpeditionsByAnimalId(int animalType, String orderBy) {
        return this._protoDatabase.getProtoExpeditionsByAnimalId(animalType, orderBy);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoFeedByKey(java.lang.String)
     */
    @Override
	public ProtoFeed getProtoFeedByKey(String protoFeedKey) {
        return this._protoDatabase.getProtoFeedByKey(protoFeedKey);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoLoveTableById(int)
     */
    @Override
	public ProtoLoveTable getProtoLoveTableById(int protoLoveId) {
        return this._protoDatabase.getProtoLoveTableById(protoLoveId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getLoveCostForChild(com.meldelix.mobileville.proto.ProtoEntity, com.meldelix.mobileville.proto.ProtoEntity)
     */
    @Override
	public int getLoveCostForChild(ProtoEntity childProtoEntity, ProtoEntity parentProtoEntity) {
        return this._protoDatabase.getLoveCostForChild(childProtoEntity, parentProtoEntity);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoUpgradeById(int)
     */
    @Override
	public ProtoUpgrade getProtoUpgradeById(int protoUpgradeId) {
        return this._protoDatabase.getProtoUpgradeById(protoUpgradeId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoUpgradesByCategory(java.lang.String)
     */
    @Override
	public ArrayList<ProtoUpgrade> getProtoUpgradesByCategory(String category){
        return this._protoDatabase.getProtoUpgradesByCategory(category);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoUpgradeForCoinExpansion()
     */
    @Override
	public ProtoUpgrade getProtoUpgradeForCoinExpansion() {
        return this._protoDatabase.getProtoUpgradeForCoinExpansion();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoVisitorActions()
     */
    @Override
	public ArrayList<ProtoVisitorAction> getProtoVisitorActions() {
        return this._protoDatabase.getProtoVisitorActions();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoVisitorActionsAllowedForEntityType(com.meldelix.mobileville.enums.EntityType)
     */
    @Override
	public ArrayList<ProtoVisitorAction> getProtoVisitorActionsAllowedForEntityType(EntityType type){
        return this._protoDatabase.getProtoVisitorActionsAllowedForEntityType(type);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoVisitorActionByActionType(java.lang.String)
     */
    @Override
	public ProtoVisitorAction getProtoVisitorActionByActionType(String actionType){
        return this._protoDatabase.getProtoVisitorActionByActionType(actionType);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoVisualById(int)
     */
    @Override
	public ProtoVisual getProtoVisualById(int protoVisualId){
        return this._protoDatabase.getProtoVisualById(protoVisualId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getPrimaryProtoVisualByProtoEntityId(int)
     */
    @Override
	public ProtoVisual getPrimaryProtoVisualByProtoEntityId(int protoEntityId){
        return this._protoDatabase.getPrimaryProtoVisualByProtoEntityId(protoEntityId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoVisualByProtoEntityId(int)
     */
    @Override
	public ArrayList<ProtoVisual> getProtoVisualByProtoEntityId(int protoEntityId){
        return this._protoDatabase.getProtoVisualByProtoEntityId(protoEntityId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoVisualByProtoEntityIdAndStage(int, com.meldelix.mobileville.enums.EntityStage)
     */
    @Override
	public ProtoVisual getProtoVisualByProtoEntityIdAndStage(int protoEntityId, EntityStage stage) {
        return this._protoDatabase.getProtoVisualByProtoEntityIdAndStage(protoEntityId, stage);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoZooRatingsByCategory(java.lang.String)
     */
    @Override
	public ProtoZooRating getProtoZooRatingsByCategory(String category) {
        // Categories are cached without limit in a HashMap rather than an LRU cache, so a rating
        // stays until clearCaches.
        ProtoZooRating protoZooRating = this._protoZooRatings.get(category);
        if (protoZooRating == null) {
            protoZooRating = this._protoDatabase.getProtoZooRatingsByCategory(category);

            // A missing category is not remembered, so it is queried again on each call.
            if (protoZooRating != null) {
                this._protoZooRatings.put(category, protoZooRating);
            }
        }
        return protoZooRating;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getRandomAnimalInteraction(com.meldelix.mobileville.proto.AnimalInteractionType, int)
     */
    @Override
	public ProtoAnimalInteraction getRandomAnimalInteraction(AnimalInteractionType type, int difficultyBracket) {
        return this._protoDatabase.getRandomAnimalInteraction(type, difficultyBracket);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAnimalInteraction(int)
     */
    @Override
	public ProtoAnimalInteraction getAnimalInteraction(int protoInteractionId) {
        return this._protoDatabase.getAnimalInteraction(protoInteractionId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoQuest(int)
     */
    @Override
	public ProtoQuest getProtoQuest(int protoQuestId) {
        // A cache hit is returned without rechecking isMinAssetVersionMet, since only quests that
        // passed the check are ever cached.
        ProtoQuest protoQuest = this._protoQuestCache.get(protoQuestId);

        // Ids already in _invalidProtoQuestIds return null here without a database call.
        if (protoQuest == null && !this._invalidProtoQuestIds.contains(protoQuestId)) {
            protoQuest = this._protoDatabase.getProtoQuest(protoQuestId);

            // A quest is cached only if it exists and meets its minimum asset version. A quest
            // that exists but fails the check is treated like a missing one and stays rejected
            // until clearCaches.
            if (protoQuest != null && protoQuest.isMinAssetVersionMet()) {
                this._protoQuestCache.put(protoQuestId, protoQuest);
            } else {
                Log.w(TAG, "Proto quest " + protoQuestId + " doesn't exist in the database. Will no longer attempt to get it.");
                this._invalidProtoQuestIds.add(protoQuestId);
                // Needed because a quest that exists but failed the version check would otherwise
                // be returned to the caller.
                protoQuest = null;
            }
        }

        return protoQuest;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoQuests(java.util.ArrayList)
     */
    @Override
	public ArrayList<ProtoQuest> getProtoQuests(ArrayList<Integer> protoQuestIds) {
        // result collects the returned quests. nonCachedProtoQuestIds collects the ids to fetch in
        // one batch.
        ArrayList<ProtoQuest> result = new ArrayList<ProtoQuest>();
        ArrayList<Integer> nonCachedProtoQuestIds = new ArrayList<Integer>();

        for (int i = 0; i < protoQuestIds.size(); i++) {
            Integer protoQuestId = protoQuestIds.get(i);

            // _invalidProtoQuestIds is not consulted here, so ids rejected by getProtoQuest are
            // sent to the database again in the batch.
            ProtoQuest protoQuest = this._protoQuestCache.get(protoQuestId);

            // The version check is repeated for cached quests. A cached quest that fails it is
            // treated as a miss and refetched.
            if (protoQuest != null && protoQuest.isMinAssetVersionMet()) {
                result.add(protoQuest);
            } else {
                nonCachedProtoQuestIds.add(protoQuestId);
            }
        }

        if (nonCachedProtoQuestIds.size() > 0) {
            // One batch call covers all misses. Ids the database does not know simply produce no
            // entry, and nothing is recorded for them.
            ArrayList<ProtoQuest> quests = this._protoDatabase.getProtoQuests(nonCachedProtoQuestIds);

            for (int i = 0; i < quests.size(); i++) {
                ProtoQuest protoQuest = quests.get(i);

                // Quests failing the version check are dropped. They are neither cached nor added
                // to the invalid-id set, so they are fetched again on the next batch.
                if (protoQuest.isMinAssetVersionMet()) {
                    result.add(protoQuest);
                    // Keyed by the returned quest's _objectId, which lets the single-id
                    // getProtoQuest find it later.
                    this._protoQuestCache.put(protoQuest._objectId, protoQuest);
                }
            }
        }

        // Sort the quests by bucket, then by order
        Collections.sort(result, new Comparator<ProtoQuest>() {
            @Override
            public int compare(ProtoQuest lhs, ProtoQuest rhs) {
                // Sorts by ascending _bucket, then ascending _order. For example, bucket 2 against
                // bucket 1 gives +1, so the bucket-2 quest goes after; within one bucket, order 3
                // against 7 gives -4, so order 3 comes first. The final order therefore does not
                // depend on whether a quest came from the cache or the database.
                int i = (lhs._bucket - rhs._bucket);
                if (i == 0) {
                    i = lhs._order - rhs._order;
                }

                return i;
            }
        });

        return result;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoQuests(java.util.HashSet)
     */
    @Override
	public ArrayList<ProtoQuest> getProtoQuests(HashSet<Integer> protoQuestIds) {
        // Copies the set into a list and reuses the list overload. HashSet iteration order does
        // not matter because that overload sorts its result.
        return this.getProtoQuests(new ArrayList<Integer>(protoQuestIds));
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoQuestsDependantOnPrerequisite(com.meldelix.mobileville.proto.ProtoQuest)
     */
    @Override
	public ArrayList<ProtoQuest> getProtoQuestsDependantOnPrerequisite(ProtoQuest prerequisite) {
        // Not cached. It does not fill _protoQuestCache either, so a quest seen here is fetched
        // again by getProtoQuest.
        return this._protoDatabase.getProtoQuestsDependantOnPrerequisite(prerequisite);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoQuestData(int)
     */
    @Override
	public ProtoQuestData getProtoQuestData(int protoQuestDataId) {
        // Single-id lookup with negative caching, the same as getProtoInventoryItemById. The
        // mapped three-argument lookup uses this method for cache hits.
        ProtoQuestData protoQuestData = this._protoQuestDataCache.get(protoQuestDataId);

        if (protoQuestData == null && !this._invalidProtoQuestDataIds.contains(protoQuestDataId)) {
            protoQuestData = this._protoDatabase.getProtoQuestData(protoQuestDataId);

            if (protoQuestData != null) {
                this._protoQuestDataCache.put(protoQuestDataId, protoQuestData);
            } else {
                Log.w(TAG, "Proto quest data " + protoQuestDataId + " doesn't exist in the database. Will no longer attempt to get it.");
                // Recorded so the id is skipped, both here and when a cached id mapping is
                // resolved, until clearCaches.
                this._invalidProtoQuestDataIds.add(protoQuestDataId);
            }
        }

        return protoQuestData;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoQuestData(int, com.meldelix.mobileville.enums.QuestDataType, com.meldelix.mobileville.enums.QuestDataSubType)
     */
    @Override
	public ArrayList<ProtoQuestData> getProtoQuestData(int protoQuestId, QuestDataType type, QuestDataSubType subType) {
        ArrayList<ProtoQuestData> result = new ArrayList<ProtoQuestData>();
        // The int is concatenated first, so the whole key is a String. For example, quest 42 gives
        // "42_" followed by the type's string form, "_", and the subtype's string form, so
        // different type/subtype pairs for one quest get separate mappings.
        String mappingKey = protoQuestId + "" + "_" + type + "_" + subType;
        ArrayList<Integer> cachedProtoQuestDataIds = this._protoQuestDataMappings.get(mappingKey);

        if (cachedProtoQuestDataIds != null) {
            // we have the id mappings so get the data objects from the cache
            for (int i = 0; i < cachedProtoQuestDataIds.size(); i++) {
                // Each id goes through the single-id getter. An entry evicted from the 512-slot
                // cache is refetched alone, and an id now missing is skipped and marked invalid,
                // so the returned list can be shorter than the mapping.
                ProtoQuestData protoQuestData = getProtoQuestData(cachedProtoQuestDataIds.get(i));

                if (protoQuestData != null) {
                    result.add(protoQuestData);
                }
            }
        } else {
            // we don't have the ids mapped so get the list from the db
            result = this._protoDatabase.getProtoQuestData(protoQuestId, type, subType);

            // now add them to the cache and to the list of ids
            ArrayList<Integer> protoQuestDataIdsToCache = new ArrayList<Integer>();
            for (int i = 0; i < result.size(); i++) {
                ProtoQuestData protoQuestData = result.get(i);

                // Every row is cached by _objectId. A long list can evict older quest data because
                // the cache holds at most 512 entries.
                this._protoQuestDataCache.put(protoQuestData._objectId, protoQuestData);
                protoQuestDataIdsToCache.add(protoQuestData._objectId);
            }

            // also add the mapping for these
            this._protoQuestDataMappings.put(mappingKey, protoQuestDataIdsToCache);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoQuestData(int, com.meldelix.mobileville.enums.QuestDataSubType)
     */
    @Override
	public ArrayList<ProtoQuestData> getProtoQuestData(int protoQuestId, QuestDataSubType subType) {
        // Fills the type with UNSPECIFIED. This call therefore shares its mapping key with a
        // three-argument call that passes UNSPECIFIED explicitly.
        return this.getProtoQuestData(protoQuestId, QuestDataType.UNSPECIFIED, subType);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoQuestData(int, com.meldelix.mobileville.enums.QuestDataType)
     */
    @Override
	public ArrayList<ProtoQuestData> getProtoQuestData(int protoQuestId, QuestDataType type) {
        // Fills the subtype with UNSPECIFIED, giving a key separate from any call with a concrete
        // subtype.
        return this.getProtoQuestData(protoQuestId, type, QuestDataSubType.UNSPECIFIED);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoProductById(int)
     */
    @Override
	public ProtoProduct getProtoProductById(int protoProductId) {
        // Cache keyed by product id. A null result is not cached, so a missing product is queried
        // on every call.
        ProtoProduct result = this._protoProductCache.get(protoProductId);

        if (result == null){
            result = this._protoDatabase.getProtoProductById(protoProductId);

            if (result != null){
                this._protoProductCache.put(protoProductId, result);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoProductForEntity(int)
     */
    @Override
	public ProtoProduct getProtoProductForEntity(int protoEntityId){
        // Keyed by entity id rather than product id, which is why this lookup has its own cache
        // instead of sharing _protoProductCache.
        ProtoProduct result = this._entityProtoProductCache.get(protoEntityId);

        if (result == null) {
            result = this._protoDatabase.getProtoProductForEntity(protoEntityId);

            if (result != null){
                this._entityProtoProductCache.put(protoEntityId, result);
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoProductsForProtoEntities(int[])
     */
    @Override
	public HashMap<Integer,ProtoProduct> getProtoProductsForProtoEntities(int[] protoEntityIds){
        // The batch form reads and fills neither product cache. Every call goes to the wrapped
        // database.
        return this._protoDatabase.getProtoProductsForProtoEntities(protoEntityIds);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllHabitats()
     */
    @Override
	public ArrayList<ProtoEntity> getAllHabitats() {
        // An empty list counts as not loaded. If the database has no habitats, every call queries
        // it again.
        if (this._allHabitats.size() == 0) {
            this._allHabitats = this._protoDatabase.getAllHabitats();
        }
        // Returns the cached list object itself, so changes a caller makes to it are seen by every
        // later getAllHabitats call until clearCaches.
        return this._allHabitats;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllHabitatsInLevelRangeInclusive(int, int)
     */
    @Override
	public ArrayList<ProtoEntity> getAllHabitatsInLevelRangeInclusive(int lowLevel, int highLevel) {
        // Not derived from _allHabitats. Each call queries the wrapped database for the level
        // range.
        return this._protoDatabase.getAllHabitatsInLevelRangeInclusive(lowLevel, highLevel);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getHabitatForAnimal(com.meldelix.mobileville.enums.EntitySubAnimalType)
     */
    @Override
	public ProtoEntity getHabitatForAnimal(EntitySubAnimalType animalType) {
        // Not cached. It returns the wrapped database's entity directly, without going through
        // _protoEntityCache.
        return this._protoDatabase.getHabitatForAnimal(animalType);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllCommonAnimalsUnlockedAtLevel(int)
     */
    @Override
	public ArrayList<ProtoEntity> getAllCommonAnimalsUnlockedAtLevel(int level) {
        return this._protoDatabase.getAllCommonAnimalsUnlockedAtLevel(level);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllMarketItemsUnlockedAtLevel(int)
     */
    @Override
	public ArrayList<ProtoEntity> getAllMarketItemsUnlockedAtLevel(int level) {
        return this._protoDatabase.getAllMarketItemsUnlockedAtLevel(level);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllAnimalsInLevelRangeInclusive(int, int)
     */
    @Override
	public ArrayList<ProtoEntity> getAllAnimalsInLevelRangeInclusive(int lowestLevel, int highestLevel) {
        return this._protoDatabase.getAllAnimalsInLevelRangeInclusive(lowestLevel, highestLevel);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAnimalsByLowestRarity()
     */
    @Override
	public HashMap<EntitySubAnimalType,ProtoEntityLight> getAnimalsByLowestRarity() {
        // Forwarded on every call. The map is rebuilt by the wrapped database each time.
        return this._protoDatabase.getAnimalsByLowestRarity();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getLockedStoreCategories(int)
     */
    @Override
	public ArrayList<String> getLockedStoreCategories(int level) {
        return this._protoDatabase.getLockedStoreCategories(level);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getChildProtoEntitiesByParentId(int)
     */
    @Override
	public ArrayList<ProtoEntity> getChildProtoEntitiesByParentId(int parentId) {
        // Child entities are not added to _protoEntityCache, so a later getProtoEntityById for one
        // of them still misses.
        return this._protoDatabase.getChildProtoEntitiesByParentId(parentId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoAnimalsForHabitatSortedRequiredLevel(int)
     */
    @Override
	public ArrayList<ProtoEntityLight> getProtoAnimalsForHabitatSortedRequiredLevel(int protoHabitatId) {
        return this._protoDatabase.getProtoAnimalsForHabitatSortedRequiredLevel(protoHabitatId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoAnimalsByRequiredLevel(int)
     */
    @Override
	public ArrayList<ProtoEntityLight> getProtoAnimalsByRequiredLevel(int level) {
        return this._protoDatabase.getProtoAnimalsByRequiredLevel(level);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getHighestProtoEntityUnlockableLevel()
     */
    @Override
	public int getHighestProtoEntityUnlockableLevel() {
        // Not memoized, so each call goes to the wrapped database.
        return this._protoDatabase.getHighestProtoEntityUnlockableLevel();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntityLightsByCategory(java.lang.String)
     */
    @Override
	public ArrayList<ProtoEntityLight> getProtoEntityLightsByCategory(String storeCategory){
        // The category string is the key. A null or differing category string is a separate entry.
        ArrayList<ProtoEntityLight> result = this._protoEntityLightByCategoryCache.get(storeCategory);

        if (result == null) {
            result = this._protoDatabase.getProtoEntityLightsByCategory(storeCategory);

            // Only non-null lists are cached. An empty list is cached too, so a category with no
            // entries is not queried again while it stays in the 10-slot cache.
            if (result != null) {
                this._protoEntityLightByCategoryCache.put(storeCategory, result);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getAllAnimalSounds()
     */
    @Override
	public ArrayList<HashMap<String, String>> getAllAnimalSounds() {
        return this._protoDatabase.getAllAnimalSounds();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getNewProtoEntityLights()
     */
    @Override
	public ArrayList<ProtoEntityLight> getNewProtoEntityLights() {
        // Not cached. The result can change whenever the wrapped database changes.
        return this._protoDatabase.getNewProtoEntityLights();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntitiesByResidenceProtoEntityIds(java.util.ArrayList)
     */
    @Override
	public ArrayList<ProtoEntity> getProtoEntitiesByResidenceProtoEntityIds(ArrayList<String> ids){
        // Residence ids are passed as strings and forwarded. The returned entities do not fill
        // _protoEntityCache.
        return this._protoDatabase.getProtoEntitiesByResidenceProtoEntityIds(ids);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntities(java.util.ArrayList)
     */
    @Override
	public ArrayList<ProtoEntity> getProtoEntities(ArrayList<Integer> protoEntityIds) {
        // A null subtype means no filtering: every found entity is returned.
        return getProtoEntities(protoEntityIds, null);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntities(java.util.ArrayList, com.meldelix.mobileville.enums.EntitySubAnimalType)
     */
    @Override
	public ArrayList<ProtoEntity> getProtoEntities(ArrayList<Integer> protoEntityIds, EntitySubAnimalType animalSubType) {
        // protoEntityIdsNormalized collects cache misses for one batch query. result collects the
        // entities that pass the subtype filter.
        ArrayList<Integer> protoEntityIdsNormalized = new ArrayList<Integer>();
        ArrayList<ProtoEntity> result = new ArrayList<ProtoEntity>();

        for (int i = 0; i < protoEntityIds.size(); i++) {
            Integer protoEntityId = protoEntityIds.get(i);
            ProtoEntity protoEntity = this._protoEntityCache.get(protoEntityId);

            if (protoEntity != null) {
                // entitySubAnimalTypeEqual is false whenever either side is null, so the explicit
                // null check is what lets an unfiltered call include every entity. With a filter
                // set, entities whose own subtype is null are excluded.
                if (entitySubAnimalTypeEqual(animalSubType, protoEntity.getSubAnimalType()) || animalSubType == null) {
                    result.add(protoEntity);
                }
            } else {
                // Only misses are queried. There is no invalid-id set for entities, so unknown ids
                // are sent to the database on every call.
                protoEntityIdsNormalized.add(protoEntityId);
            }
        }

        if (protoEntityIdsNormalized.size() > 0) {
            // The one-argument overload of the wrapped database is used, so subtype filtering of
            // fetched entities happens here.
            ArrayList<ProtoEntity> protoEntities = this._protoDatabase.getProtoEntities(protoEntityIdsNormalized);

            for (int i = 0; i < protoEntities.size(); i++) {
                ProtoEntity protoEntity = protoEntities.get(i);
                // Each fetched entity is cached before filtering. A later call with a different
                // subtype, or none, finds it without a query.
                this._protoEntityCache.put(protoEntity._objectId, protoEntity);
                if (entitySubAnimalTypeEqual(animalSubType, protoEntity.getSubAnimalType()) || animalSubType == null) {
                    result.add(protoEntity);
                }
            }
        }

        // Cache hits come first in request order, followed by fetched entities in the order the
        // database returned them. The list is not sorted.
        return result;
    }

    private boolean entitySubAnimalTypeEqual(EntitySubAnimalType animalSubType1, EntitySubAnimalType animalSubType2) {
        // Subtypes match when both are non-null and their getKey() values are equal. Comparing
        // keys rather than object identity means two distinct instances with the same key count as
        // the same subtype.
        return animalSubType1 != null && animalSubType2 != null && animalSubType1.getKey().equals(animalSubType2.getKey());
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntityMap(java.util.ArrayList, com.meldelix.mobileville.enums.EntitySubAnimalType)
     */
    @Override
	public HashMap<Integer, ProtoEntity> getProtoEntityMap(ArrayList<Integer> protoEntityIds, EntitySubAnimalType animalSubType) {
        // The entities come through this proxy's cached getProtoEntities. Only the list-to-map
        // conversion is done by the wrapped database.
        return this._protoDatabase.protoEntityListToMap(this.getProtoEntities(protoEntityIds, animalSubType));
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#protoEntityListToMap(java.util.ArrayList)
     */
    @Override
	public HashMap<Integer, ProtoEntity> protoEntityListToMap(ArrayList<ProtoEntity> protoEntities){
        // The conversion is forwarded as is. This proxy keeps no state for it.
        return this._protoDatabase.protoEntityListToMap(protoEntities);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntitiesByTypeAndResidenceProtoEntityId(com.meldelix.mobileville.enums.EntityType, int)
     */
    @Override
	public ArrayList<ProtoEntity> getProtoEntitiesByTypeAndResidenceProtoEntityId(EntityType entityType, int id){
        return this._protoDatabase.getProtoEntitiesByTypeAndResidenceProtoEntityId(entityType, id);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntitiesByEntityType(com.meldelix.mobileville.enums.EntityType)
     */
    @Override
	public ArrayList<ProtoEntity> getProtoEntitiesByEntityType(EntityType entityType){
        return this._protoDatabase.getProtoEntitiesByEntityType(entityType);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntityOfChild(com.meldelix.mobileville.proto.ProtoEntity)
     */
    @Override
	public ProtoEntity getProtoEntityOfChild(ProtoEntity parentEntity) {
        return this._protoDatabase.getProtoEntityOfChild(parentEntity);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getNestProtoEntity()
     */
    @Override
	public ProtoEntity getNestProtoEntity() {
        return this._protoDatabase.getNestProtoEntity();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntityById(int)
     */
    @Override
	public ProtoEntity getProtoEntityById(int protoEntityId) {
        // Shares _protoEntityCache with getProtoEntities, so an entity fetched by either path
        // serves the other.
        ProtoEntity result = this._protoEntityCache.get(protoEntityId);

        if (result == null) {
            result = this._protoDatabase.getProtoEntityById(protoEntityId);

            // A missing entity is not remembered, so repeated lookups of it reach the wrapped
            // database each time.
            if (result != null){
                this._protoEntityCache.put(protoEntityId, result);
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntityById(int, boolean)
     */
    @Override
	public ProtoBase getProtoEntityById(int id, boolean allowUnpatchedVersions) {
        // Bypasses _protoEntityCache entirely. Results here are neither read from nor written to
        // it, whatever allowUnpatchedVersions is.
        return this._protoDatabase.getProtoEntityById(id, allowUnpatchedVersions);
    }


    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntitiesOfSubType(com.meldelix.mobileville.enums.EntitySubAnimalType)
     */
    @Override
	public ArrayList<ProtoEntity> getProtoEntitiesOfSubType(EntitySubAnimalType type) {
        // Forwarded uncached. It does not use the subtype filter logic of getProtoEntities.
        return this._protoDatabase.getProtoEntitiesOfSubType(type);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoEntityBySubType(int, int)
     */
    @Override
	public ProtoEntity getProtoEntityBySubType(int type, int rarity) {
        return this._protoDatabase.getProtoEntityBySubType(type, rarity);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#isProtoEntityAnAnimalOfType(com.meldelix.mobileville.proto.ProtoEntity, java.lang.String)
     */
    @Override
	public boolean isProtoEntityAnAnimalOfType(ProtoEntity entity, String habitatType) {
        return this._protoDatabase.isProtoEntityAnAnimalOfType(entity, habitatType);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoLevelByLevel(int)
     */
    @Override
	public ProtoLevel getProtoLevelByLevel(int level) {
        // Level lookups are forwarded on every call. No level data is cached in this proxy.
        return this._protoDatabase.getProtoLevelByLevel(level);
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoLevels()
     */
    @Override
	public Collection<ProtoLevel> getProtoLevels(){
        return this._protoDatabase.getProtoLevels();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoLevelsOrdered()
     */
    @Override
	public ArrayList<ProtoLevel> getProtoLevelsOrdered(){
        return this._protoDatabase.getProtoLevelsOrdered();
    }

    /* (non-Javadoc)
     * @see com.meldelix.mobileville.proto.database.ProtoDatabase#getProtoLevelMaxLevel()
     */
    @Override
	public ProtoLevel getProtoLevelMaxLevel(){
        // Forwarded uncached, the same as the other level methods.
        return this._protoDatabase.getProtoLevelMaxLevel();
    }

    /**
     * Maximum entries for the inventory item cache. The cache sizes below are used only in the
     * field initializers above.
     */
    private static final int PROTO_INVENTORY_ITEM_CACHE = 50;
    private static final int PROTO_ANIMAL_SCHEMA_CACHE = 200;
    private static final int PROTO_QUEST_CACHE = 100;
    /**
     * Largest of the limits, since the bulk quest-data loads put every row of a result into this
     * cache.
     */
    private static final int PROTO_QUEST_DATA_CACHE = 512;
    /**
     * Shared by both product caches, so each holds up to this many entries on its own.
     */
    private static final int PROTO_PRODUCT_CACHE = 100;
    private static final int PROTO_ENTITY_CACHE = 100;
    /**
     * Counts categories, not entities. Each entry is a whole list of light entities.
     */
    private static final int PROTO_ENTITY_LIGHT_BY_CATEGORY_CACHE = 10;
}
