package com.meldelix.mobileville.controller;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.meldelix.mobile.controller.BaseController;
import com.meldelix.mobile.transport.SgsRequestUpdatesListener;
import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobile.transport.ZMTransactionManager;
import com.meldelix.mobileville.bonus.BonusManager;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.controller.operation.IVilleOperationStack;
import com.meldelix.mobileville.controller.operation.IVillePlayState;
import com.meldelix.mobileville.cooldown.LandExpansionCooldown;
import com.meldelix.mobileville.cooldown.VilleCooldownManager;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.entity.NPC;
import com.meldelix.mobileville.entity.VilleEntityFactory;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ExpansionPurchaseState;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.iap.IapProductManager;
import com.meldelix.mobileville.interfaces.IMarketCard;
import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.model.VilleData;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.proto.CashProductWrapper;
import com.meldelix.mobileville.proto.ProtoBase;
import com.meldelix.mobileville.proto.ProtoConsumable;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.proto.ProtoProduct;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.mobileville.proto.database.ProtoDatabaseFactory;
import com.meldelix.mobileville.quest.QuestEffectManager;
import com.meldelix.mobileville.quest.QuestManager;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.ui.VilleGameActivity;
import com.meldelix.mobileville.rewards.RewardManager;
import com.meldelix.mobileville.social.VilleSocialManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.transport.EntitiesTransaction;
import com.meldelix.mobileville.transport.ExpansionTransaction;
import com.meldelix.mobileville.transport.KingdomsTransaction;
import com.meldelix.mobileville.transport.NeighborTransaction;
import com.meldelix.mobileville.transport.UserTransaction;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.mobileville.warehouse.WarehouseManager;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.toybox.payments.BillingService;
import com.meldelix.toybox.utils.CurrentDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.util.adt.bounds.IIntBounds;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VilleController extends BaseController implements IUpdateHandler, SgsRequestUpdatesListener, IExpansionOwnageProvider
{
    private static final String CATEGORY_NAME_EXPANSIONS = "Expansions";
    private static final String TAG = VilleController.class.getSimpleName();
    protected final Handler _mainThreadHandler; // Main/UI thread, typically rendering or dialogs
    protected final HandlerThread _workerThread; // Background worker
    protected final Handler _workerThreadHandler;
    protected final LockManager _lockManager; // Shared read/write lock
    private ExpansionPurchaseState[] _expansions; // keep track of which expansions have been purchased
    // Entity management
    private EntityList _entityList;
    private SparseArray<BaseEntity> _entities;
    private final AtomicInteger _nextClientEntityId = new AtomicInteger();
    // END ENTITIES
    // Expansion management
    private SparseArray<Expansion> _expansionObjects;
    private NPC[] _npcs = new NPC[0]; // nothing makes NPCs, so a lookup by id finds none
    private boolean _hasUncaughtExceptionHandlerBeenSet;
    private boolean _isCurrentUser = true;
    private long _userZid = DEFAULT_ZID;
    private long _currentZid;
    private String _trackingId = "";
    private int _currentLevel = -1;
    private VilleData _villeData;
    private VilleData _currentNeighborVilleData;
    private boolean _billingSupported = false;
    private BillingService _billingService;
    private ProtoDatabase _protoDatabase;
    private static final long LOW_FREQUENCY_TIMER_MS = 1000L;
    private IWorldBounds _worldBounds;

    public static final long DEFAULT_ZID = 0;

    private static final int INITIAL_ENTITY_CAPACITY = 512;

    public VilleController(Context appContext)
    {
        super(appContext);

        // Create the main thread handler and worker
        _mainThreadHandler = new Handler(Looper.getMainLooper());
        _workerThread = new HandlerThread("WorkerThread");
        _workerThread.start();

        _workerThreadHandler = new Handler(_workerThread.getLooper());
        Runnable timerRunnable = new Runnable()
        {
            public void run()
            {
                // Re-posting first keeps the timer alive even if the update below throws; the tick
                // runs on the worker looper about once a second, and onLowFrequencyUpdate is
                // skipped while no game activity is running.
                _workerThreadHandler.postDelayed(this, LOW_FREQUENCY_TIMER_MS);

                VilleGameActivity gameActivity = getVilleGameActivity();
                if ((gameActivity != null) && gameActivity.isGameRunning())
                {
                    VilleController.this.onLowFrequencyUpdate();
                }
            }
        };

        // The first tick is delayed by one period, so onLowFrequencyUpdate never runs during
        // construction.
        _workerThreadHandler.postDelayed(timerRunnable, LOW_FREQUENCY_TIMER_MS);

        // Create the singular shared read/write lock
        _lockManager = new LockManager(_workerThread, true);

        // Set the main thread/worker thread/lock for the ThreadChecker so it can make sure we're performing our actions on the right thread
        ThreadChecker.MAIN_THREAD = _mainThreadHandler.getLooper().getThread();
        // ThreadChecker holds static references, so the most recently constructed controller
        // decides which threads and lock the assertions check against.
        ThreadChecker.WORKER_THREAD = _workerThread;
        ThreadChecker._lockManager = _lockManager;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        _billingService = new BillingService();
        _billingService.setContext(_context);
    }

    /**
     * Override to get ProtoDatabase for game
     */
    @Override
    protected void onProtoDatabaseChanged(SQLiteDatabase db)
    {
        _protoDatabase = ProtoDatabaseFactory.newProtoDatabaseInstance(getLocalizationManager(), getUserSettings(), db);
    }

    protected void onStartGame()
    {
        ThreadChecker.assertOnMainThread();

        _villeData = new VilleData();
        _currentNeighborVilleData = new VilleData();
        _expansionObjects = new SparseArray<Expansion>(5);
        _entities = new SparseArray<BaseEntity>(INITIAL_ENTITY_CAPACITY);
        _entityList = new EntityList(_entities);

        // Starting animal ID for entities created by client
        _nextClientEntityId.set(Integer.MIN_VALUE);
    }

    public IWorldBounds getWorldBounds()
    {
        return _worldBounds;
    }

    public void setWorldBounds(IWorldBounds pWorldBounds)
    {
        _worldBounds = pWorldBounds;
    }

    protected ExpansionPurchaseState[] getExpansionsPurchaseStates()
    {
        return _expansions;
    }

    protected SparseArray<BaseEntity> getEntitiesArray()
    {
        return _entities;
    }

    protected String getTrackingId()
    {
        return _trackingId;
    }

    protected void setTrackingId(String trackingId)
    {
        _trackingId = trackingId;
    }

    public EntityList getEntities()
    {
        return _entityList;
    }

    protected SparseArray<BaseEntity> getEntityArray()
    {
        return _entities;
    }

    public SparseArray<Expansion> getExpansions()
    {
        return _expansionObjects;
    }

    public abstract BonusManager getBonusManager();

    public abstract ObstructionManager getObstructionManager();

    public abstract RewardManager getRewardManager();

    public abstract QuestManager getQuestManager();

    public abstract QuestEffectManager getQuestEffectManager();

    public abstract VilleCooldownManager getCooldownManager();

    public abstract WarehouseManager getWarehouseManager();

    public abstract IapProductManager getIapProductManager();

    public abstract IVillePlayState getPlayState();

    public abstract VilleGameActivity getVilleGameActivity();

    public abstract IVilleOperationStack getOperationStack();

    // Social Manager for this context.
    public abstract VilleSocialManager getSocialManager();

    public abstract VilleEntityFactory getVilleEntityFactory();
    
    //Current Neighbor
    public abstract VilleSocialNeighbor getNextNeighbor();

    public BillingService getBillingService()
    {
        return _billingService;
    }

    public ProtoDatabase getProtoDatabase()
    {
        return _protoDatabase;
    }

    public String getVilleName()
    {
        return _villeData.getVilleName();
    }

    public VilleData getVilleData()
    {
        return _villeData;
    }

    public VilleData getCurrentNeighborVilleData()
    {
        return _currentNeighborVilleData;
    }

    public long getUserZid()
    {
        return _userZid;
    }

    public long getCurrentZid()
    {
        return _currentZid;
    }

    @Override
    public ZMTransactionManager getTransactionManager()
    {
        ZMTransactionManager trans = super.getTransactionManager();
        trans.setSgsRequestUpdatesListener(this);
        return trans;
    }

    protected void setupUncaughtExceptionHandler()
    {
        if (!_hasUncaughtExceptionHandlerBeenSet)
        {
            _hasUncaughtExceptionHandlerBeenSet = true;
            // Captures the handler already installed so it can be chained after this one; the flag
            // above stops a second install from wrapping this handler inside itself.
            final java.lang.Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler(new java.lang.Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(final Thread thread, final Throwable ex)
                {
                    try
                    {
                        // Stops the queue and empties it before saving so nothing new is sent
                        // while the process dies; the try/catch keeps any failure here from hiding
                        // the original crash.
                        ZMTransactionManager transManager = getTransactionManager();
                        transManager.stop();
                        transManager.resetAndEmptyQueue();
                        count("performance", "error", "crash", null, null, null, "1");

                        createStatDebugCounter(ex);
                        transManager.saveQueuedTransactionsToDisk(true);
                    }
                    catch (Throwable t)
                    {
                        // Do nothing
                    }

                    // Delegating to the previous handler lets the platform's normal crash handling
                    // still run after the stats are recorded.
                    if (exceptionHandler != null)
                    {
                        exceptionHandler.uncaughtException(thread, ex);
                    }
                }

                private void createStatDebugCounter(final Throwable ex)
                {

                    // Builds a short signature from at most the first five frames (indices 0 to
                    // 4), keeping only frames from com.meldelix. or org.andengine packages; e.g.
                    // "VilleController.java:1640_BaseEntity.java:88_".
                    StackTraceElement[] myStackTraceElements = ex.getStackTrace();
                    int stackSize = myStackTraceElements.length;
                    StringBuilder strStacktrace = new StringBuilder();

                    for (int i = 0; i < stackSize; i++)
                    {
                        StackTraceElement element = myStackTraceElements[i];
                        String className = element.getClassName();

                        if (className.startsWith("com.meldelix.") || className.startsWith("org.andengine"))
                        {
                            strStacktrace.append(element.getFileName() + ":" + element.getLineNumber() + "_");
                        }

                        if (i == 4)
                        {
                            break;
                        }
                    }

                    countDebug("UnhandledException", ex.getClass().getSimpleName(), CurrentDevice.getManufacturer()
                            + "_" + CurrentDevice.getModelAndVersion(), CurrentDevice.getPackageVersionName(_context),
                            strStacktrace.toString(), "1");
                }

            });
        }

    }

    public Handler getMainThreadHandler()
    {
        return _mainThreadHandler;
    }

    public boolean isOnMainThread()
    {
        return Thread.currentThread() == _mainThreadHandler.getLooper().getThread();
    }

    /**
     * Run the given Runnable on the main/ui thread
     * @param runnable Runnable to run on the main thread. If the current thread is the main thread, the Runnable will be executed immediately on this thread
     */
    public void runOnMainThread(Runnable runnable)
    {
        // Runs inline when already on the main thread, so the runnable may finish before this call
        // returns; otherwise it is queued and runs later.
        if (isOnMainThread())
        {
            runnable.run();
        }
        else
        {
            _mainThreadHandler.post(runnable);
        }
    }

    public Handler getWorkerThreadHandler()
    {
        return _workerThreadHandler;
    }

    public boolean isOnWorkerThread()
    {
        return Thread.currentThread() == _workerThread;
    }

    @Override
    public Handler getTransactionListenerCallbackHandler()
    {
        return _workerThreadHandler;
    }

    /**
     * Run the given Runnable on the worker thread
     * @param runnable Runnable to run on the worker thread. If the current thread is the worker thread, the Runnable will be executed immediately on this thread
     */
    public void runOnWorkerThread(Runnable runnable)
    {
        // Runs inline on the worker thread and queues otherwise, so callers cannot rely on either
        // ordering relative to their own following code.
        if (isOnWorkerThread())
        {
            runnable.run();
        }
        else
        {
            _workerThreadHandler.post(runnable);
        }
    }

    /**
     * Execute an asynchronous task on the worker thread. Can be used for IO requests or heavy/long operations
     * @param task  Task to be executed
     * @param <Params> Params of the task
     */
    public <Params> void executeOnWorkerThread(ZAsyncTask<Params, ?, ?> task, Params... params)
    {
        task.execute(_workerThreadHandler, params);
    }

    /**
     * Execute an asynchronous task that has the option to interact with both the main thread and worker thread.
     * @param task Task to be executed where the parameter type matches
     * @param <Params> Params of the task
     */
    public <Params> void executeOnMainThread(ZAsyncTask<Params, ?, ?> task, Params... params)
    {
        task.execute(_mainThreadHandler, _workerThreadHandler, params);
    }

    /**
     * Acquire the shared read/write lock read lock
     */
    public void acquireReadLock()
    {
        _lockManager.acquireReadLock();
    }

    /**
     * Release the shared read/write lock read lock
     */
    public void releaseReadLock()
    {
        _lockManager.releaseReadLock();
    }

    public LockManager getLockManager()
    {
        return _lockManager;
    }

    /**
     * Check if a card can be afforded
     *
     * @param pMarketCard
     *            The card to be built
     * @param pQuantity
     *            The number of items that will be put in for that card
     * @return true if card can be afforded with resources held, false
     *         otherwise
     */
    public boolean canAfford(IMarketCard pMarketCard, int pQuantity)
    {
        boolean canAfford = false;

        if (pMarketCard instanceof ProtoUpgrade)
        {
            ProtoUpgrade protoUpgrade = (ProtoUpgrade) pMarketCard;
            // Expansion upgrades are priced by the next expansion: the resource type uses
            // purchased count + 1, while the cost uses getNextExpansionNumber, which is kept in
            // separate state.
            ResourceType resourceType = protoUpgrade.getResourceType(getExpansionsPurchased() + 1);

            switch (resourceType)
            {
            case CASH:
                int cashCost = protoUpgrade.getCashForExpansion(getNextExpansionNumber());
                canAfford = canAffordWithCash(cashCost, pQuantity);
                break;

            case GOLD:
                int goldCost = protoUpgrade.getGoldForExpansion(getNextExpansionNumber());
                canAfford = canAffordWithGold(goldCost, pQuantity);
                break;

            default:
                break;
            }
        }
        else
        {
            ResourceType resourceType = pMarketCard.getResourceType();

            switch (resourceType)
            {
            case CASH:
                canAfford = canAffordWithCash(pMarketCard.getResourceCost(), pQuantity);
                break;

            case GOLD:
                canAfford = canAffordWithGold(pMarketCard.getResourceCost(), pQuantity);
                break;

            case HEART:
                canAfford = canAffordWithLove(pMarketCard.getResourceCost(), pQuantity);
                break;

            default:
                break;
            }
        }

        return canAfford;
    }

    public boolean canAfford(IMarketCard pMarketCard)
    {
        return canAfford(pMarketCard, 1);
    }

    public boolean canAffordWithCash(int cost, int quantity)
    {
        // cost * quantity is int arithmetic and can overflow for very large quantities, which
        // would turn the comparison around.
        return _villeData.getCash() >= (cost * quantity);
    }

    public boolean canAffordWithGold(int cost, int quantity)
    {
        return _villeData.getGold() >= (cost * quantity);
    }

    public boolean canAffordWithLove(int cost, int quantity)
    {
        return _villeData.getLove() >= (cost * quantity);
    }

    public boolean canBuild(ProtoEntityLight proto)
    {
        return canBuild(proto, 1);
    }

    /**
     * Check if a proto can be built given resources and level reqs are met
     * @param proto
     *        The proto we wish to build
     * @param pQuantity
     *        The number of items that will be put in for that card
     * @return true if canBuild, false otherwise
     */
    public boolean canBuild(ProtoEntityLight proto, int pQuantity)
    {
        return canBuild(proto, pQuantity, false);
    }

    public boolean canBuild(IMarketCard item, int pQuantity, boolean ignoreResourceCost)
    {
        // Level and build-limit checks always apply; ignoreResourceCost only skips the
        // affordability check, which is how isLocked judges locking without regard to money.
        return hasNecessaryLevel(item) && underBuildLimit(item) && (ignoreResourceCost || hasEnoughResources(item, pQuantity));
    }

    public void playSound(String pSound)
    {
        VilleGameActivity activity = getVilleGameActivity();

        if (activity != null)
        {
            activity.getSoundLibrary().playSound(pSound);
        }
    }

    /**
     * Check if a given string contains ANY banned words.
     *
     * @param pCheckString
     *            The string to check
     * @param pDefaultString
     *            The default string to return if the check string contains banned words
     * @return The original string or the default string
     */
    public String filterProfanity(String pCheckString, String pDefaultString)
    {
        // Matching is a case-insensitive substring test, so a banned word inside a longer word
        // also rejects the whole string; pCheckString must not be null.
        String checkString = pCheckString.toLowerCase();

        ArrayList<String> bannedWords = _protoDatabase.getProtoBannedWords();
        int numBannedWords = (bannedWords == null) ? 0 : bannedWords.size();

        for (int i = numBannedWords - 1; i >= 0; i--)
        {
            String currBannedWord = bannedWords.get(i).toLowerCase();

            if (checkString.contains(currBannedWord))
            {
                return pDefaultString;
            }
        }

        return pCheckString;
    }

    /**
     * Fetch a list of items from the proto database corresponding to the given category and sort them using the default criteria
     * @param pCategory Category
     * @return List of the items that matched this category, can be empty but never null
     */
    public List<IMarketCard> getMarketPlaceItems(final String pCategory)
    {

        List<IMarketCard> items = new ArrayList<IMarketCard>();

        // "Currency" is not in the else-if chain, so currency items are added and then the
        // category is also looked up as an ordinary proto category.
        if ("Currency".equals(pCategory))
        {
            List<CashProductWrapper> currencyProducts = getIapMarketplaceItems();
            items.addAll(currencyProducts);
        }

        if ("New".equals(pCategory))
        {
            List<ProtoEntityLight> items2 = _protoDatabase.getNewProtoEntityLights();
            items.addAll(items2);
        }
        else
        {
            List<ProtoEntityLight> protoEntities = _protoDatabase.getProtoEntityLightsByCategory(pCategory);
            items.addAll(protoEntities);
        }

        List<ProtoUpgrade> protoExpansions = _protoDatabase.getProtoUpgradesByCategory(pCategory);
        items.addAll(protoExpansions);

        List<ProtoConsumable> protoConsumables = _protoDatabase.getProtoConsumablesByCategory(pCategory);
        items.addAll(protoConsumables);

        // Default: sort by priority and locked state
        IMarketCard.ASC_PRIORITY_AND_LOCKED_COMPARATOR.setController(this);
        // The comparator is shared static state; setController must come before every sort because
        // it reads lock state through this controller.
        Collections.sort(items, IMarketCard.ASC_PRIORITY_AND_LOCKED_COMPARATOR);

        return items;
    }

    /**
     * Fetch a list of items and do special formatting for currency purchase
     * @return the cash products, sorted; empty if billing is not supported
     */
    public List<CashProductWrapper> getIapMarketplaceItems()
    {
        List<CashProductWrapper> products = new ArrayList<CashProductWrapper>();

        //only add iap items if billing is supported
        if (isBillingSupported())
        {
            ArrayList<IapProduct> cashItems = getIapProductManager().getProductsOfType("cash");
            int numCashItems = (cashItems == null) ? 0 : cashItems.size();

            // Iteration order does not matter because the list is sorted right after.
            for (int i = numCashItems - 1; i >= 0; i--)
            {
                IapProduct item = cashItems.get(i);
                // Product ids use dots, which are replaced with underscores to form the
                // localization key; e.g. "a.b.c" becomes "a_b_c".
                CashProductWrapper wrapper = new CashProductWrapper(item, getLocalizationManager().translate("iap_products", item._productId.replace('.', '_')));
                products.add(wrapper);
            }
            Collections.sort(products, CashProductWrapper.IAP_ITEMS_COMPARATOR);
        }

        return products;
    }

    public IapProduct getBestFitIapProduct(int cost)
    {
        if (getBillingService().checkBillingSupported())
        {
            List<CashProductWrapper> products = getIapMarketplaceItems();

            int wrapperCount = products.size();

            if (wrapperCount != 0)
            {
                // Shortfall in cash; e.g. cost 120 with 50 cash gives 70, so the first product (in
                // comparator order) with quantity greater than 70 is chosen.
                int deltaCash = cost - getVilleData().getCash();

                if (deltaCash > 0)
                {
                    for (CashProductWrapper wrapper : products)
                    {
                        if (wrapper.getProduct()._quantity > deltaCash)
                        {
                            return wrapper.getProduct();
                        }
                    }
                    // When no single product covers the shortfall, the last product in sorted
                    // order is returned.
                    return products.get(products.size() - 1).getProduct();
                }

                // With no shortfall the first product in sorted order is returned.
                return products.get(0).getProduct();
            }
        }
        return null;
    }

    /**
     * Get marketplace categories. Only include unlocked categories (as specified by
     * AndroidStoreTabList).
     *
     * @return category names.
     */
    public ArrayList<String> getMarketplaceCategories()
    {
        ArrayList<String> categories = new ArrayList<String>();
        String categoryList = getConfig().getString("AndroidStoreTabList");

        if (!TextUtils.isEmpty(categoryList))
        {
            // Entries are split on commas with no trimming, so spaces around names become part of
            // the category name.
            String[] rows = categoryList.split(",");
            List<String> lockedCategories = _protoDatabase.getLockedStoreCategories(_currentLevel);

            for (String row : rows)
            {
                if (!lockedCategories.contains(row))
                {
                    categories.add(row);
                }
            }
        }

        return categories;
    }

    /**
     * Get all marketplace categories listed by the AndroidStoreTabList setting,
     * locked and unlocked alike.
     *
     * @return category names.
     */
    public ArrayList<String> getAllMarketplaceCategories()
    {
        ArrayList<String> categories = new ArrayList<String>();
        String categoryList = getConfig().getString("AndroidStoreTabList");

        if (!TextUtils.isEmpty(categoryList))
        {
            String[] rows = categoryList.split(",");

            for (String row : rows)
            {
                categories.add(row);
            }
        }

        return categories;
    }

    public boolean isLocked(IMarketCard item)
    {
        // Has the side effect of storing the locked flag on the card, which the marketplace
        // comparator can read later.
        item.setLocked(!canBuild(item, 1, true));
        return item.isLocked();
    }

    @Override
    public void keyChanged(String scope, String key, Object newValue, Object oldValue)
    {
        super.keyChanged(scope, key, newValue, oldValue);
    }

    /**
     * Based on the condition of the item, return whether or not that item can
     * be built
     */
    public boolean underBuildLimit(IMarketCard item)
    {
        return true;
    }

    /**
     * Constructs a string describing why a given card is locked.
     *
     * @param item
     * @return the reason text, or null if none applies
     */
    public String whyLocked(IMarketCard item)
    {
        String retStr = null;

        // determine why something is locked and display it accordingly
        if (item instanceof ProtoEntityLight)
        {
            ProtoEntityLight card = (ProtoEntityLight) item;

            if (!hasNecessaryLevel(card))
            {
                // The checks are ordered, so only the first failing reason is reported; when all
                // pass, the neighbor requirement is shown as the lock reason.
                retStr = getLocalizationManager().translate("Main", "ItemLevelLock", "requiredLevel",
                        card._requiredLevel);
            }
            else if (!meetsPrerequisites(card))
            {
                retStr = getLocalizationManager().translate("Main", "ItemQuestLock");
            }
            else if (!underBuildLimit(item))
            {
                retStr = getLocalizationManager().translate("Main", "ItemLimitLock");
            }
            else if (!hasEnoughResources(card))
            {
                retStr = getLocalizationManager().translateAmount(item.getResourceCost(),
                        item.getResourceType().getKey(), true);
            }
            else
            {
                retStr = getLocalizationManager().translate("Main", "NeighborLock", "neighborAmount",
                        card.getProtoEntity().getRequiredNeighbors());
            }
            return retStr;
        }

        if (item instanceof ProtoProduct)
        {
            retStr = getLocalizationManager().translateAmount(item.getResourceCost(),
                    item.getResourceType().getKey(), true);
            return retStr;
        }

        if (item instanceof ProtoConsumable)
        {

        }

        if (item instanceof ProtoUpgrade)
        {
            ProtoUpgrade card = (ProtoUpgrade) item;

            // The required level comes from the next expansion, i.e. purchased count + 1, matching
            // canAfford.
            int requiredLevel = card.getMinLevelForExpansion(getExpansionsPurchased() + 1);

            //
            // Short circuit everything if an expansion
            // has a required level and player is not there yet
            //
            if (getLevel() < requiredLevel)
            {
                return getLocalizationManager().translateAmount(requiredLevel, ResourceType.LEVEL.getKey(), false);
            }

            //
            // Only purchasing with cash or gold.
            //
            if (getVilleData().getCash() < card.getCashForExpansion(getExpansionsPurchased() + 1))
            {
                return getLocalizationManager().translateAmount(card.getCashForExpansion(getExpansionsPurchased() + 1),
                        ResourceType.CASH.getKey(), true);
            }
            else if (getVilleData().getGold() < card.getGoldForExpansion(getExpansionsPurchased() + 1))
            {
                return getLocalizationManager().translateAmount(card.getGoldForExpansion(getExpansionsPurchased() + 1),
                        ResourceType.GOLD.getKey(), true);
            }
        }

        return retStr;
    }

    public void addEntity(BaseEntity entity)
    {
        // Every change to _entities goes through the write lock so readers holding the read lock
        // see a consistent map.
        _lockManager.acquireWriteLock();
        try
        {
            _entities.put(entity.getEntityId(), entity);
        }
        finally
        {
            _lockManager.releaseWriteLock();
        }
    }

    public void removeEntity(BaseEntity entity)
    {
        if (entity != null)
        {
            _lockManager.acquireWriteLock();
            try
            {
                _entities.remove(entity.getEntityId());
                // The entity is removed from the map before destroy runs, both under the lock, so
                // no reader can find a half-destroyed entity by id.
                entity.destroy();
            }
            finally
            {
                _lockManager.releaseWriteLock();
            }
        }
    }

    /**
     * Lookup an entity by id in a threadsafe manner
     * 
     * @param entityId
     *            Id of the entity to find
     * @return The entity, or null if not found
     */
    public BaseEntity getEntity(final int entityId)
    {
        _lockManager.acquireReadLock();
        try
        {
            return _entities.get(entityId);
        }
        finally
        {
            _lockManager.releaseReadLock();
        }

    }

    /**
     * Successive calls return MIN_VALUE, MIN_VALUE+1, and so on; the getter returns the value the
     * next call will hand out.
     */
    public int getAndIncrementNextEntityId()
    {
        return _nextClientEntityId.getAndIncrement();
    }

    public int getAndDecrementNextEntityId()
    {
        return _nextClientEntityId.getAndDecrement();
    }

    public int getNextEntityId()
    {
        return _nextClientEntityId.get();
    }

    public void setNextEntityId(int nextEntityId)
    {
        _nextClientEntityId.set(nextEntityId);
    }

    /**
     * Destroy an entity, threadsafe
     */
    public void destroyEntity(final BaseEntity entity)
    {
        _lockManager.acquireWriteLock();
        try
        {
            entity.destroy();
        }
        finally
        {
            _lockManager.releaseWriteLock();
        }
    }

    protected void updateExpansionsFromJson(JSONObject jsonObj)
    {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasWriteLock();

        // Each entry of "blocks" is the ordinal of an ExpansionPurchaseState, and its position in
        // the array is the expansion index.
        JSONArray blocks = jsonObj.optJSONArray("blocks");

        // lock every expansion before applying the new ownership states
        getObstructionManager().lockAllExpansion();

        if (blocks != null)
        {
            int len = blocks.length();
            // The array is replaced wholesale, so its length follows the server data; index checks
            // elsewhere guard against grid indices beyond it.
            _expansions = new ExpansionPurchaseState[len];

            ObstructionManager objMan = getObstructionManager();

            for (int i = 0; i < len; ++i)
            {
                ExpansionPurchaseState state = ExpansionPurchaseState.getStateByOrdinal(blocks.optInt(i));
                _expansions[i] = state;
                if (ExpansionPurchaseState.isOwnedState(state))
                {
                    objMan.unlockExpansion(i);
                }
            }
        }
        else
        {
            // With no "blocks" the states become null, and ownership and buy checks then return
            // false for every expansion.
            _expansions = null;
        }
    }

    /*
     * Ownership of each expansion, as an array of boolean where position in the array is the
     * index of the expansion in the 2D expansion grid.
     */
    @Deprecated
    public boolean[] getExpansionOwnedStatesByIndex()
    {
        return getObstructionManager().getExpansionOwnedStatesByIndex();
    }

    /**
     * Given the expansion grid co-ordinate, return whether this user owns the expansion or not
     * @param expansionGridX expansion grid x
     * @param expansionGridY expansion grid y
     */
    @Override
    public boolean ownsExpansion(int expansionGridX, int expansionGridY)
    {
        boolean returnVal = false;

        // First check that the expansion is within the world bounds.
        if (getWorldBounds().isExpansionInBounds(expansionGridX, expansionGridY))
        {
            int expansionIndex = getWorldBounds().getExpansionIndexFromExpansionCordinates(expansionGridX,
                    expansionGridY);
            // Indices past the server array count as not owned.
            if (_expansions != null && expansionIndex < _expansions.length)
            {
                // Anything other than NOT_OWNED or UNDER_CONSTRUCTION counts as owned, so a plot
                // under construction does not yet count as a neighbor for buying.
                returnVal = _expansions[expansionIndex] != ExpansionPurchaseState.NOT_OWNED
                        && _expansions[expansionIndex] != ExpansionPurchaseState.UNDER_CONSTRUCTION;
            }
        }
        return returnVal;
    }

    public boolean canBuyExpansion(int pExpansionGridX, int pExpansionGridY)
    {
        boolean returnVal = false;

        // first check if this is in bounds.
        if (getWorldBounds().isExpansionInBounds(pExpansionGridX, pExpansionGridY))
        {
            int expansionIndex = getWorldBounds().getExpansionIndexFromExpansionCordinates(pExpansionGridX,
                    pExpansionGridY);
            if (_expansions != null && expansionIndex < _expansions.length)
            {
                // A plot can be bought only if it is not owned and one of its four edge neighbors
                // is owned; diagonal neighbors do not count, and out-of-bounds neighbors count as
                // not owned.
                returnVal = _expansions[expansionIndex] == ExpansionPurchaseState.NOT_OWNED
                        && (ownsExpansion(pExpansionGridX - 1, pExpansionGridY)
                                || ownsExpansion(pExpansionGridX, pExpansionGridY - 1)
                                || ownsExpansion(pExpansionGridX + 1, pExpansionGridY) || ownsExpansion(
                                    pExpansionGridX, pExpansionGridY + 1));
            }
        }

        return returnVal;
    }

    public boolean hasNecessaryLevel(IMarketCard pMarketCard)
    {
        boolean hasNecessaryLevel = true;
        if (pMarketCard instanceof ProtoEntityLight)
        {
            // If a card requires a specific level, check on that
            ProtoEntityLight card = (ProtoEntityLight) pMarketCard;
            hasNecessaryLevel = (card._requiredLevel <= getLevel());
        }
        return hasNecessaryLevel;
    }

    public boolean hasEnoughResources(IMarketCard pMarketCard, int pQty)
    {
        int available = 0;
        switch (pMarketCard.getResourceType())
        {
        case CASH:
            available = getVilleData().getCash();
            break;

        // Every type other than CASH, including HEART, is checked against gold here, unlike
        // canAfford, which checks HEART against love.
        case COIN:
        case GOLD:
        default:
            available = getVilleData().getGold();
            break;
        }

        return (available >= pMarketCard.getResourceCost() * pQty);
    }

    public boolean hasEnoughResources(IMarketCard pMarketCard)
    {
        return hasEnoughResources(pMarketCard, 1);
    }

    public boolean meetsQuestPrerequisites(ProtoEntityLight protoEntity)
    {
        return true;
    }

    public boolean meetsProtoEntityPrequisites(ProtoBase protoEntity)
    {
        return true;
    }

    public boolean meetsPrerequisites(ProtoEntityLight proto)
    {
        return (!getConfig().getBoolean("CheckEntityPrerequisites"))
                || (meetsProtoEntityPrequisites(proto) && meetsQuestPrerequisites(proto));
    }

    /**
     * Add Gold to your resources
     *
     * @param pGold
     */
    public void addGold(int pGold)
    {
        ThreadChecker.assertOnWorkerThread();
        _villeData.rewardGold(pGold);
    }

    /**
     * Subtract Gold from your resources
     *
     * @param pGold
     */
    public void subtractGold(int pGold)
    {
        ThreadChecker.assertOnWorkerThread();
        _villeData.purchaseWithGold(pGold);
    }

    /**
     * Add Cash to your resources
     *
     * @param pCash
     */
    public void addCash(int pCash)
    {
        ThreadChecker.assertOnWorkerThread();
        _villeData.rewardCash(pCash);
    }

    /**
     * Subtract Cash from your resources
     *
     * @param pCash
     */
    public void subtractCash(int pCash)
    {
        ThreadChecker.assertOnWorkerThread();
        _villeData.purchaseWithCash(pCash);
    }

    /**
     * Add total exp to your XP amount
     *
     * @param pXP
     */
    public void addXP(int pXP)
    {
        ThreadChecker.assertOnWorkerThread();
        setXp(_villeData.getXP() + pXP, true);
    }

    /**
     * Add love to your resources
     *
     * @param pLove
     */
    public void addLove(int pLove)
    {
        ThreadChecker.assertOnWorkerThread();
        _villeData.rewardLove(pLove);
    }

    /**
     * Subtract love from your resources
     *
     * @param pLove
     */
    public void subtractLove(int pLove)
    {
        ThreadChecker.assertOnWorkerThread();
        _villeData.purchaseWithLove(pLove);
    }

    public String generateBabyNameForEntity(final BaseEntity pEntity)
    {
        return generateBabyName();
    }

    /**
     * Pick a random name from the localized "Main" list under "animalNames"
     * 
     * @return the chosen name
     */
    public String generateBabyName()
    {
        String[] firstNames = getLocalizationManager().translate("Main", "animalNames").split(",");
        // nextInt throws when the length is 0, so the fallback name on the next line is never
        // reached; split always yields at least one element for non-null input.
        int randomIndex = new Random().nextInt(firstNames.length);
        return firstNames.length > 0 ? firstNames[randomIndex] : "Bugz";
    }

    public int getCompletedCountByQuest(int pQuestId)
    {
        return getQuestManager().getCompletedCountByQuest(pQuestId);
    }

    public int getRequiredCountByQuest(int pQuestId)
    {
        return getQuestManager().getRequiredCountByQuest(pQuestId);
    }

    public long getServerAdjustedTime()
    {
        // Converting the local time to seconds (from millis)
        long currentLocalUnixTime = System.currentTimeMillis() / 1000;

        // The offset is in seconds, matching the seconds-based local time above; e.g. local 1000
        // with offset -30 gives 970.
        long timeDelta = getUserSettings().getInt("server_time_offset", 0);

        return currentLocalUnixTime + timeDelta;
    }

    public int getEntityCountByEntityType(EntityType pEntityType)
    {
        return getEntityCountByEntityType(pEntityType, false);
    }

    public int getEntityCountByEntityType(EntityType pEntityType, boolean includeUnsupported)
    {
        int count = 0;

        // Reads the map without taking the read lock, unlike getEntitiesByEntityType.
        SparseArray<BaseEntity> entities = _entities;
        for (int i = entities.size() - 1; i >= 0; i--)
        {
            BaseEntity entity = entities.valueAt(i);
            if (entity.getProtoEntity()._type == pEntityType
                    && (includeUnsupported || entity.getProtoEntity().isMinAssetVersionMet()))
            {
                ++count;
            }
        }

        return count;
    }

    public void setEntityName(BaseEntity entity, String name)
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("name", name);
        }
        catch (JSONException e)
        {
            Log.d(TAG, "Bad JSON for entity name change", e);
        }

        EntitiesTransaction trans = new EntitiesTransaction(null, null);
        trans.updateEntity(entity.getEntityId(), jsonObj, null);
        sendTransaction(trans);
    }

    public int getExpansionsPurchased()
    {
        int expansionsPurchased = 0;
        if (_expansions != null)
        {
            // You have purchased a plot only if you have COINS or a CASH backed state
            for (ExpansionPurchaseState state : _expansions)
            {
                // Only COINS and CASH count as purchased; plots under construction are excluded,
                // which shifts the "purchased + 1" pricing used above.
                if (state == ExpansionPurchaseState.COINS || state == ExpansionPurchaseState.CASH)
                    expansionsPurchased++;
            }
        }

        return expansionsPurchased;
    }

    public abstract void onPlayStateChanged(IVillePlayState oldState, IVillePlayState newState);

    /**
     * A helper method to retrieve an npc by its id
     * 
     * @param npcId
     * @return the npc, or null if not found
     */
    public NPC getNpcById(int npcId)
    {
        NPC retNpc = null;

        // Null slots are skipped.
        for (int i = 0; i < _npcs.length; i++)
        {
            NPC npc = _npcs[i];

            if (npc != null && npcId == npc.getObjectId())
            {
                retNpc = _npcs[i];
                break;
            }
        }

        return retNpc;
    }

    public int getLevel()
    {
        // The level is cached after the first computation from XP; setXp keeps it current, and -1
        // means not yet computed.
        if (_currentLevel == -1)
        {
            int xp = _villeData.getXP();
            _currentLevel = getLevelBasedOnXp(xp);
        }

        return _currentLevel;
    }

    public int getLevelBasedOnXp(int pXP)
    {
        // look at ProtoLevels table to set limits against which to val XP
        List<ProtoLevel> protoLevels = _protoDatabase.getProtoLevelsOrdered();

        int numRows = (protoLevels == null) ? 0 : protoLevels.size();

        // Levels are scanned from the highest down, so the first level whose required XP is met
        // wins; e.g. thresholds 0, 100, 250 and 180 XP give the second level. With no rows the
        // level is 1.
        for (int i = numRows - 1; i >= 0; i--)
        {
            ProtoLevel protoLevel = protoLevels.get(i);
            if (pXP >= protoLevel.getRequiredXP())
            {
                return protoLevel.getLevel();
            }
        }

        return 1;
    }

    protected abstract void onLevelUp();

    protected void setXp(int aXp, boolean updateUi)
    {
        ThreadChecker.assertOnWorkerThread();

        // If we have reached the max level, don't bother, we're done!
        int maxLevel = getProtoDatabase().getProtoLevelMaxLevel().getLevel();
        int currLevel = getLevel();
        // At max level XP is not stored at all, so _villeData keeps its previous value.
        if (currLevel < maxLevel)
        {
            _villeData.setXP(aXp);
            // It's possible to have jumped more than 1 level in a quest, we need to do the logic
            // to check level one at a time because of side effects.
            boolean didLevelUp = false;
            // Math.min keeps the lookup inside the table; at max level it re-reads the max level
            // row, and the loop condition then stops.
            ProtoLevel nextProtoLevel = getProtoDatabase().getProtoLevelByLevel(Math.min(getLevel() + 1, maxLevel));
            int requiredXpForNextLevel = nextProtoLevel.getRequiredXP();

            // While we have enough XP for the next level, and have not yet reached max level
            while (aXp >= requiredXpForNextLevel && getLevel() < maxLevel)
            {
                _currentLevel = nextProtoLevel.getLevel();
                didLevelUp = true;
                nextProtoLevel = getProtoDatabase().getProtoLevelByLevel(Math.min(getLevel() + 1, maxLevel));
                requiredXpForNextLevel = nextProtoLevel.getRequiredXP();
            }

            // We leveled up
            if (didLevelUp)
            {
                if (updateUi && getConfig().getBoolean("DetectClientLevelUp"))
                {
                    onLevelUp();
                }

                if (getLevel() >= getConfig().getInt("MinLevelReqForPatching"))
                {
                }
            }

        }
    }

    public void setUserZid(long zid)
    {
        _userZid = zid;
    }

    public void setCurrentZid(long zid)
    {
        _currentZid = zid;
    }

    protected void setIsCurrentUser(boolean pIsCurrentUser)
    {
        _isCurrentUser = pIsCurrentUser;
    }

    public boolean isCurrentUser()
    {
        return _isCurrentUser;
    }

    public abstract void createUserSession(final boolean pIsNewUser, final boolean isCurrentUser);

    public int getLove()
    {
        return _villeData.getLove();
    }

    public int getXp()
    {
        return _villeData.getXP();

    }

    /**
     * Increase the nextExpansionNumber and purchase the expansion
     *
     * @param protoUpgrade
     * @param expansionObject
     * @return true if the purchase was made
     */
    public boolean purchaseExpansion(ProtoUpgrade protoUpgrade, Expansion expansionObject)
    {
        ThreadChecker.assertOnWorkerThread();

        int expansionGridX = expansionObject.getGridX();
        int expansionGridY = expansionObject.getGridY();

        // convert to ville space coordinates.
        int coordGridX = getWorldBounds().getExpansionXFromGridX(expansionGridX);
        // The Y coordinate is converted with the X conversion method.
        int coordGridY = getWorldBounds().getExpansionXFromGridX(expansionGridY);

        if (!getWorldBounds().isExpansionInBounds(coordGridX, coordGridY))
        {
            return false;
        }

        // first check if we already own it. If we do, then no thanks
        if (ownsExpansion(coordGridX, coordGridY))
        {
            return false;
        }

        int expansionIndex = getWorldBounds().getExpansionIndexFromExpansionCordinates(coordGridX, coordGridY);

        // _expansions must be non-null here; the ownsExpansion check above does not guarantee
        // that.
        if (expansionIndex < 0 || expansionIndex >= _expansions.length)
        {
            return false;
        }

        int cashCost = protoUpgrade.getCashForExpansion(getNextExpansionNumber());
        int goldCost = protoUpgrade.getGoldForExpansion(getNextExpansionNumber());

        // The counter advances before the money is taken, so the cooldown lookup below uses the
        // number just bought as getNextExpansionNumber() - 1.
        setNextExpansionNumber(getNextExpansionNumber() + 1);

        // purchase the expansion
        _lockManager.acquireWriteLock();
        try
        {
            _expansionObjects.put(expansionIndex, expansionObject);
        }
        finally
        {
            _lockManager.releaseWriteLock();
        }

        // money changes
        if (goldCost > 0)
        {
            _villeData.purchaseWithGold(goldCost);
            (_expansions)[expansionIndex] = ExpansionPurchaseState.UNDER_CONSTRUCTION;
            expansionObject.place();

            // Initialize the cooldown and start the cooldown.
            int cooldownLength = protoUpgrade.getCooldownLengthForExpansion(getNextExpansionNumber() - 1);

            LandExpansionCooldown landExpansionCooldown = new LandExpansionCooldown(null,
                    ResourceType.COIN.toString(), expansionIndex, cooldownLength, getServerAdjustedTime());
            getCooldownManager().addCooldown(landExpansionCooldown);
            getCooldownManager().startCooldown(landExpansionCooldown);
        }
        else
        {
            _villeData.purchaseWithCash(cashCost);
            updateExpansionToOwned(expansionIndex, ResourceType.CASH.toString());
        }

        ExpansionTransaction trans = new ExpansionTransaction(new ZMTransactionListener()
        {
            @Override
            public void succeededWithResult(final JSONObject result, final ZMTransaction trans)
            {
                Log.w(CATEGORY_NAME_EXPANSIONS, "Success with " + result.toString());
            }

            @Override
            public void failedWithResult(final JSONObject result, final ZMTransaction trans)
            {
                Log.e(CATEGORY_NAME_EXPANSIONS, "Failed with " + result.toString());
            }

            @Override
            public void maxRetriesReached(final ZMTransaction trans)
            {}
        });
        trans.buyExpansion(protoUpgrade._objectId, coordGridX, coordGridY);
        // The local state has already changed before the server answers; the failure callback only
        // logs and does not roll anything back.
        getTransactionManager().addTransaction(trans, false);

        return true;
    }

    public void updateExpansionToOwned(final int expansionIndex, final String resourceType)
    {
        ThreadChecker.assertOnWorkerThread();

        // Nothing to do for a negative index
        if (expansionIndex < 0)
        {
            return;
        }

        // resource type is available, lets update the flag for it.
        if (expansionIndex >= 0 && expansionIndex < _expansions.length)
        {
            ResourceType buyResourceType = ResourceType.getResourceTypeForKey(resourceType);
            switch (buyResourceType)
            {

            case CASH:
                (_expansions)[expansionIndex] = ExpansionPurchaseState.CASH;
                break;

            // Every key other than CASH, including gold and coin, is recorded as COINS.
            default:
                (_expansions)[expansionIndex] = ExpansionPurchaseState.COINS;
                break;
            }
        }

        // unlock this in the bitmap.
        getObstructionManager().unlockExpansion(expansionIndex);

        Expansion expansionObject = _expansionObjects.get(expansionIndex);

        if (expansionObject != null)
        {
            _lockManager.acquireWriteLock();
            try
            {
                // Removing the pending Expansion under the write lock keeps the map consistent
                // with readers; complete() runs while the lock is held.
                _expansionObjects.delete(expansionIndex);
                expansionObject.complete();
            }
            finally
            {
                _lockManager.releaseWriteLock();
            }
        }

        VilleGameActivity gameActivity = getVilleGameActivity();
        if (gameActivity != null)
        {
            gameActivity.onExpansionUnlocked();
        }
    }

    /**
     * Get a list of entities of a given type
     * 
     * @param pEntityType
     *            EntityType to filter for
     * @return List of entities of this EntityType
     */
    public ArrayList<BaseEntity> getEntitiesByEntityType(final EntityType pEntityType)
    {
        return getEntitiesByEntityType(pEntityType, false);
    }

    /**
     * Get a list of entities of a given type
     * 
     * @param pEntityType
     *            EntityType to filter for
     * @return List of entities of this EntityType
     */
    public ArrayList<BaseEntity> getEntitiesByEntityType(final EntityType pEntityType, boolean includeUnsupported)
    {
        ArrayList<BaseEntity> retVal = new ArrayList<BaseEntity>();

        _lockManager.acquireReadLock();
        try
        {
            SparseArray<BaseEntity> entities = _entities;
            // Iterates in reverse over a snapshot reference while holding the read lock, so
            // writers cannot change the map during the scan.
            for (int i = entities.size() - 1; i >= 0; i--)
            {
                BaseEntity entity = entities.valueAt(i);
                if (entity.getProtoEntity()._type == pEntityType
                        && (includeUnsupported || entity.getProtoEntity().isMinAssetVersionMet()))
                {
                    retVal.add(entity);
                }
            }
        }
        finally
        {
            _lockManager.releaseReadLock();
        }

        return retVal;
    }

    public int getNextExpansionNumber()
    {
        return _villeData.getNextExpansionNumber();
    }

    public void setNextExpansionNumber(int pNextExpansionNumber)
    {
        _villeData.setNextExpansionNumber(pNextExpansionNumber);
    }

    /**
     * Update our value for time of last input
     */
    public void onWorldTouched()
    {
        getSurveyManager().updateLastTouchTime();
    }

    /**
     * Called in a worker thread at low frequency. Use for less time critical updates
     */
    public void onLowFrequencyUpdate()
    {
        ThreadChecker.assertOnWorkerThread();

        getCooldownManager().onUpdate(this);

        // Check for survey update
        if (getSurveyManager().needToShowSurveyNow())
        {
            // The broadcast carries only the action; a receiver registered for this action decides
            // what to show.
            _context.sendBroadcast(new Intent("com.meldelix.zooville.SHOW_SURVEY"));
        }
    }

    /**
     * Called every single frame by the engine
     * 
     * @param pSecondsElapsed
     *            Time since last update, in seconds
     */
    @Override
    public void onUpdate(float pSecondsElapsed)
    {
        // Update the VilleEntities
        for (int i = _entities.size() - 1; i >= 0; i--)
        {
            BaseEntity entity = _entities.valueAt(i);
            if (!entity.isDestroyed())
            {
                entity.onUpdate(this, pSecondsElapsed);
            }

            if (entity.isDestroyed())
            {
                _entities.remove(entity.getEntityId());
            }
        }

    }

    @Override
    public void reset()
    {
    }

    /**
     * An entity has been moved, run any logic necessary when it has been moved
     * 
     * @param pVisualData
     * @param pOldBounds
     */
    public void onEntityMoved(final VisualData pVisualData, final IIntBounds pOldBounds)
    {
        ThreadChecker.assertOnWorkerThread();
        _lockManager.acquireWriteLock();

        try
        {
            // The old footprint must be cleared before the obstruction test, or the entity would
            // block its own new position.
            getObstructionManager().removeObstruction(pVisualData, pOldBounds);

            boolean isObstructed = getObstructionManager().isObstructed(pVisualData);
            pVisualData.setObstructed(isObstructed);

            if (!isObstructed)
            {
                // Only entities occupy the obstruction map; an obstructed entity stays flagged and
                // is not added.
                if (pVisualData instanceof BaseEntity)
                {
                    getObstructionManager().addObstruction(pVisualData);
                }
            }
        }
        finally
        {
            // Always unlock before we return!
            _lockManager.releaseWriteLock();
        }

        // The write lock is released before the engine lock is taken, so the two are never held
        // together here.
        _lockManager.acquireEngineLock();
        try
        {
            // The cast assumes pVisualData is a BaseEntity, although the branch above checks for
            // that.
            getBonusManager().onEntityPlayStateChanged((BaseEntity) pVisualData);
        }
        finally
        {
            _lockManager.releaseEngineLock();
        }

        // UI notification is sent last, after both locks are released.
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                VilleGameActivity gameActivity = getVilleGameActivity();
                if (gameActivity != null)
                {
                    gameActivity.onEntityMoved(pVisualData);
                }
            }});
    }

    public boolean hasCompletedQuest(int pQuestId)
    {
        return getQuestManager().hasCompletedQuest(pQuestId) || getQuestManager().hasSemiCompletedQuest(pQuestId);
    }

    public void updateQuestForNewEntity(final BaseEntity pEntity)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                updateQuest(QuestDataSubType.ENTITY, pEntity.getProtoEntityId(), null);
                updateQuest(QuestDataSubType.NEW_ENTITIES, pEntity.getProtoEntityId(), null);
                updateQuest(QuestDataSubType.NEW_ENTITY_TYPE, pEntity.getProtoEntityId(),
                        pEntity.getProtoEntity()._type.getKey());
            }
        };

        runOnWorkerThread(run);
    }

    /**
     * Update quests where the integer id of the event is known. Ex: purchasing an entity, moving an entity
     * @param pQuestType The type of event that is being analyzed
     * @param pId The integer id of the related entity
     * @param pEvent An optional param that specifies more information about the cause of the event
     */
    public void updateQuest(final QuestDataSubType pQuestType, final int pId, final String pEvent)
    {
        updateQuest(pQuestType, pId, pEvent, false);
    }

    public void updateQuest(final QuestDataSubType pQuestType, final int pId, final String pEvent,
            final boolean pAbsolute)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                if (getQuestManager() == null)
                {
                    // Quests not initialized, exit
                    return;
                }
                getQuestManager().updateCountForSubType(pQuestType, pId, pEvent, pAbsolute);
            }
        };

        runOnWorkerThread(run);

        // Server counting is sent right away from the calling thread, while the local count runs
        // on the worker, so the two may happen in either order.
        if (pQuestType.isServerCounted())
        {
            KingdomsTransaction kingdomsTransaction = new KingdomsTransaction();
            kingdomsTransaction.incrementServerQuestCount(pQuestType, pId, pEvent);
            sendTransaction(kingdomsTransaction);
        }
    }

    public void completeQuest(ProtoQuest protoQuest, BaseEntity pEntity)
    {
        ThreadChecker.assertOnWorkerThread();
        getQuestManager().completeQuest(protoQuest);
    }
    
    /**
     * Call when a quest has been updated -- controller will handle the logic to check if quests are finished, what rewards to hand out, etc. 
     * @param protoQuest The quest being updated
     */
    public void onQuestUpdated(final ProtoQuest protoQuest) {
        ThreadChecker.assertOnWorkerThread();
    }

    /**
     * Call when a quest has been completed -- controller will handle the logic to check if quests are finished, what rewards to hand out, etc.
     * @param protoQuest The completed quest
     * @param rewards The rewards for the quest
     */
    public void onQuestComplete(final ProtoQuest protoQuest, final HashMap<RewardType, Integer> rewards) {
        ThreadChecker.assertOnWorkerThread();
        
    }

    public boolean isFtueComplete()
    {
        if (hasCompletedQuest(50))
            return true;
        else
            return false;
    }
    

    /**
     * Informs controller that quest is semi complete.
     * 
     * @param protoQuest The semi-completed quest
     * @param rewards The rewards for the quest
     */
    public void onQuestSemiComplete(ProtoQuest protoQuest, HashMap<RewardType, Integer> rewards) {
        ThreadChecker.assertOnWorkerThread();
        
    }

    public void onAllQuestsUpdated() {
        ThreadChecker.assertOnWorkerThread();
        
    }

    public void updateVilleName(final String pName)
    {
        final String currName = _villeData.getVilleName();

        if (pName != null)
        {
            // A non-null name always counts toward the quest, even when it equals the current
            // name.
            updateQuest(QuestDataSubType.NAME_TOWN, -1, null);
        }

        // Don't bother updating the same name, also null check
        if (pName != null && !pName.equals(currName))
        {
            // Set the property locally
            final String filteredName = filterProfanity(pName, currName);
            _villeData.setVilleName(filteredName);

            // Send the rename to the server
            getTransactionManager().addTransaction(new KingdomsTransaction().nameCity(filteredName), false);
        }

    }
    
    private class VisitTransactionListener implements ZMTransactionListener
    {
        private boolean _isCurrentUser;
        
        public VisitTransactionListener(boolean isCurrentUser)
        {
            _isCurrentUser = isCurrentUser;
        }
        
        @Override
        public void succeededWithResult(JSONObject pResult, ZMTransaction pTrans)
        {
            onSuccessfulVisit(pResult, pTrans, _isCurrentUser);
        }

        @Override
        public void failedWithResult(JSONObject pResult, ZMTransaction pTrans)
        {
            // Both failure paths cancel the pending operation before reporting; a timeout reaches
            // maxRetriesReached with a null result.
            getOperationStack().cancelCurrentOperation();
            onFailedVisit(pResult, pTrans, _isCurrentUser);
        }

        @Override
        public void maxRetriesReached(ZMTransaction pTrans)
        {
            getOperationStack().cancelCurrentOperation();
            onFailedVisit(null, pTrans, _isCurrentUser);
        }

    }
    
    public void visitNeighbor(long zid)
    {
        // Go to the neighbor's ville
        NeighborTransaction neighborTransaction = new NeighborTransaction(null, new VisitTransactionListener(false));
        neighborTransaction.retrieveNeighborInfo(Long.toString(zid));
        sendTransaction(neighborTransaction);
        // The timeout starts after the transaction is queued, and the duration comes from the
        // NeighborVisitTimeout setting.
        neighborTransaction.startTimeoutTimer(getConfig().getInt("NeighborVisitTimeout"));
    }
    
    public void gotoHomeVille()
    {
        // Go back to home ville
        UserTransaction userTransaction = new UserTransaction(null, new VisitTransactionListener(true));
        userTransaction.gotoHomeVille();
        sendTransaction(userTransaction);
        userTransaction.startTimeoutTimer(getConfig().getInt("NeighborVisitTimeout"));
    }

    public void setBillingSupported(boolean pBillingSupported)
    {
        _billingSupported = pBillingSupported;
    }

    public boolean isBillingSupported()
    {
        // Billing is reported unsupported on platform versions before Froyo, whatever flag was
        // set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        {
            return false;
        }

        return _billingSupported;
    }

    public abstract void onSuccessfulVisit(JSONObject result, ZMTransaction trans, boolean currentUser);

    public abstract void onFailedVisit(JSONObject result, ZMTransaction trans, boolean currentUser);



}
