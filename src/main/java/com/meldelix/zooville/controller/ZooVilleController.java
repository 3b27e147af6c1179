/*
 * Drives the zoo game on top of the shared ville controller: it sets up settings, config and
 * managers, runs login and patching, and keeps the local entity world in step with the server
 * through queued transactions. Startup runs onCreate, then startGame/onStartGame, then startLogin;
 * the user session response arrives on a worker thread and is held in
 * _sessionCreateResponseObject. On the first response the patcher runs, and onPatcherComplete
 * builds the world bounds and managers before calling parseUserSessionResponse; later responses go
 * straight to parsing. Entity changes happen on worker threads under _lockManager locks, and UI
 * work is posted with runOnMainThread and skipped while _gameActivity is null.
 */
package com.meldelix.zooville.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.meldelix.mobile.assets.Patcher;
import com.meldelix.mobile.assets.PatcherListener;
import com.meldelix.mobile.assets.PatcherResult;
import com.meldelix.mobile.notification.ZMPushNotificationManager;
import com.meldelix.mobile.transport.InitTransaction;
import com.meldelix.mobile.transport.SgsRequestUpdatesListener;
import com.meldelix.mobile.transport.ZAuthenticationMethod;
import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionError;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobile.transport.ZMTransactionManagerListener;
import com.meldelix.mobile.uuid.ZUuidManager;
import com.meldelix.mobileville.bonus.BonusManager;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.operation.IPlayStateChangeListener;
import com.meldelix.mobileville.controller.operation.IVilleOperationStack;
import com.meldelix.mobileville.controller.operation.IVillePlayState;
import com.meldelix.mobileville.controller.operation.VilleOperationStack;
import com.meldelix.mobileville.cooldown.LandExpansionCooldown;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.entity.GridTile;
import com.meldelix.mobileville.entity.interfaces.IEntityChangeListener;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ExpansionPurchaseState;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.iap.IapProductManager;
import com.meldelix.mobileville.iap.IapVerifier;
import com.meldelix.mobileville.interfaces.IMarketCard;
import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.proto.ProtoCCurrency;
import com.meldelix.mobileville.proto.ProtoCLove;
import com.meldelix.mobileville.proto.ProtoConsumable;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.mobileville.proto.ProtoVisitorAction;
import com.meldelix.mobileville.quest.QuestEffectManager;
import com.meldelix.mobileville.quest.QuestManager;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.transport.EntitiesTransaction;
import com.meldelix.mobileville.transport.ExpeditionTransaction;
import com.meldelix.mobileville.transport.GetIapProductsTransaction;
import com.meldelix.mobileville.transport.KingdomsTransaction;
import com.meldelix.mobileville.transport.MarketTransaction;
import com.meldelix.mobileville.transport.NeighborTransaction;
import com.meldelix.mobileville.transport.UserSessionTransaction;
import com.meldelix.mobileville.transport.UserTransaction;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.mobileville.warehouse.WarehouseManager;
import com.meldelix.mobileville.world.bounds.DiamondWorldBounds;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.sdk.msc.MSCTrack;
import com.meldelix.sdk.msc.XPromoActivity;
import com.meldelix.toybox.ToyboxConstants;
import com.meldelix.toybox.VersionUtil;
import com.meldelix.toybox.payments.Security;
import com.meldelix.toybox.utils.ApplicationUtils;
import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.zooville.ZooVilleCamera;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.config.ZooVilleConfig;
import com.meldelix.zooville.config.ZooVilleUserSettings;
import com.meldelix.zooville.controller.operation.ZooVillePlayState;
import com.meldelix.zooville.cooldown.ZooVilleCooldownManager;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.entity.ZooVilleEntityFactory;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.expedition.ExpeditionManager;
import com.meldelix.zooville.fruitdrop.FruitDropListener;
import com.meldelix.zooville.game.ZooRating;
import com.meldelix.zooville.harvest.ZooHarvestManager;
import com.meldelix.zooville.harvest.ZooHarvestManagerListener;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager;
import com.meldelix.zooville.minigames.MinigameManager;
import com.meldelix.zooville.nest.ZooNestManager;
import com.meldelix.zooville.notification.ZooLocalNotificationManager;
import com.meldelix.zooville.notification.ZooPushNotificationManager;
import com.meldelix.zooville.npc.ZooNPCManager;
import com.meldelix.zooville.obstruction.ZooObstructionManager;
import com.meldelix.zooville.quest.ZooQuestEffectManager;
import com.meldelix.zooville.quest.ZooQuestManager;
import com.meldelix.zooville.rewards.ZooRewardManager;
import com.meldelix.zooville.social.CommunityRelationshipManager;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.social.ZooVilleSocialManager;
import com.meldelix.zooville.statistics.ZooStatsManager;
import com.meldelix.zooville.transport.GameControllerTransaction;
import com.meldelix.zooville.transport.ZooEntitiesTransaction;
import com.meldelix.zooville.ui.NameValidator;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.marketplace.RateGameDialog;
import com.meldelix.zooville.ui.social.FacebookConnectionListener;
import com.meldelix.zooville.ui.social.IncentivizedConnectToFacebookDialog;
import com.meldelix.zooville.visit.ZooVisitActionManager;
import com.meldelix.zooville.visual.doober.Doober;
import com.meldelix.zooville.visual.doober.ZooVilleRewardDooberVisualFactory;
import com.meldelix.zooville.visual.fruitdrop.FruitDrop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.R;
import org.andengine.ui.IGameInterface;
import org.andengine.util.math.MathUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own methods, the controller serves as the transaction manager's global listener (set
 * in startLogin), the entity change listener whose callbacks send transactions, the harvest
 * manager's listener (added in onPatcherComplete) and the receiver of server-pushed request
 * updates.
 */
public final class ZooVilleController extends VilleController
	implements ZMTransactionManagerListener, IEntityChangeListener, ZooHarvestManagerListener, SgsRequestUpdatesListener
{
    ///////////////////////////////////////////////////////
	//
	// Constants
	//
    ///////////////////////////////////////////////////////
	
	private static final String TAG = ZooVilleController.class.getSimpleName();

	/**
	 * Number of stork (breeding delivery) slots; it sizes _breedingSlotRescueState.
	 */
	protected static final int MAX_STORK_SLOTS = 6;

	/**
	 * Grid tile size handed to DiamondWorldBounds in onPatcherComplete; createFruitDrop later
	 * reads the tile size back from the bounds to step through an expansion.
	 */
	private static final int GRIDTILE_SIZE = 8;
	
	private static final boolean DEBUG_LOGGING = false;

	/**
	 * Sent as the game id in the launch tracking call at the end of parseUserSessionResponse.
	 */
	private static final String ANALYTICS_GAME_ID = "YOUR_ANALYTICS_GAME_ID";
	
	// 1 hour
	private static final long PN_ZTRACK_COOLDOWN = 3600000L;
	
    ///////////////////////////////////////////////////////
	//
	// internal members
	//
    ///////////////////////////////////////////////////////
	
	private ZooVilleUserSettings _userSettings;

	/**
	 * Created and initialized in onCreate; server-side configs are merged into it later through
	 * parseConfigArray and, in offline mode, from a bundled asset.
	 */
	private ZooVilleConfig _config;
	
	/**
	 * Stays null until onPatcherComplete creates it, which is why setXp checks it for null before
	 * passing on the level.
	 */
	private ZooVilleCooldownManager _cooldownManager;
	
	protected ZooLocalNotificationManager _localNotifManager;
	
	protected ExpeditionManager _expeditionManager; 
	
	protected MinigameManager _minigameManager;
	
	protected ZooNPCManager _npcManager;
	
	protected ZooVisitActionManager _visitActionManager; 
	
	/**
	 * Created in onStartGame over _playState and reset at the start of every session parse.
	 */
	private VilleOperationStack _operationStack;

	/** The entity factory used to instantiate and decorate entities */
	private ZooVilleEntityFactory _entityFactory;
	
	private ZooVilleInventoryManager _inventoryManager;
	
	private ZooObstructionManager _obstructionManager;
	
	private ZooRewardManager _rewardManager;
	
	protected CommunityRelationshipManager _relationshipManager;
	
	private ZooQuestEffectManager _questEffectManager;
	
	private ZooQuestManager _questManager;

	/**
	 * Cleared at the start of each session parse and set the first time isFtueComplete sees a
	 * completed FTUE, so the neighbor data refresh runs at most once per parse.
	 */
	protected boolean _hasHandledFtueComplete;

	private WarehouseManager _warehouseManager;
	
	private BonusManager _bonusManager;
	
	/** Manages social connections/requests etc */
	private ZooVilleSocialManager _socialManager;
	
	/** Handles facebook connections/requests etc */
	private ZooVilleFacebookManager _facebookManager;

	/** A reference to the IapProductManager. */
	private IapProductManager _iapProductManager; 
    
    private IPlayStateChangeListener _playStateChangeListener;

    /**
     * Set when a session carries a tracking id different from the previous non-empty one; cleared
     * again once the repopulated scene has finished loading.
     */
    protected boolean _isSwitchingZoos;

	private ZooStatsManager _zooStatsManager;
	
	/**
	 * getAndSet(true) in startGame lets exactly one caller run onStartGame; later calls only
	 * replay the initial-session notification.
	 */
	private AtomicBoolean _startupSequenceStarted = new AtomicBoolean(false); 
	
	/**
	 * True until the first session response is handled; createUserSessionResponse uses
	 * getAndSet(false) on it to send the first response through the patcher and later ones
	 * straight to parsing.
	 */
	private AtomicBoolean _firstUserTransaction = new AtomicBoolean(true);
	
	/**
	 * True from onCreate and when a zoo switch is detected, false after resyncGame; while true, a
	 * session parse marks withered nests via handleWitheredBabies.
	 */
	protected boolean _isLoadingNewSession;
	
	/**
	 * Set on the main thread after the first parsed session, so startGame can tell a recreated
	 * activity that startup has already finished.
	 */
	private AtomicBoolean _initialUserSessionComplete = new AtomicBoolean(false);
	
	/**
	 * Built in onStartGame and shared with the operation stack;
	 * notifyPlayStateListenerOfCurrentState compares it against a freshly built default state.
	 */
	private ZooVillePlayState _playState;
    
	/** holds the most recent user session or visit response until it has been parsed */
	private JSONObject _sessionCreateResponseObject = null;

	protected ZooRating _zooRating = null;
	
	protected ZooHarvestManager _zooHarvestManager;

	/**
	 * Never assigned in this class.
	 */
	protected int _maxAnonymousNeighbors;

	/**
	 * Read from the first session response only; hasMinAssetVersion compares it with the asset
	 * version stored in user settings.
	 */
	protected int _minAssetVersion;
	
	private ZooPushNotificationManager _pushNotificationManager;
	
	/**
	 * Fruit drops currently lying in the home zoo; created in onStartGame, filled from kingdom
	 * data and fruit drop responses, and emptied by pickUpFruit and resetKingdom, with changes
	 * made under the write lock.
	 */
	protected ArrayList<FruitDrop> _fruitDrops = null;
    
	/** store the amount of uncollected fruit drops according to the server so we know if we should display anything */
	protected SparseIntArray _uncollectedFruitDropCounts;
	
	/**
	 * At most one listener; it is told of each fruit drop created by handleFruitDropResponse, but
	 * not of drops rebuilt from kingdom data.
	 */
	protected FruitDropListener _fruitDropListener;
	
	/**
	 * Scratch arrays of candidate tile origins reused by createFruitDrop; they are reallocated
	 * only when the expansion's tile count changes.
	 */
	private int[] _fruitExpGridX = null;
	
	private int[] _fruitExpGridY = null;
	
	// the number of times the user was asked to rate this game
	protected int _timesAskedToRateGame;
	// whether the user rated the current version of the app
	protected boolean _userRatedCurrentVersion;
	// whether the user has rated any version of the app at all
	protected boolean _userRatedGame;

	protected ZooVilleRewardDooberVisualFactory _zooVilleRewardDooberVisualFactory;
	
	protected ZooNestManager _zooNestManager;
	
	/**
	 * One entry per stork slot; all entries are zero at construction.
	 */
	int[] _breedingSlotRescueState = new int[MAX_STORK_SLOTS];
	
    /**
	 * the activity from which this controller is being managed
	 * this is NULL if the activity does not exist
	 */
	private ZooVilleGameActivity _gameActivity;
	
	/** set while a blocking message is waiting to be shown to the user **/
	private boolean _blockingMessageAvailable = false;
	
	private int lastEffectCount = -1;
	private int lastEffectIdHead = -1;
	private int lastEffectIdTail = -1;
    
	/** when server errors happen in a row, we should notify user about it **/
	private int _serverErrorCount = 0;
	
    ///////////////////////////////////////////////////////
	//
	// Constructor / onCreate / Destroy
	//
    ///////////////////////////////////////////////////////
    
	/**
	 * Constructor.
	 */
	public ZooVilleController(Context pContext)
	{
		// The parent constructor has to run first; onCreate is then called from this constructor,
		// so its main-thread assertion means the controller must be constructed on the main
		// thread.
		super(pContext);
		
		// add the Uncaught Exception handler
		setupUncaughtExceptionHandler();
		
		onCreate();
		
		// run an empty AsyncTask from the main thread
		AsyncTask<Void, Void, Void> hack = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}			
		};
		hack.execute((Void)null);
	}
	
    @Override
    public void onCreate()
    {
    	// Everything in onCreate touches Android state and listeners, so it is pinned to the main
    	// thread.
    	ThreadChecker.assertOnMainThread();
    	
		// Created here rather than at its declaration near the end of the class; it records server
		// request ids that have already paid out so onSgsRequestUpdateOccurred never rewards the
		// same id twice.
		_sgsRequestsProcessed = new ArrayList<String>();

		_isLoadingNewSession = true;
		
		_hasHandledFtueComplete = false;

		_isSwitchingZoos = false;
        
		// Listening on "MusicOn" routes that setting's changes to keyChanged, which starts or
		// stops the music.
		_userSettings = new ZooVilleUserSettings(_context);
		
		_userSettings.registerListener("MusicOn", this);
		
		_config = new ZooVilleConfig(_context);
		// initialize must run before any getBoolean/getString below, since every later startup
		// decision reads config values.
		_config.initialize();
		
		_zooStatsManager = new ZooStatsManager(this);
		
		ZUuidManager.setEnableCloudStorage(_config.getBoolean("EnableCloudPersistence"));
        
		// In developer mode the debug user key and device id from config override the stored ones,
		// but only when the config values are present and non-empty.
		if(_config.isDeveloperMode())
		{
			ToyboxConstants.DEBUG_MODE = true;

			if(_config.hasConfig("DebugUserKey") && !TextUtils.isEmpty(_config.getString("DebugUserKey")))
			{
				_userSettings.setUserKey(_config.getString("DebugUserKey"), false);
			}

			if(_config.hasConfig("DebugUuid") && !TextUtils.isEmpty(_config.getString("DebugUuid")))
			{
				_userSettings.setDeviceId(_config.getString("DebugUuid"), false);
				
				// re-set UUID
				XPromoActivity.setDeviceId(_userSettings.getDeviceId());
			}
		}
		
		// The app id is stored in a static field that onStartGame reads when it builds the
		// Facebook manager, so it has to be set before startGame.
		if (_config.hasConfig("FBAppId") && !TextUtils.isEmpty(_config.getString("FBAppId")))
		{
			FacebookConnectionListener.fbAppId = _config.getString("FBAppId");
		}
		
		super.onCreate();
		
		// If the databases are not usable, nothing below runs: the push and local notification
		// managers stay null, so isControllerOk reports false.
		if (!areDatabasesOk())
		{
			Log.e(TAG, "startup not going well - controller startup halted");
		}
		else
		{
			// Purchase verification is routed through a verifier that uses this controller's
			// transaction manager.
			Security.setVerifier(new IapVerifier(this.getTransactionManager()));
			
			getLocationRecordManager().setControllerName("ZooCheckInController");

			// create the push notification manager
			_pushNotificationManager = new ZooPushNotificationManager(this, R.drawable.icon);
			
			// Create the local notification manager
			_localNotifManager = new ZooLocalNotificationManager(_context, this, R.drawable.icon);
			
			// register for push notifications
			registerForPushNotifications();

			// finish other startup
			associate("device_launch",
    					(getUserSettings() != null) ? getUserSettings().getDeviceId() : null,
    					CurrentDevice.getPackageVersionName(_context),
    					CurrentDevice.getOperatingSystem(),
    					CurrentDevice.getModel() + "_" + CurrentDevice.getOSVersion(),
    					null, null);

			// "device_launch" is always recorded when startup proceeds; "device_start" is added
			// only when the transaction manager already holds an OAuth token.
			if (getTransactionManager() != null && getTransactionManager().hasOAuthToken())
			{
				associate("device_start",
    					(getUserSettings() != null) ? getUserSettings().getDeviceId() : null,
    					CurrentDevice.getPackageVersionName(_context),
    					CurrentDevice.getOperatingSystem(),
    					CurrentDevice.getModel() + "_" + CurrentDevice.getOSVersion(),
    					null, null);
			}
		}
    }
    
    @Override
	public boolean isControllerOk()
	{
		// The local notification manager only exists when onCreate got past the database check, so
		// this also reports a failed startup.
		return (super.isControllerOk() &&
				getLocalNotificationManager() != null);
	}

	/**
	 * Called when the main activity is destroyed.
	 */
    @Override
	public void onMainActivityDestroyed(Activity activity)
	{
    	ThreadChecker.assertOnMainThread();

		// Empties the transaction queue, passing the name of the went-to-background transaction
		// queued by notifyAppIsBackgrounded.
		getTransactionManager().resetAndEmptyQueue(GameControllerTransaction.getApplicationWentToBackgroundName());
		
		// clear caches
		getProtoDatabase().clearCaches();
        
		// Only the activity being destroyed is dropped; if startGame has already registered a
		// newer activity, that one is kept.
		if (_gameActivity == activity)
		{
        	_gameActivity = null;
        }
	}

    public void notifyAppIsBackgrounded()
    {
		GameControllerTransaction tx = new GameControllerTransaction();
		
		tx.applicationWentToBackground();

		// Unlike most sends here, this one is queued with the first flag set, the same flags that
		// startLogin uses for the Init transaction.
		getTransactionManager().addTransaction(tx, true, false, true, false);
    }
    
    /**
     * May be called once per activity instance; it always records the activity so later UI
     * callbacks reach the current one.
     */
    public final void startGame(ZooVilleGameActivity gameActivity)
    {
    	ThreadChecker.assertOnMainThread();
    	
    	_gameActivity = gameActivity;
    	
    	//onStartGame only occurs once.  Put any additional code after the startup/login/fte flow in parseUserSessionResponse
		if (_startupSequenceStarted.getAndSet(true))
		{
			// On repeat calls, a recreated activity is told at once that the initial session is
			// done if it has already finished; if not, the pending main-thread runnable in
			// parseUserSessionResponse will do it.
			if (_initialUserSessionComplete.get())
			{
				onInitialUserSessionTransactionComplete();
			}
		}
		else
		{
			onStartGame();
		}
    }

    /**
	 * Called when the game actually starts.
	 */
    @Override
	protected void onStartGame()
	{
    	// Order matters: the transaction manager must be resumed before startLogin queues work,
    	// the Facebook manager must exist because buildUserSessionTransaction reads its fields,
    	// and the fruit drop lists must exist before any kingdom parse.
    	ThreadChecker.assertOnMainThread();

		super.onStartGame();

		// make sure TM is ready to receive transactions
		getTransactionManager().resume();

		_facebookManager = new ZooVilleFacebookManager(this, FacebookConnectionListener.fbAppId);

		// kick off the iapProductManager
		_iapProductManager = new IapProductManager(_context);
		
		_playState = new ZooVillePlayState(this);

		// The operation stack is given the play state just created above, so the play state must
		// be built first.
		_operationStack = new VilleOperationStack(this, _playState);
		
		// create our list to hold our fruit items
		_fruitDrops = new ArrayList<FruitDrop>();
		_uncollectedFruitDropCounts = new SparseIntArray();
		
		// now kick-off the login sequence
		startLogin();
    }
    
    /**
     * Runs on a worker thread for any patch result except Completed, which only shows the
     * assets-updated UI. Managers are built in dependency order: obstruction after world bounds,
     * the social manager over the Facebook manager, visit actions over the cooldown and
     * relationship managers, bonus over obstruction and reward, harvest over most of them. It ends
     * by parsing the saved session response.
     */
    public void onPatcherComplete(PatcherResult result)
    {
    	ThreadChecker.assertOnWorkerThread();
		if (result != PatcherResult.Failed)
		{
			// hasMinAssetVersion reads the stored version before it is overwritten below; for
			// example, stored 10 and required 12 sends a kingdom transaction reporting the config
			// asset version, and then 10 is replaced by that version.
			if (!hasMinAssetVersion())
			{
				KingdomsTransaction kingdomTransaction = new KingdomsTransaction(null);
				kingdomTransaction.setClientAssetVersion(_config.getInt("CurrentAssetVersion"));	
				sendTransaction(kingdomTransaction);
			}
			
			_userSettings.setInt("kCurrentClientAssetVersion", _config.getInt("CurrentAssetVersion"));
		}

		// A missing upgrade is only logged; the cooldown manager still receives the null value.
		ProtoUpgrade upgrade = getProtoDatabase().getProtoUpgradeForCoinExpansion();
		if (upgrade == null)
		{
			Log.w(TAG, "Could not find ProtoUpgrade object for coin expansions.");
		}
		int worldSize = _config.getInt("WorldSize");
		int expansionHeight = _config.getInt("ExpansionHeight");
		int expansionWidth = _config.getInt("ExpansionWidth");
		// set our world bounds
		int[] worldRect = parseAdjustedWorldRect(_config.getString("AdjustedWorldRect"));
		// A malformed AdjustedWorldRect only logs an error, and the world bounds are not set here.
		if (worldRect == null || worldRect.length != 4)
		{
			Log.e(TAG, "Invalid value for AdjustedWorldRect: " + _config.getString("AdjustedWorldRect"));
		}
		else
		{
			// The four rect values are followed by world size, tile size and expansion size, all
			// read from config except the tile size.
			setWorldBounds(new DiamondWorldBounds(worldRect[0], worldRect[1], worldRect[2], worldRect[3], worldSize, GRIDTILE_SIZE, expansionWidth, expansionHeight));
		}

		// create the Obstruction Manager
		_obstructionManager = new ZooObstructionManager(getWorldBounds());
		
		// create the cooldown manager
		_cooldownManager = new ZooVilleCooldownManager(_config, _userSettings, getCurrentLevel(), upgrade, getExpansionsPurchased());

		// always initialize the social manager
		_socialManager = new ZooVilleSocialManager(_context, this, _facebookManager);

		_entityFactory = new ZooVilleEntityFactory(getAssetManager(), this);

		_zooVilleRewardDooberVisualFactory = new ZooVilleRewardDooberVisualFactory();

		// initialize the Zoo rating
		_zooRating = new ZooRating(getProtoDatabase());

		// create the ZooQuestManager
		_questManager = new ZooQuestManager(this);
		_questEffectManager = new ZooQuestEffectManager();
		
		// initialize the expedition manager
		_expeditionManager = new ExpeditionManager(this);
		
		// initialize the minigame manager
		_minigameManager = new MinigameManager(this);
		
		// initialize the NPCManager
		_npcManager = new ZooNPCManager(this);
		
		// create the reward manager
		_rewardManager = new ZooRewardManager(getConfig());
		
		// creating the CommunityRelationshipManager
		_relationshipManager = new CommunityRelationshipManager(getSocialManager());
		
		_inventoryManager = new ZooVilleInventoryManager(this);
		
		_visitActionManager = new ZooVisitActionManager(getEntityArray(), getProtoDatabase(), getTransactionManager(), getConfig(), getCooldownManager());
		_visitActionManager.setCommunityRelationshipManager(getCommunityRelationshipManager());
		
		_zooNestManager = new ZooNestManager(getUserSettings(), getLocalizationManager());
		
		_warehouseManager = new WarehouseManager(getProtoDatabase(), getTransactionManager());
		
		_bonusManager = new BonusManager(getEntityArray(), getObstructionManager(), getRewardManager());
		
		_zooHarvestManager = new ZooHarvestManager(this,
				getTransactionManager(),
				getZooRating(),
				getRewardManager(),
				getUserSettings(),
				getLocalizationManager(),
				getBonusManager(),
				getQuestEffectManager()
				);
		_zooHarvestManager.addListener(this);

		// Starts the timed stats before the session is parsed.
		_zooStatsManager.performTimedGameStats();
		
		// kick off the parsing of the user session response
		parseUserSessionResponse();
    }

	/**
	 * Splits on commas and needs exactly four parts; for example "10,20,300,400" gives {10, 20,
	 * 300, 400}, while three or five parts give null. Integer.parseInt does not trim, so "10,
	 * 20,..." throws NumberFormatException, which is not caught here.
	 */
	private int[] parseAdjustedWorldRect(String adjustedWorldRect)
	{
		int[] worldRect = null;
		final String[] components = adjustedWorldRect.split(",");
		if (components != null && components.length == 4)
		{
			worldRect = new int[] {
					Integer.parseInt(components[0]),
					Integer.parseInt(components[1]),
					Integer.parseInt(components[2]),
					Integer.parseInt(components[3])
				};
		}
		return worldRect;
	}

    /**
     * Forwards to the activity only if one is attached; startGame calls this again for a later
     * activity.
     */
    private void onInitialUserSessionTransactionComplete()
    {
    	ThreadChecker.assertOnMainThread();

		if (_gameActivity != null)
		{
			_gameActivity.onInitialUserTransactionComplete();
		}
    }
    
    ///////////////////////////////////////////////////////
	//
	// Getters/Setters
	//
    ///////////////////////////////////////////////////////
    
    @Override
    public ZooVilleUserSettings getUserSettings() { return _userSettings; }

    @Override
	public ZooVilleConfig getConfig() { return _config; }
    
    public ZooVilleRewardDooberVisualFactory getZooVilleRewardDooberVisualFactory() { return _zooVilleRewardDooberVisualFactory; }

	@Override
	public ZooVilleCooldownManager getCooldownManager() { return _cooldownManager; }

	public ZooLocalNotificationManager getLocalNotificationManager() { return _localNotifManager; }
	
	public ExpeditionManager getExpeditionManager() { return _expeditionManager; }
	
	public MinigameManager getMinigameManager() { return _minigameManager; }
	
	public ZooNPCManager getNPCManager() { return _npcManager; }
	
	public ZooVisitActionManager getVisitActionManager() { return _visitActionManager; }

	@Override
	public IVilleOperationStack getOperationStack() { return _operationStack; }

	@Override
	public IapProductManager getIapProductManager() { return _iapProductManager; }
	
	@Override
    public QuestEffectManager getQuestEffectManager() { return _questEffectManager; }

	@Override
    public QuestManager getQuestManager() { return _questManager; }

    @Override
	public ZooVilleEntityFactory getVilleEntityFactory() { return getZooVilleEntityFactory(); }
	public ZooVilleEntityFactory getZooVilleEntityFactory() { return _entityFactory; }
	
	@Override
	public ZooVilleGameActivity getVilleGameActivity() { return _gameActivity; }
	public ZooVilleGameActivity getZooVilleGameActivity() { return _gameActivity; }

	@Override
	public ZooObstructionManager getObstructionManager() { return _obstructionManager; }
	
	public ZooVilleInventoryManager getInventoryManager() { return _inventoryManager; }
	
	@Override
	public ZooRewardManager getRewardManager() { return _rewardManager; }

	public ZooHarvestManager getHarvestManager() { return _zooHarvestManager; }
	
	public ZooNestManager getNestManager() { return _zooNestManager; }
	
	@Override
	public ZooVilleSocialManager getSocialManager() { return _socialManager; }

	/**
	 * Returns the WarehouseManager
	 * @return _warehouseManager
	 */
	@Override
	public WarehouseManager getWarehouseManager() { return _warehouseManager; }
	
	/**
	 * Return the bonus manager
	 * @return _bonusManager
	 */
	@Override
	public BonusManager getBonusManager() { return _bonusManager; }
	
	/**
	 * Lazily recreates the stats manager if it is null, although onCreate already creates one.
	 */
	public ZooStatsManager getZooStatsManager() { if( _zooStatsManager == null){ _zooStatsManager = new ZooStatsManager(this); } return _zooStatsManager; }
	
	/**
	 * Returns the CommunityRelationshipManager
	 * @return _relationshipManager
	 */
	public CommunityRelationshipManager getCommunityRelationshipManager() { return _relationshipManager; } 

	@Override
	public ZMPushNotificationManager getPushNotificationManager() { return _pushNotificationManager; }
	
	public ArrayList<FruitDrop> getFruitDrops() { return _fruitDrops; }
	
	/**
	 * @return true if the user is switching Zoos.
	 */
	public boolean isSwitchingZoos()
	{
		return _isSwitchingZoos;
	}

    ///////////////////////////////////////////////////////
	//
	// public methods
	//
    ///////////////////////////////////////////////////////
    
    ////
    //// Game update and Level Up
    ////
    
    /**
     * Also hands the current level to the cooldown manager and refreshes the HUD if requested.
     */
    @Override
    protected void setXp(int aXp, boolean updateUi)
    {
	    super.setXp(aXp, updateUi);

	    // Before onPatcherComplete there is no cooldown manager, so early XP changes do not reach
	    // it.
	    if (getCooldownManager() != null)
	    {
	        getCooldownManager().setProtoLevel(getCurrentLevel());
	    }
	    
		if (updateUi)
		{
			// setXp is also called from worker threads (parseKingdomAndCooldowns), so the HUD
			// refresh is posted to the main thread.
			runOnMainThread(
				new Runnable() {
					
					@Override
					public void run() {
						final ZooVilleGameActivity gameActivity = getZooVilleGameActivity();
						
						if (gameActivity != null)
						{
							gameActivity.refreshHud();
						}
					}
				}
			);
		}
    }
    
    @Override
    protected void onLevelUp()
    {
		// Shows the level-up dialog on the main thread, and only while an activity is attached.
		runOnMainThread(
			new Runnable() {
				
				@Override
				public void run() {
					final ZooVilleGameActivity gameActivity = getZooVilleGameActivity();
					
					if (gameActivity != null)
					{
						gameActivity.showLevelUpDialog();
					}
				}
			}
		);
    }
    
    ////
    //// Resync helpers
    ////
    
    /**
	 * Reloads the user session; while visiting, only ends the current operation.
	 */
    public void resyncGame()
    {
    	// While visiting a neighbor only the current operation is ended; at home the queue is
    	// dropped and a new session is requested.
    	if (!isCurrentUser())
    	{
    		getOperationStack().completeCurrentOperation(3);
		}
    	else
    	{
    		getTransactionManager().resetAndEmptyQueue();

    		runOnMainThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				final ZooVilleGameActivity gameActivity = getZooVilleGameActivity();
    				
    				if (gameActivity != null)
    				{
    					gameActivity.showUpdatingOverlay();
    				}
    			}
    		});

    		// Clearing this means the resync parse skips the withered-nest pass, which only runs
    		// on fresh sessions and zoo switches.
    		_isLoadingNewSession = false;
    		// Not a bypass session, and sent immediately rather than waiting in the queue.
    		createUserSession(false, true);
    	}
    }

    /**
	 * Registers with the push notification manager and listens for changes of the push notification settings.
	 */
    protected void registerForPushNotifications()
	{
		// Push registration can be forced by config; afterwards both listed settings keys notify
		// the push notification manager whenever the user changes them.
		final String[] LISTEN_SETTINGS_KEYS = {
			"PNCommunity",
			"PNGifting",
		};
		
		final boolean force = _config.getBoolean("ForceC2DMRegistrationOnStartup");
		getPushNotificationManager().registerForPushNotifications(_context, "push-sender@mail.example", force);

		// register all of our listeners
		for (String key : LISTEN_SETTINGS_KEYS)
		{
			// register for changes in the user settings for PN
			_userSettings.registerListener(key, getPushNotificationManager());
		}

	}

    protected void makePNZtrackCalls()
    {
		final ZooVilleUserSettings settings = _userSettings;

		// check to make sure time has passed before making stats calls again
		final long pnStatsTime = settings.getPnStatsCooldownTime();
		// One report per hour at most: with the last report at T ms, a new one is sent only when
		// now is at least T + 3600000, and the new time is stored before the counts go out.
		if (pnStatsTime + PN_ZTRACK_COOLDOWN <= System.currentTimeMillis())
		{
			settings.setPnStatsCooldownTime(System.currentTimeMillis());
			
			// The first two counts always report "enabled"; only the gifting count follows the
			// user's setting.
			count("notification",
					"game",
					"push_notify",
					"all",
					"enabled");
	
			count("notification",
					"game",
					"push_notif",
					"badge",
					"enabled");
	
			count("notification",
					"game",
					"push_notif",
					"gifts",
					settings.isPNGiftingOn() ? "enabled" : "disabled");
		}
    }
    
	/**
	 * Runs on a worker thread. When patching is disabled in config, completion is reported at once
	 * as FullyPatched; if starting the patcher throws, it is reported as Failed.
	 */
	private void runPatcher()
	{
    	ThreadChecker.assertOnWorkerThread();
		// start our Patcher
		PatcherResult pr = PatcherResult.FullyPatched;
		Patcher patcher;

		if (!_config.getBoolean("EnablePatcher"))
		{
			onPatcherComplete(pr);
		}
		else
		{
			patcher = new Patcher(_context,
					getAssetManager(),
					_config.getString("ZGameServerHostname"),
					_config.getString("ZAssetBaseUrl"),
					_config.getString("AndroidPatcherTableOfContentsFilename"),
					getSQLProtoDatabase(),
					getSQLLocalizationDatabase(),
					getLocalizationManager().getLanguageCode()
			);
	
			PatcherListener patcherListener = new PatcherListener()
			{
				// implement callbacks
				@Override
				public void patchingStarted(int totalFiles, long totalSizeUnzipped) {}
	
				@Override
				public void patchingProgress(int percentageComplete) {}
	
				@Override
				public void patchingCompleted(final PatcherResult result)
				{
					// A Completed result does not call onPatcherComplete; it only asks the
					// activity to show that assets were updated, so startup continues from
					// whatever that screen triggers. Every other result finishes startup on a
					// worker thread.
					if (PatcherResult.Completed == result)
					{
						runOnMainThread(new Runnable() {
							
							@Override
							public void run() {
								getZooVilleGameActivity().showAssetsUpdated();
							}
						});
					}
					else
					{
						// finish the non-UI stuff here
						runOnWorkerThread(new Runnable() {
							@Override
							public void run() {
								onPatcherComplete(result);
							}
						});
					}
				}
			};
			
			try
			{
				patcher.startPatching(patcherListener);
			}
			catch(Throwable t)
			{
				Log.e(TAG, "could not start patcher", t);
				onPatcherComplete(PatcherResult.Failed);
			}
		}
	}
	
    public void showLostConnection()
    {
    	// The broadcast leaves it to the UI to show the network error; the count records that the
    	// dialog was viewed.
    	_context.sendBroadcast(new Intent("com.meldelix.zooville.ACTION_SHOW_NETWORK_CONNECT_ERROR"));
    	
        count("dialog", "poor_connection", "viewed", null, null, null, "1");
    }
    
    ////
    //// Startup Sequence methods
    ////

	/**
	 * Kicks off the sequence of steps required to get the app logged into the backend
	 * and ready to load Kingdom data
	 */
	private void startLogin()
	{
		ThreadChecker.assertOnMainThread();
		// Resetting here means the five-error threshold in notifyUserServerError counts only
		// errors since this login.
		_serverErrorCount = 0;

		// Offline mode loads bundled server configs and skips both the server transactions and the
		// patcher; if the asset cannot be read or parsed, startup continues with the local config.
		if (_config.isOfflineMode()) {
			try {
				String serverConfigs = CurrentDevice.readAssetFile(_context, "json/configs.json.jet");
				JSONArray serverConfigArray = new JSONArray(serverConfigs);
				_config.addServerConfig(serverConfigArray);
			}
			catch (JSONException e) {
			}
			catch (IOException e) {
			}

			onPatcherComplete(PatcherResult.FullyPatched);
		}
		else
		{
			// set the listener for the "global error handling stuff"
			getTransactionManager().setZMListener(this);

			// start with Init
			getTransactionManager().addTransaction(new InitTransaction(null), true, false, true, false);
	
			// The Init transaction goes first on its own; these follow as one batch with the user
			// session transaction last, and its listener starts the session handling in
			// createUserSessionResponse.
			ZMTransaction[] trans = {
					// kick off an IAP product query transaction
					new GetIapProductsTransaction(getIapProductManager()),
					// initialize current push notification settings
					getPushNotificationManager().buildPushNotificationSettingTransaction("GiftPushNotification", _userSettings.getBoolean("PNGifting", true)),
					getPushNotificationManager().buildPushNotificationSettingTransaction("CommunityPushNotification", _userSettings.getBoolean("PNCommunity", true)),
					// make the first user transaction ;)
					buildUserSessionTransaction(true)
			};
			
			getTransactionManager().addAllTransactions(trans, true, false, false, false);
		}
	}
    
    public void checkForSimpleMessages()
    {
		// A foreground-session request whose result is handled by
		// CheckForSimpleMessagesTransactionListener, so only messages are refreshed and the
		// kingdom is not reparsed.
		final UserSessionTransaction tx = new UserSessionTransaction(new CheckForSimpleMessagesTransactionListener());
		tx.applicationCameToForeground();

		getTransactionManager().addTransaction(tx, false);
    	
    }

	@Override
    public void createUserSession(boolean bypass, boolean sendImmediately)
    {
	    // destroy the scene before connecting
	    ZooVilleGameActivity gameActivity = getZooVilleGameActivity();
	    // Tears down the scene, clears any pending blocking message and resumes the transaction
	    // manager, which notifyUserServerError may have stopped, before queuing the new session.
	    if (gameActivity != null)
	    {
	    	gameActivity.destroyScene();
	    }

	    // clear up any existing blocking messages
	    _blockingMessageAvailable = false;

	    // make sure TM is running
	    getTransactionManager().resume();

	    // send a initial session transaction
	    getTransactionManager().addTransaction(buildUserSessionTransaction(bypass), sendImmediately, false, true, false);
	}
    
	/**
	 * Returns null if the JSON cannot be built; the request carries platform, client time, locale,
	 * device ids and Facebook login state.
	 */
	protected UserSessionTransaction buildUserSessionTransaction(boolean bypass)
    {
    	UserSessionTransaction result = null;

    	JSONObject requestObject = new JSONObject();
    	
		try
		{
			String platform =  "Android " + Build.MODEL;
			
			requestObject.put("platform", platform);
			requestObject.put("clientTime", System.currentTimeMillis());
			// The bypass flag is added only when requested; createUserSession passes its own
			// argument through, and startLogin always passes true.
			if (bypass)
			{
				requestObject.put("letMeIn", "NOW!");
			}
			
			requestObject.put("sqlDbEnabled", true);
			String protoConfigVersion = _config.getString("ProtoConfigVersion");
    		// A missing or empty proto config version is sent as "0".
    		if (!TextUtils.isEmpty(protoConfigVersion)) {
    			requestObject.put("protoConfigVersion", protoConfigVersion);
    		} else {
    			requestObject.put("protoConfigVersion", "0");
    		}

    		String locale = Locale.getDefault().getLanguage();
    		if (locale != null)
    		{
		  		requestObject.put("locale", locale);
    		}

			// Sent as 1 until the Facebook manager records a successful login.
			boolean isInitialSession = !_facebookManager._hasLoggedInAtLeastOnce;
			requestObject.put("isInitialSession", isInitialSession ? 1 : 0);
			
			requestObject.put("deviceId", _userSettings.getDeviceId());
			
			String tDeviceId = CurrentDevice.getHashedTelephonyDeviceId(_context);
			if( null != tDeviceId )
			{
				requestObject.put("telDeviceId", tDeviceId);
			}
			
			// The flag is read and then cleared, so "firstTimeFromFacebook" is "1" for at most one
			// session request after each time it is set.
			requestObject.put("firstTimeFromFacebook", _facebookManager._stateOfLoggingIntoFacebook ? "1" : "0");
			_facebookManager._stateOfLoggingIntoFacebook = false;
			
			result = new UserSessionTransaction(requestObject, new UserSessionTransactionListener());
		}
		catch (JSONException e)
		{
			Log.e(TAG, "could not build JSON", e);
		}
		
		return result;
    }

	/**
	 * Handles the user actions that follow a login or zoo switch action
	 * 
	 * @param responseObject - the JSONObject returned from the create user session call
	 */
	protected void createUserSessionResponse(JSONObject responseObject)
	{
    	// Localization and server configs are applied before the upgrade check, because that check
    	// reads minAndroidClientVersion from the freshly merged config.
    	ThreadChecker.assertOnWorkerThread();
		
		// see if we need to re-init our DBs
		reInitDatabasesIfNecessary();

		getLocalizationManager().initializeLocalization(responseObject);
		
		parseConfigArray(UserSessionTransaction.extractConfigs(responseObject));

		// When an upgrade is forced, the response is not stored and the transaction manager is not
		// told that out-of-sync handling is complete, so the session goes no further.
		if (_config.isEnabledBlockingSimpleMessages() && shouldBeUpgraded())
		{
			notifyUserBlockingMessage(new Intent("com.meldelix.zooville.ACTION_SHOW_FORCED_UPGRADE")
				.putExtra("upgradeUrl", _config.optString("upgradeAndroidClientVersionURL")));
		}
		else
		{
			// take a copy of the response object and signal the transaction that we are done with our OOS handling
			_sessionCreateResponseObject = responseObject;
			// The response is kept in the field that parseUserSessionResponse and
			// parseKingdomAndCooldowns read.
			getTransactionManager().OOSHandlingComplete();

			// getAndSet(false) returns true only for the first response, which sends it through
			// the patcher; onPatcherComplete then parses it.
			if (!_firstUserTransaction.getAndSet(false))
			{
				parseUserSessionResponse();
			}
			else
			{
				// The minimum asset version is read only here, from the first response, before
				// hasMinAssetVersion uses it in onPatcherComplete.
				_minAssetVersion = UserSessionTransaction.extractMinAssetVersion(responseObject);
				
				// on the first session, patch the assets before parsing the response
				runPatcher();
			}
		}
	}

	/**
	 * @return true if client upgrade is required
	 */
	protected boolean shouldBeUpgraded()
	{
		String minVersion = _config.optString("minAndroidClientVersion");
		String currVersion = CurrentDevice.getPackageVersionName(_context);
		// A positive result from compareVersion(min, current) means an upgrade is required; zero
		// or negative lets the session continue.
		int compareVersionResult = VersionUtil.compareVersion(minVersion, currVersion);

		return compareVersionResult > 0 ;
	}
	
	/**
	 * Creates an appropriate expansion construction from the first coin land expansion cooldown.
	 */
    private void createExpansionConstructionFromCooldown()
    {
        // The caller must already hold the write lock. The cooldown's expansion block index is
        // turned into expansion coordinates and then into a grid origin; a cooldown whose block
        // falls outside the world bounds is ignored.
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasWriteLock();

        LandExpansionCooldown currentCooldown = _cooldownManager.getFirstActiveLandExpansionCooldown();

		if (currentCooldown != null)
		{
			int expansionX = getWorldBounds().getExpansionXFromExpansionIndex(currentCooldown._expansionBlock);
			int expansionY = getWorldBounds().getExpansionYFromExpansionIndex(currentCooldown._expansionBlock);
			if (getWorldBounds().isExpansionInBounds(expansionX, expansionY))
			{
				int x = getWorldBounds().getGridXFromExpansionX(expansionX);
			    int y = getWorldBounds().getGridYFromExpansionY(expansionY);

			    // The new expansion uses the coin-expansion upgrade and the expansion size from
			    // the world bounds.
			    Expansion expansion = new Expansion(true, getProtoDatabase().getProtoUpgradeForCoinExpansion(), x, y, getWorldBounds().getExpansionGridWidth(), getWorldBounds().getExpansionGridHeight());
			    
				// Registering the expansion, marking it UNDER_CONSTRUCTION and locking it in the
				// obstruction manager are done together under the write lock.
				_lockManager.acquireWriteLock();
				try {
					getExpansions().put(currentCooldown._expansionBlock, expansion);
					getExpansionsPurchaseStates()[currentCooldown._expansionBlock] = ExpansionPurchaseState.UNDER_CONSTRUCTION;
					getObstructionManager().lockExpansion(currentCooldown._expansionBlock);
				}
				finally {
					_lockManager.releaseWriteLock();
				}
			}
		}
    }

    /**
     * parses/Loads the data from sessionCreateResponseObject
     */
	public void parseUserSessionResponse()
	{
    	// Consumes _sessionCreateResponseObject, which must be set beforehand; it is cleared only
    	// on the non-blocking path below.
    	ThreadChecker.assertOnWorkerThread();
    	
    	_hasHandledFtueComplete = false;
		// Performance stage 1 is logged only when the stats manager accepts the step and a network
		// is active.
		if (_zooStatsManager.validateZTrackPerfStateAndIncrement(1))
		{
			if (CurrentDevice.hasActiveNetwork(_context) )
			{
				_zooStatsManager.logPerformanceStats("100",
					"blob_returned",
					String.valueOf(_zooStatsManager.getTimeSinceApplicationStartMillis()),
					((_zooStatsManager.hasActiveNetworkAndOnWifi()) ? "wifi" : "phone_network"),
					null, null, null, null, null, null, null, null, null, null, null, null, null);
			}
		}

		// Any operation left from the previous session is discarded before the kingdom is rebuilt.
		_operationStack.reset();
		
		// parse the zid
		setUserZid(UserSessionTransaction.extractZid(_sessionCreateResponseObject));
		// A session always loads the player's own zoo, so the current zid becomes the user's zid
		// and current-user mode is switched on.
		setCurrentZid(getUserZid());
		setIsCurrentUser(true);
		
		// parse and update the sgsZid if set
		String sgsZid = UserSessionTransaction.extractSgsZid(_sessionCreateResponseObject);
		// The SGS zid in config is only overwritten when the response carries one.
		if ( null != sgsZid )
		{
			_config.setString("SGSZid", sgsZid);    			
		}
				
		// pass the zoo code on to the zoo code manager
		_socialManager.getZooCodeManager().setZooCodeForServer(UserSessionTransaction.extractZooCode(_sessionCreateResponseObject));
		
		// now that we have a user key and the response back, be sure to reset the current neighbor
		_socialManager.resetCurrentNeighbor();
		
		// Only fetches the Facebook manager from the social manager and discards it.
		performCheckForCrossDeviceFacebookConnection();

		// save our previous zooTrackingId before it is switched out so we can tell if the id has changed
		String lastTrackingId = getTrackingId();
		
		// The previous tracking id was saved just above; a previous id that is non-empty and
		// differs from the new one counts as a zoo switch, while a first session with no previous
		// id never does.
		setTrackingId(UserSessionTransaction.extractZooTrackingId(_sessionCreateResponseObject));
		
		// see if user is switching zoos
		if (lastTrackingId != null && lastTrackingId.length() > 0 && !lastTrackingId.equals(getTrackingId()))
		{
			// A switch shows the Facebook-switch message and marks the session as new, so the
			// withered-nest pass runs below.
			_isSwitchingZoos = true;
			showFacebookSwitchMessage();
    		_isLoadingNewSession = true;
		}
		else
		{
    		_isSwitchingZoos = false;
		}

		// The engine lock is held for the whole kingdom rebuild so other engine work does not see
		// a half-loaded world.
		_lockManager.acquireEngineLock();
		
		try
		{
			parseKingdomAndCooldowns();
		}
		finally
		{
			_lockManager.releaseEngineLock();
		}
		
		// initialize promotions
		getPromotionManager().initializePromotions(_sessionCreateResponseObject);
		// Survey timing comes from two config values, the seconds after load and the idle seconds
		// before a survey.
		getSurveyManager().initializeSurveys(_sessionCreateResponseObject, _config.getInt("GameLoadTsecBeforeZSurvey"), _config.getInt("GameIdleTsecBeforeZSurvey"));
		getMessageManager().initializeMessages(_sessionCreateResponseObject, _userSettings, ApplicationUtils.getVersionName(_context), 0, getLevel());
		
		// A blocking message stops the flow here: the response stays in the field and the scene is
		// not repopulated.
		if (_config.isEnabledBlockingSimpleMessages() && getMessageManager().hasBlockingMessage())
		{
			notifyUserBlockingMessage(new Intent("com.meldelix.zooville.SHOW_SIMPLE_MSG"));
		}
		else
		{
			if (_isLoadingNewSession)
			{
				// Withered nests are checked only on fresh sessions, not on resyncs.
				handleWitheredBabies();
			}

			// The install notice is marked as sent before sending, so it goes out once per stored
			// settings.
			if (!_userSettings.hasSentAdNetworkInstall())
			{
				_userSettings.setHasSentAdNetworkInstall(true);
				getAdNetworkManager().sendInstallNotificationsToAdNetworks(_sessionCreateResponseObject);
			}

			// release the memory before the background threads happen
			_sessionCreateResponseObject = null;

			// Track launch
			MSCTrack.getInstance(_context).appLaunch(_config.getString("FBAppId"), String.valueOf(getUserZid()), ANALYTICS_GAME_ID);

			// Performance stage 2 marks the end of parsing and follows the same network rule as
			// stage 1.
			if (_zooStatsManager.validateZTrackPerfStateAndIncrement(2))
			{
				if (CurrentDevice.hasActiveNetwork(_context) )
				{
					_zooStatsManager.logPerformanceStats("100",
						"parsed",
						String.valueOf(_zooStatsManager.getTimeSinceApplicationStartMillis()),
						((_zooStatsManager.hasActiveNetworkAndOnWifi()) ? "wifi" : "phone_network"),
						null, null, null, null, null, null, null, null, null, null, null, null, null);
				}
			}
			
			// preload the cache while the FTUE is not complete yet
			if (!super.isFtueComplete())
				preLoadProtoDatabaseCacheForFTUE();
			
			// The first completed session only notifies the activity and hides the overlay; later
			// sessions also cancel the check-in timer, refresh the HUD and repopulate the scene.
			runOnMainThread(new Runnable() {
				
				@Override
				public void run()
				{
					// getAndSet(true) separates the first session after start from later resyncs
					// and zoo switches.
					if (!_initialUserSessionComplete.getAndSet(true))
					{
						onInitialUserSessionTransactionComplete();

						if (_gameActivity != null)
						{
							// first of all, hide the "updating" overlay...
							_gameActivity.hideUpdatingOverlay();

							_gameActivity.refreshSGSButton();
						}
					}
					else
					{
						if (_gameActivity != null)
						{
							_gameActivity.cancelCheckInTimeoutTimer();

							_gameActivity.refreshHud();

							_gameActivity.refreshSGSButton();

							// Quest effects are sent to the activity's listener only after the
							// scene has been rebuilt, and only then is the switching flag cleared.
							_gameActivity.onPopulateScene(new IGameInterface.OnPopulateSceneCallback(){
								@Override
								public void onPopulateSceneFinished() {
									if (_gameActivity != null)
									{
										getQuestEffectManager().notifyListenerOfEnactedEffects(_gameActivity.getQuestEffectListener());
										
										if (_isSwitchingZoos)
										{
											_isSwitchingZoos = false;
										}
										
										// first of all, hide the "updating" overlay...
										_gameActivity.hideUpdatingOverlay();
									}
								}});
						}
					}
				}
			});

			// handles the FTUE completion if it has not been handled yet
			isFtueComplete();
		}
	}
	
	/**
	 * Warms the proto database cache by loading the animal data of the first habitat; the elapsed
	 * milliseconds are logged.
	 */
	private void preLoadProtoDatabaseCacheForFTUE()
	{
		Log.i(TAG, "Starting FTUE data preload...");
		long startTime = System.currentTimeMillis();
		
		ArrayList<ProtoEntity> protoEntities = getProtoDatabase().getAllHabitats();
		if (protoEntities != null && protoEntities.size() > 0)
		{
			ProtoEntity protoEntity = protoEntities.get(0);
			if (protoEntity != null)
			{
				getWarehouseManager().getAnimalData(protoEntity._objectId, null);
			}
		}
		long endTime = System.currentTimeMillis();
		Log.i(TAG, "FTUE preload took " + (endTime - startTime) + " ms");
	}

	protected void notifyUserBlockingMessage(Intent blockingUserMsgIntent)
	{
    	// The flag is set before the broadcast so hasBlockingMessageAvailable already reports it
    	// when the receiver runs; createUserSession clears it.
    	_blockingMessageAvailable = true;
    	_context.sendBroadcast(blockingUserMsgIntent);
	}
	
	public boolean hasBlockingMessageAvailable() {
		return _blockingMessageAvailable;
	}
	
	@Override
	public boolean isFtueComplete() 
	{
		// Uses the parent's result; the first time it is true after a parse, a neighbor data
		// refresh is posted to a worker thread.
		boolean nameChangeSurveyFlowCompleted = super.isFtueComplete();
		if (nameChangeSurveyFlowCompleted && !_hasHandledFtueComplete) {
			_hasHandledFtueComplete = true;
			runOnWorkerThread(new Runnable() {
				@Override
				public void run() {
					getSocialManager().cleanAndRefreshOfNeighborData();	
				}
			});
		}
		return nameChangeSurveyFlowCompleted;
	}
	
	private void showFacebookSwitchMessage()
	{
		runOnMainThread(
			new Runnable() {
			
			@Override
			public void run() {
				if (_gameActivity != null)
				{
					_gameActivity.showFacebookSwitchedMessage();
				}
			}
		});
	}
    
    private void performCheckForCrossDeviceFacebookConnection()
    {
    	ThreadChecker.assertOnWorkerThread();
    	
    	getSocialManager().getFacebookManager();
    }

	/**
	 * gets called whenever the user chooses the retry option after a network error.
	 */
	@Override
	public void retryAfterNetworkError()
	{
        // After the parent's retry handling, a fresh non-bypass session is sent immediately.
        super.retryAfterNetworkError();

        createUserSession(false, true);
	}
	
	public ZooRating getZooRating() { return _zooRating; }

	public ZooRating refreshZooRating() 
	{
        ThreadChecker.assertOnWorkerThread();

        // The rating is computed from the player's own ville data at home and from the neighbor's
        // while visiting; the entity list is the loaded one in both cases.
        if (isCurrentUser())
        {
			_zooRating.refresh(getVilleData(), getEntities());
        }
        else
        {
			_zooRating.refresh(getCurrentNeighborVilleData(), getEntities());
        }
		
		return _zooRating;
	}

	/**
	 * Requires a worker thread and the write lock; callers hold the engine lock and set
	 * _sessionCreateResponseObject first. It rebuilds entities, expansions, ville data, and
	 * cooldowns from the kingdom data.
	 */
	protected void parseKingdomAndCooldowns()
	{
		ThreadChecker.assertOnWorkerThread();
		ThreadChecker.assertHasWriteLock();

		// Clears the old world first, so a missing kingdom leaves an empty world rather than stale
		// entities.
		resetKingdom();

		// load the kingdomData before we parse this since it is used to make decisions in read/parse/createEntities
		JSONObject kingdomUpdates = UserSessionTransaction.extractKingdomData(_sessionCreateResponseObject);

		// if we are in offline mode with no kingdom updated, load up the static kingdom file.
		if (kingdomUpdates == null && _config.isOfflineMode())
		{
			// Only in offline mode with no kingdom in the response is the bundled kingdom asset
			// used; if it fails to load, the kingdom stays null and only XP is reapplied.
			try {
				String kingdomConfig = CurrentDevice.readAssetFile(_context, "json/kingdom.json.jet");
				kingdomUpdates = new JSONObject(kingdomConfig);
			}
			catch (Exception e) {
				Log.e(TAG, "Parsing static kingdom file", e);
			}
		}

		if (kingdomUpdates != null)
		{
			try {
				// restore the next entity id
				int nextEntityId = kingdomUpdates.optInt("nextEntityId", -1);
				// A missing nextEntityId reads as -1 and keeps the current counter.
				if (nextEntityId > -1)
				{
					setNextEntityId(nextEntityId);
				}
				
				// Entities are created first because the steps below, such as fruit drop placement
				// and rating, read them.
				getZooVilleEntityFactory().parseAndCreateKingdomEntities(kingdomUpdates, this);

				updateExpansionsFromJson(kingdomUpdates);

				// Home-only data (fruit drops, minigames, quests, visit records) is loaded only in
				// the player's own zoo; a visited zoo gets neighbor ville data and the visitor
				// animal setup.
				if (isCurrentUser())
				{
					getVilleData().loadFromJson(kingdomUpdates);
					
					// fruit drops are parsed from the kingdom when this is my context.
					createFruitDropsFromKingdomData(kingdomUpdates);
					
					// initialize the minigame data
					getMinigameManager().initializeMinigameData(kingdomUpdates);
					
					getQuestManager().initializeQuests(kingdomUpdates);
					
					getVisitActionManager().setVisitorVisits(kingdomUpdates.optJSONObject("visitorArray"));
					getVisitActionManager().setVisits(kingdomUpdates.optJSONObject("visitedArray"));
				}
				else
				{
					getCurrentNeighborVilleData().loadFromJson(kingdomUpdates);

					// Makes some animals dirty locally so the visitor has things to do.
					setupInitialAnimalStateForVisiting();
					
					runOnMainThread(new Runnable() {
						
						@Override
						public void run()
						{
							if (_gameActivity != null)
							{
								_gameActivity.updateVisitorHudWithVisitingVilleData(getCurrentNeighborVilleData());
							}
						}
					});
				}

				// Refreshed after entities and ville data are in place, since the rating is
				// computed from them.
				refreshZooRating();

				if (isCurrentUser())
				{
					getWarehouseManager().parseWarehouseDataFromKingdom(kingdomUpdates);
					getInventoryManager().parseInventoryFromKingdomData(kingdomUpdates);
				}
                
				// parse data for user feedback state
				_timesAskedToRateGame = kingdomUpdates.optInt("timesAskedToRateCurrentVersion", -1);
				// The ask counter defaults to -1 and the two rating flags default to false when
				// absent.
				_userRatedCurrentVersion = kingdomUpdates.optBoolean("gameRatedThisVersion", false);
				_userRatedGame = kingdomUpdates.optBoolean("gameRatedAnyVersion", false);
                
				// before parsing cooldowns, set the building status for all of the expansions
				_cooldownManager.setExpansionsPurchased(getExpansionsPurchased());
				// The purchased expansions are set on the cooldown manager before cooldowns are
				// parsed; expired land cooldowns are removed before a construction is created, so
				// only an active one produces an expansion.
				getCooldownManager().initializeCooldowns(_sessionCreateResponseObject, getWorldBounds());
				getCooldownManager().removeExpiredLandExpansionCooldowns();
				
				createExpansionConstructionFromCooldown();
				
				// Decoration bonuses are recalculated after all entities are in place, and only at
				// home.
				if (isCurrentUser())
				{
					// apply the decorations bonuses by re-calculating the bonus
					getBonusManager().recalculateDecorationBonuses();
				}
			}
			catch (JSONException e) {
				Log.e(TAG, "could not parse kingdom data", e);
			}
		}
		
		// Runs whether or not a kingdom was parsed, and always uses the player's own ville data
		// and no UI refresh.
		setXp(getVilleData().getXP(), false);
	}

	/**
	 * Requires the write lock. It destroys the scene, expansions, entities and fruit drops, marks
	 * every expansion NOT_OWNED, and resets quests and quest effects.
	 */
	private void resetKingdom()
	{
		ThreadChecker.assertOnWorkerThread();
		ThreadChecker.assertHasWriteLock();
		
		ZooVilleGameActivity gameActivity = getZooVilleGameActivity();
		if (gameActivity != null)
		{
			gameActivity.destroyScene();
		}
		
		_obstructionManager.reset();

		SparseArray<Expansion> expansions = getExpansions();
		if (expansions != null)
		{
			// Each expansion and entity is destroyed before its collection is cleared.
			for (int i = expansions.size() - 1; i >= 0; i--)
			{
				Expansion expansion = expansions.valueAt(i);
				expansion.destroy();
			}
			expansions.clear();
		}

		ExpansionPurchaseState[] purchaseStates = getExpansionsPurchaseStates();
		if (purchaseStates != null)
		{
			for (int i = purchaseStates.length - 1; i >= 0; i--)
			{
				getExpansionsPurchaseStates()[i] = ExpansionPurchaseState.NOT_OWNED;
			}
		}
		
		SparseArray<BaseEntity> entities = getEntityArray();
		for (int i = entities.size() - 1; i >= 0; i--) 
		{
			BaseEntity entity = entities.valueAt(i);

            entity.destroy();
		}
		entities.clear();
		
		// clear out all existing fruit drops
		for (int i = _fruitDrops.size() - 1; i >= 0; i--)
		{
			_fruitDrops.get(i).destroy();
		}
		_fruitDrops.clear();
		
		_questManager.reset();
		
		_questEffectManager.reset();
	}
	
    private void handleWitheredBabies()
    {
        ThreadChecker.assertOnWorkerThread();
        
		// Server-adjusted time is used so wither checks agree with the server's clock.
		long now = getServerAdjustedTime();
		EntityList entities = getEntities();
		for (int i = entities.size() - 1; i >= 0; i--)
		{
			BaseEntity curEntity = entities.get(i);
			if (curEntity instanceof ZooNestEntity)
			{
				// A nest past its wither time is set to WITHERED locally; no transaction is sent.
				ZooNestEntity nest = (ZooNestEntity) curEntity;
				if (nest.isWithered(now))
				{
					nest.setStage(EntityStage.WITHERED);
				}
			}
		}
		
		// The stork slot status result is not used here.
		getInventoryManager().getStorkSlotStatus();
    }
    
    /**
	 * Called each time the review ville prompt might need to be sent
	 */
    public void checkAppRatingPrompt()
    {
    	// Prompts when the current level is listed in AppRatingPromptLevels and the user has not
    	// rated this version, and has either never rated or RateGameAgainForNewVersion is on. For
    	// example, "5,10,20" at level 10 with only an older version rated asks only when that flag
    	// is true. Non-numeric list entries make parseInt throw.
    	ThreadChecker.assertOnMainThread();
        
        final int currentLevel = getLevel();
        
        boolean askAgain = getConfig().getBoolean("RateGameAgainForNewVersion");

        // breakout this string into an array
        String[] levelsToAsk = getConfig().getString("AppRatingPromptLevels").split(",");
        
        // find the current level in the list (if it exists), then set the flag
        boolean shouldAsk = false;
        
        for (int i = 0; i < levelsToAsk.length; i++)
        {
            if (currentLevel == Integer.parseInt(levelsToAsk[i]))
            	shouldAsk = true;
        }
        
        if (shouldAsk && !_userRatedCurrentVersion && (_userRatedGame && askAgain || !_userRatedGame))
        {
            count("dialog", "rate_game_prompt", "viewed", null, null, null, "1");
            
            // Throw the "AskedToRateGame" transaction
            sendTransaction(new UserTransaction().userAskedToRateGame());
            
            // Only the in-memory counter is bumped; the server learns of the prompt from the
            // transaction sent above.
            _timesAskedToRateGame++;
            
            // Show the prompt
            DialogFragmentUtil.spawnDialogFragment(
            		new RateGameDialog(),
            		getZooVilleGameActivity().getSupportFragmentManager()
            		);
        }
    }
    
    /**
	 * Called when the version prompt completes - when the user clicks `Yes` or `No`
	 * 
	 * @param clickedYes true if they clicked `Yes`, false otherwise
	 */
    public void postDisplayAppRatingPrompt(final boolean clickedYes)
    {
        // Only a Yes answer is recorded; No sends nothing and leaves the rating flags unchanged.
        if (clickedYes){
            // Send our stats
            count("dialog", "rate_game_prompt", "clicked", "yes", null, null, "1");
            
            // Send off our "UserRatedGame" transaction
            sendTransaction(new UserTransaction().userRatedGameInAppStore());
            
            _userRatedCurrentVersion = true;
            _userRatedGame = true;
        }
    }

	protected boolean hasMinAssetVersion()
	{
		// The stored version defaults to 0; for example, a minimum of 12 with 10 stored returns
		// false, so onPatcherComplete reports the new version to the server.
		final int clientAssetVersion = _userSettings.getInt("kCurrentClientAssetVersion", 0);

		return _minAssetVersion <= clientAssetVersion;
	}

	protected void parseConfigArray(JSONArray responseArray)
	{
    	ThreadChecker.assertOnWorkerThread();
		
		// A response without configs leaves the current config unchanged.
		if (responseArray != null)
		{
			_config.addServerConfig(responseArray);
		}
	}

	/**
	 * Scans the animals under the read lock and keeps the highest rarity for the subtype, using
	 * the enum order of EntityRarityType. It returns UNSPECIFIED when no animal matches and stops
	 * early once EPIC is reached.
	 */
	public EntityRarityType getHighestRarityAchievedForAnimalSubtype(EntitySubAnimalType _subType)
	{
		EntityRarityType maxRarityOfSubtype = EntityRarityType.UNSPECIFIED;
		EntityList entities = getEntities();
		_lockManager.acquireReadLock();
		try
		{
			for (int i = (entities.size()-1); i >= 0; i--)
			{
				BaseEntity curEntity = entities.get(i);
				if (curEntity instanceof ZooAnimalEntity)
				{
					ProtoEntity curProtoEntity = curEntity.getProtoEntity();
					
					if (curProtoEntity._subAnimalType == _subType)
					{
						if (maxRarityOfSubtype.compareTo(curProtoEntity.getRarity()) < 0) 
						{
							maxRarityOfSubtype =  curProtoEntity.getRarity();
						}
					}
					// The EPIC test runs after every animal, but the maximum only changes for
					// matching subtypes, so the early exit does not skip a higher result.
					if (maxRarityOfSubtype == EntityRarityType.EPIC)
					{
						break;
					}
				}
			}
		}
		finally
		{
			_lockManager.releaseReadLock();
		}
		return maxRarityOfSubtype;
	}

	public EntityRarityType getHighestRarityAchievedForAnimalSubtypeForAdults(EntitySubAnimalType _subType)
	{
		EntityRarityType maxRarityOfSubtype = EntityRarityType.UNSPECIFIED;
		EntityList entities = getEntities();
		_lockManager.acquireReadLock();
		try
		{
			for (int i = (entities.size()-1); i >= 0; i--)
			{
				BaseEntity curEntity = entities.get(i);
				if (curEntity instanceof ZooAnimalEntity)
				{
					ProtoEntity curProtoEntity = curEntity.getProtoEntity();
					
					// Same scan as above, except that only animals at the adult stage count.
					if (curProtoEntity._subAnimalType == _subType && (((ZooAnimalEntity)curEntity).atAdultStage()))
					{
						if (maxRarityOfSubtype.compareTo(curProtoEntity.getRarity()) < 0)
						{
							maxRarityOfSubtype =  curProtoEntity.getRarity();
						}
					}
					if (maxRarityOfSubtype == EntityRarityType.EPIC)
					{
						break;
					}
				}
			}
		}
		finally
		{
			_lockManager.releaseReadLock();
		}
		return maxRarityOfSubtype;
	}

	/**
	 * Returns false as soon as a habitat houses the subtype without a champion family for it; a
	 * zoo with no such habitats, or no habitats at all, returns true.
	 */
	public boolean allHabitatsHaveChampionFamilyForAnimalSubtype(EntitySubAnimalType subType)
	{
		_lockManager.acquireReadLock();
		try
		{
			EntityList entities = getEntities();
			for (int i = entities.size() - 1; i >= 0; i--)
			{
				BaseEntity curEntity = entities.get(i);
				if (curEntity instanceof ZooHabitatEntity)
				{
					ZooHabitatEntity curHabitat = (ZooHabitatEntity)curEntity;
					if ( curHabitat.hasResidentOfSubAnimalType(subType) && ( !curHabitat.hasChampionFamily(subType)) )
					{
						return false;
					}
				}
			}
		}
		finally
		{
			_lockManager.releaseReadLock();
		}
		return true;
	}
	
	/**
	 * Gets the animal info (rarity and genetics) for every animal subtype, starting from the lowest rarity
	 * and replaced by the highest rarity of the placed non-baby animals.
	 * 
	 * The data is returned sorted by level and then by orderInHabitat
	 */
	public ArrayList<Pair<ProtoEntityLight, Genetics>> getHighestRarityAndGeneticsAchievedForAllAnimals()
	{
		//get the base animal rarity for all animals in the database 
		Map<EntitySubAnimalType, Pair<ProtoEntityLight, Genetics>> animalInfo = new HashMap<EntitySubAnimalType, Pair<ProtoEntityLight, Genetics>>(EntitySubAnimalType.values().length);
		// Starts with one entry per subtype holding its lowest-rarity proto and null genetics, so
		// every subtype appears even when none is placed.
		Map<EntitySubAnimalType, ProtoEntityLight> baseAnimalProtos = getProtoDatabase().getAnimalsByLowestRarity();
		
		System.currentTimeMillis();
		
		for (ProtoEntityLight animalProto : baseAnimalProtos.values())
		{
			// the base entries carry no genetics
			Genetics baseGenetics = null;
			
			animalInfo.put(animalProto._subAnimalType, new Pair<ProtoEntityLight, Genetics>(animalProto, baseGenetics));
		}

		EntityList entities = getEntities();
		_lockManager.acquireReadLock();
		try
		{
			for (int i = (entities.size()-1); i >= 0; i--)
			{
				BaseEntity curEntity = entities.get(i);
				if (curEntity instanceof ZooAnimalEntity)
				{
					ZooAnimalEntity animalEntity = (ZooAnimalEntity)curEntity;
					
					// Temporary animals (still being placed) and babies are ignored.
					if (animalEntity.getState() != AnimalState.TEMPORARY && !(animalEntity.atBabyStage()))
					{
						ProtoEntityLight currLight = curEntity.getProtoEntity();
						
						Pair<ProtoEntityLight, Genetics> maxEntry = animalInfo.get(currLight._subAnimalType);
	
						// keep the highest tier entity so that we can get its genetics, if present
						if (maxEntry == null || maxEntry.second == null || maxEntry.first._rarity.getValue() < currLight._rarity.getValue())
						{
							// An entry still holding the base proto (null genetics) is replaced by
							// any placed animal, even one of equal rarity; after that only a
							// strictly higher rarity value replaces it. For example, base Common
							// is replaced by a placed Common, which a later Rare then replaces.
							animalInfo.put(currLight._subAnimalType, new Pair<ProtoEntityLight, Genetics>(currLight, animalEntity.getGenetics()));
						}
					}
					
				}
 			}
		}
		finally
		{
			_lockManager.releaseReadLock();
		}

		// sort the list based on the level of the animal 
		ArrayList<Pair<ProtoEntityLight, Genetics>> sortedList = new ArrayList<Pair<ProtoEntityLight, Genetics>>(animalInfo.values());
	
		Collections.sort(sortedList, new Comparator<Pair<ProtoEntityLight, Genetics>>()
		{
			@Override
			public int compare(Pair<ProtoEntityLight, Genetics> p1, Pair<ProtoEntityLight, Genetics> p2)
			{
				// Sorted by required level ascending; ties are broken by orderInHabitat ascending.
				return (p1.first._requiredLevel != p2.first._requiredLevel) ? (p1.first._requiredLevel - p2.first._requiredLevel) : (p1.first._orderInHabitat - p2.first._orderInHabitat);
			}
		});
		
		
		return sortedList;
	}

    /**
     * Null is rejected with an exception; to clear the listener, use unsetFruitDropListener, which
     * only clears it when given the same instance.
     */
    public void setFruitDropListener(FruitDropListener fruitDropListener)
    {
    	if (fruitDropListener == null)
    	{
    		throw new NullPointerException("fruitDropListener is null");
    	}
    	_fruitDropListener = fruitDropListener;
    }

    public void unsetFruitDropListener(FruitDropListener fruitDropListener)
    {
    	if (_fruitDropListener == fruitDropListener)
    	{
    		_fruitDropListener = null;
    	}
    }

	public void pickUpFruit(FruitDrop fruitDrop)
	{
        ThreadChecker.assertOnWorkerThread();
        
		// Fruit can only be picked up in the player's own zoo.
		if (!isCurrentUser() || fruitDrop == null)
		{
			return;
		}
		
		final int fruitId = fruitDrop._fruitId;
		
		_lockManager.acquireWriteLock();
		try
		{
			// A drop that is no longer in the list, for example after a second touch, is logged
			// and pays nothing.
			int existingIndex = _fruitDrops.indexOf(fruitDrop);
			if (existingIndex >= 0)
			{
				_fruitDrops.remove(existingIndex);
				fruitDrop.destroy();
			}
			else
			{
				Log.w(TAG, "touched fruit doesn't exist (" + fruitDrop._fruitId + ")");
				return;
			}
		}
		finally
		{
			_lockManager.releaseWriteLock();
		}
		
		
		// play fruit pickup sound
		playSound("fruit_pickup");
		
		// send fruit pickup event here...
		getInventoryManager().processFruitCollection(fruitId);
		
		// payout the rewards
		ProtoInventoryItem pii = getProtoDatabase().getProtoInventoryItemById(fruitId);
		if (pii != null)
		{
			double cashMulti = 1.0;
			double goldMulti = 1.0;
			double loveMulti = 1.0;
			
			// Each yield is multiplied by the current level's multiplier (1.0 when missing) and
			// rounded up; for example, a cash yield of 5 with multiplier 1.5 gives ceil(7.5) = 8.
			// XP is paid unmultiplied.
			if (getCurrentLevel() != null && getCurrentLevel().getFruitDropYieldMultipliers() != null)
			{
				HashMap<RewardType,Double> multiplierMap = getCurrentLevel().getFruitDropYieldMultipliers();
				
				cashMulti = (multiplierMap.get(RewardType.CASH) == null) ? 1.0 : multiplierMap.get(RewardType.CASH).doubleValue();
				goldMulti = (multiplierMap.get(RewardType.GOLD) == null) ? 1.0 : multiplierMap.get(RewardType.GOLD).doubleValue();
				loveMulti = (multiplierMap.get(RewardType.LOVE) == null) ? 1.0 : multiplierMap.get(RewardType.LOVE).doubleValue();
			}
			
			Rewards rewards = new Rewards(
					(int)Math.ceil(pii._cashYield * cashMulti),
					(int)Math.ceil(pii._goldYield * goldMulti),
					(int)Math.ceil(pii._loveYield * loveMulti),
					pii._xpYield);
			
			// The reward doobers start at the drop's grid position and skip the HUD path.
			addAndDisplayRewards(fruitDrop.getGridX(), fruitDrop.getGridY(), rewards, false);
		}
	}

    private void createFruitDropsFromKingdomData(JSONObject kingdomUpdates)
    {
    	ThreadChecker.assertOnWorkerThread();
    	ThreadChecker.assertHasWriteLock();
    	
    	// Locking the market suppresses fruit drops entirely, including the stored counts.
    	if (_questEffectManager.isMarketLocked())
    	{
    		return;
    	}
    	
		JSONObject jsonObject = kingdomUpdates.optJSONObject("fruitsDropped");
		if (jsonObject != null)
		{
			// The server counts replace the stored counts, and one drop is created per uncollected
			// fruit; for example {apple: 3} adds three drops. Counts of zero or less create no
			// drops but are still stored.
			SparseIntArray serverFruitDropCounts = getInventoryManager().parseFruitDropData(jsonObject);
			_uncollectedFruitDropCounts.clear();

			for (int i = serverFruitDropCounts.size() - 1; i >= 0; i--)
			{
				int id = serverFruitDropCounts.keyAt(i);
				int count = serverFruitDropCounts.valueAt(i);
				if (count > 0)
				{
					for (int j = count - 1; j >= 0; j--)
					{
						_fruitDrops.add(createFruitDrop(id));
					}
				}
				_uncollectedFruitDropCounts.put(id, count);
			}
		}
    }

	/**
     * Processes a fruit drop response.
     * 
     * @param responseObject The entire transaction response object which contains any fruit drop updates
     */
    public void handleFruitDropResponse(JSONObject responseObject)
    {
    	// Only in the player's own zoo after the FTUE, and not while the market is locked; empty
    	// responses are ignored.
    	ThreadChecker.assertOnWorkerThread();
		// don't want this sent to the visited kingdoms
		if (!isCurrentUser() || !isFtueComplete())
			return;
    	
    	// process quest effect, if any
    	if(getQuestEffectManager().isMarketLocked() == true)
    	{
    		return;
    	}
    	
    	if (responseObject == null || responseObject.length() == 0)
    	{
    		return;
    	}
    	
		SparseIntArray serverFruitDropCounts = null;
		
		JSONObject jsonObject = responseObject.optJSONObject("fruitsDropped");
		serverFruitDropCounts = getInventoryManager().parseFruitDropData(jsonObject);
		if (serverFruitDropCounts != null)
		{
			_lockManager.acquireWriteLock();
			try
			{
				boolean didPlaySound = false;
				for (int i = serverFruitDropCounts.size() - 1; i >= 0; i--)
				{
					int id = serverFruitDropCounts.keyAt(i);
					// the count of fruit waiting to be dropped on the server AFTER the sync
					int newFruitDropCount = serverFruitDropCounts.get(id);
					// the count of fruit waiting to be dropped on the client BEFORE the sync
					int oldFruitDropCount = _uncollectedFruitDropCounts.get(id, 0);
					// the count of fruit needing to be dropped
					_uncollectedFruitDropCounts.put(id, newFruitDropCount);
					// Only the increase over the last known count creates drops; for example, 2
					// known and 5 reported adds 3. A decrease creates none and just stores the
					// lower count.
					int diffFruitDropCount = newFruitDropCount - oldFruitDropCount;
					for (int j = diffFruitDropCount - 1; j >= 0; j--)
					{
						final FruitDrop fruitDrop = createFruitDrop(id);
						// add new fruit drops and allow them to fade in
						_fruitDrops.add(fruitDrop);
						if (_fruitDropListener != null)
						{
							// The sound flag is true only for the first drop reported in this
							// response, so several drops play one sound.
							_fruitDropListener.onDropFruit(fruitDrop, !didPlaySound);
							didPlaySound = true;
						}
					}
				}
			}
			finally
			{
				_lockManager.releaseWriteLock();
			}
		}
    }

    /**
     * Picks an owned expansion at random, weighted by size, collects the in-bounds tile origins
     * inside it, then picks one tile and a random offset within it. The position stays unset when
     * no tile is in bounds.
     */
    private FruitDrop createFruitDrop(int fruitId)
    {
    	ThreadChecker.assertOnWorkerThread();

    	IWorldBounds wb = getWorldBounds();
    	int expRegionWidth = wb.getExpansionGridTileWidth();
    	int expRegionHeight = wb.getExpansionGridTileHeight();
    	
		// pick a random expansion
		int expIndex = getObstructionManager().getRandomOwnedExpansionIndexWeightBySize();
		
		int tileSize = wb.getGridTileSize();
    	int expX = wb.getExpansionXFromExpansionIndex(expIndex);
    	int expY = wb.getExpansionYFromExpansionIndex(expIndex);
		int expGridX = wb.getGridXFromExpansionX(expX);
		int expGridY = wb.getGridYFromExpansionY(expY);
		
		final int arrayLength = expRegionWidth * expRegionHeight;
		
		if (_fruitExpGridX == null || _fruitExpGridX.length != arrayLength)
		{
			_fruitExpGridX = new int[arrayLength];
			_fruitExpGridY = new int[arrayLength];
		}
		
    	int index = 0;
    	// Tile origins step by tileSize from the expansion's grid origin; for example, a
    	// 4-tile-wide expansion at grid x 32 with tile size 8 gives x = 32, 40, 48, 56.
    	for (int i = 0; i < expRegionWidth; i++)
    	{
    		for (int j = 0; j < expRegionHeight; j++)
    		{
				int currGridX = expGridX + (i * tileSize);
				int currGridY = expGridY + (j * tileSize);
				if (wb.isInBounds(currGridX, currGridY))
				{
					_fruitExpGridX[index] = currGridX;
			    	_fruitExpGridY[index] = currGridY;
			    	index++;
				}
    		}
    	}
    	
    	// now in range of everyone within the expansion
		FruitDrop result = new FruitDrop(fruitId);

    	if (index > 0)
    	{
	    	// With origin (40, 16) chosen and offsets (3, 7), the drop lands at (43, 23); offsets
	    	// range from 0 to tileSize - 1, so the drop stays inside the tile.
	    	int startIndex = MathUtils.random(0, index - 1);
	    	
	    	int destX = _fruitExpGridX[startIndex];
	    	int destY = _fruitExpGridY[startIndex];
	
			int adjX = MathUtils.random(0, tileSize - 1);
			int adjY = MathUtils.random(0, tileSize - 1);
	    	
	    	result.setGridPosition(destX + adjX, destY + adjY);
    	}
    	else
    	{
    		Log.w(TAG, "could not find an inbound tile for fruitdrop");
    	}
		
		return result;
    }
    
    public boolean canAccelerateVisitedNest(ZooNestEntity nest)
    {
		// The visitor action proto for baby acceleration supplies the action id that the nest
		// checks against this user's zid and the current time.
		final ProtoVisitorAction pva = getProtoDatabase().getProtoVisitorActionByActionType("babyAccelerateAction");
    	return nest.canVisitorInteract(getUserZid(), pva._objectId, getServerAdjustedTime());
    }
    
    public void accelerateBaby(ZooNestEntity entity)
    {
    	ThreadChecker.assertOnWorkerThread();
    	
		// Tells the visited zoo's owner about the acceleration, using the visiting user id from
		// the play state; the metadata marks it as a baby delivery acceleration.
		NeighborTransaction trans = new NeighborTransaction(null, null);
    	final ProtoVisitorAction pva = getProtoDatabase().getProtoVisitorActionByActionType("babyAccelerateAction");
		JSONObject metaData = new JSONObject();
		try {
			metaData.put("accelerateBabyDelivery", "1");
		} catch (JSONException e) {
			Log.e(TAG, "Unable to setup accelerateBaby metadata", e);
		}
		
		long currentLoadedCityZid = getPlayState().getVisitingUserId();
		trans.performVisitorActionOnEntity(entity.getEntityId(), pva._objectId, currentLoadedCityZid, metaData);
		sendTransaction(trans);
		
		// The action is recorded on the nest locally, so a second acceleration check fails without
		// a server round trip.
		entity.setWhoDidArray(getUserZid(), pva._objectId, getServerAdjustedTime());
		
		// The per-neighbor action count goes up by one; updateNeighborActionsLeft uses it to
		// decide when the visit cooldown starts.
		int numberOfActionsPerformed =  getVisitActionManager().getNumberOfVisitorActionsPerformed(currentLoadedCityZid);
		getVisitActionManager().setNumberOfActionsPerformedOnVisitor(currentLoadedCityZid, (numberOfActionsPerformed + 1));

		getNestManager().babyAcceleratedDuringVisiting(entity);
		
		// hearts
		addLoveFromNeighborsZoo();
		
		runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if (_gameActivity != null)
				{
					_gameActivity.showAccelerationToast(
							getLocalizationManager().translate(
									"Main",
									"NeighborBabyAcceleratedFeedbackMsg"));
				}
			}
		});
	}
    
    public void accelerateExpansion(Expansion expansion)
    {
    	ThreadChecker.assertOnWorkerThread();
    	
		NeighborTransaction trans = new NeighborTransaction(null, null);

		long currentLoadedCityZid = getPlayState().getVisitingUserId();
		// The expansion's grid origin is turned into expansion coordinates and then into the block
		// index that the server transaction expects.
		int expGridX = getWorldBounds().getExpansionXFromGridX(expansion.getGridX());
		int expGridY = getWorldBounds().getExpansionYFromGridY(expansion.getGridY());
		int expansionBlock = getWorldBounds().getExpansionIndexFromExpansionCordinates(expGridX, expGridY);

		trans.accelerateLandExpansion(expansionBlock, currentLoadedCityZid);
		
		sendTransaction(trans);
		
		// hearts
		addLoveFromNeighborsZoo();

		runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if (_gameActivity != null)
				{
					_gameActivity.showAccelerationToast(
							getLocalizationManager().translate(
									"Main",
									"NeighborExpansionAcceleratedFeedbackMsg"));
				}
			}
		});
	}
	
	/**
	 * A "MusicOn" change toggles the music through the activity's sound library; every change is
	 * still passed on to the parent.
	 */
	@Override
	public void keyChanged(String scope, String key, Object newValue, Object oldValue)
	{
		if (scope.equals(ZooVilleUserSettings.TAG) && _userSettings.isServerSetting(key))
		{
		}
		
		if ("MusicOn".equals(key)) {
			getZooVilleGameActivity().getSoundLibrary().startStopMusic();
		}
		
		super.keyChanged(scope, key, newValue, oldValue);
	}

	@Override
	public void onLowFrequencyUpdate() {
		ThreadChecker.assertOnWorkerThread();
		
		// Harvest and nest states are updated only in the player's own zoo, under the engine lock.
		if (!getPlayState().isVisiting()) {
			_lockManager.acquireEngineLock();
			try {
				// update the harvest and nest states of the habitats
				getHarvestManager().updateHabitatHarvestStates(getEntityArray());
				
				getNestManager().updateHabitatNestStates(getEntityArray());
			}
			finally {
				_lockManager.releaseEngineLock();
			}
		}
		
		super.onLowFrequencyUpdate();
	}
	
	/**
	 * Any out-of-sync error triggers a full resync.
	 */
	@Override
	public void handleOOSError(int code, String message)
	{
		resyncGame();
	}
	
	@Override
	public void handleServerError(int code, ZMTransactionError error)
	{
		// Error code 1 broadcasts the auth-error intent with the code attached, code 2 the
		// server-down intent, and any other code is ignored here.
		if (error != null && error._code == 1) 
		{
			notifyUserServerError(
				new Intent("com.meldelix.zooville.ACTION_SHOW_NETWORK_AUTH_ERROR").putExtra("errorCode", error._code)
			);
		}
		else if(error != null && error._code == 2)
		{
			notifyUserServerError(new Intent("com.meldelix.zooville.ACTION_SHOW_SERVER_DOWN_ERROR"));	
		}
	}
	
	protected void notifyUserServerError(Intent errorRaisedIntent)
	{
		// The transaction manager is stopped on every server error; it runs again only when
		// createUserSession or onStartGame resumes it.
		getTransactionManager().stop();
		
		_serverErrorCount++;
		// Errors one to four since login show the given intent; from the fifth on, the
		// too-many-errors intent is shown instead.
		if (_serverErrorCount >= 5)
		{
			_context.sendBroadcast(new Intent("com.meldelix.zooville.ACTION_SHOW_TOO_MANY_SERVER_ERRORS"));
		}
		else if (errorRaisedIntent != null)
		{
			_context.sendBroadcast(errorRaisedIntent);
		}
	}
	
    @Override
    public void handleGameUpdateData(JSONObject gameData) {
        ThreadChecker.assertOnWorkerThread();

        // Quest updates are applied only while in the player's own zoo.
        JSONObject questData = gameData.optJSONObject("quests");
        if (questData != null && getQuestManager() != null && isCurrentUser())
        	getQuestManager().updateQuests(questData);
        
        // The mere presence of "snDataDirty" triggers a neighbor refresh on a worker thread,
        // whatever its value.
        if (gameData.has("snDataDirty") && getSocialManager() != null)
        {
            runOnWorkerThread(new Runnable() {
            	
				@Override
				public void run() 
				{
					getSocialManager().refreshSocialNeighbors();
				}
			});
        }
    }

    @Override
	public void connectivityLost()
	{
    	// In offline mode connectivity loss is not shown.
    	if (!_config.isOfflineMode())
    	{
    		showLostConnection();
    	}
	}
    
    @Override
	public void connectivityRestored() 
	{
	}

    private ProtoLevel getCurrentLevel() {
        // Maps the player's XP to a level number through the proto levels, then fetches that
        // level's proto.
        int currentLevel = getVilleData().getCurrentLevel(getProtoDatabase().getProtoLevels());
        return getProtoDatabase().getProtoLevelByLevel(currentLevel);
    }

	@Override
	public void entityStateChanged(int entityId, int state, boolean applyInteractionBonus)
	{
		// The animal state change is sent with whether it happened in the player's own zoo and
		// whether the interaction bonus applies.
		ZooEntitiesTransaction trans = new ZooEntitiesTransaction(null, new ZMEntitiesTransactionListener());
		trans.updateAnimalState(entityId, state, isCurrentUser(), applyInteractionBonus);
		sendTransaction(trans);
	}

	@Override
	public void entityGridPositionChanged(int entityId, int gridX, int gridY)
	{
		EntitiesTransaction trans = new EntitiesTransaction(null, new ZMEntitiesTransactionListener());
		JSONObject params = new JSONObject();
		// Putting int values under fixed non-null keys does not throw, so the empty catch is never
		// reached here.
		try
		{
			params.put("locationX", gridX);
			params.put("locationY", gridY);
		}
		catch (JSONException e)
		{
		}
		trans.updateEntity(entityId, params, null);
		sendTransaction(trans);
	}

	/**
	 * Success hands the response to createUserSessionResponse; failure shows a debug popup when
	 * ShowExceptionPopup is on and resyncs otherwise; running out of retries shows the
	 * lost-connection error.
	 */
	private class UserSessionTransactionListener implements ZMTransactionListener
	{
        @Override
		public void succeededWithResult(JSONObject result, ZMTransaction transaction)
		{
    		createUserSessionResponse(result);
		}

		@Override
		public void failedWithResult(JSONObject result, ZMTransaction transaction)
		{
			if (_config.getBoolean("ShowExceptionPopup"))
	        {
	        	new AlertDialog.Builder(getZooVilleGameActivity())
	        			.setTitle("UserSessionTxn Failure")
	        			.setMessage(result.opt("error").toString())
	        			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	        				@Override
	        		        public void onClick(DialogInterface dlg, int sumthin) {
	        		            // do nothing
	        		        }
	        		    })
	        			.show();
	        }
	        else
	        {
	            resyncGame();
	        }
		}
		
		@Override
		public void maxRetriesReached(ZMTransaction transaction)
		{
			showLostConnection();
		}
	}
	
	private class CheckForSimpleMessagesTransactionListener implements ZMTransactionListener
	{
        @Override
		public void succeededWithResult(JSONObject result, ZMTransaction transaction)
		{
        	getMessageManager().initializeMessages(result, _userSettings, ApplicationUtils.getVersionName(_context), 0, getLevel());
        	// A blocking message is broadcast through notifyUserBlockingMessage only when blocking
        	// messages are enabled; without a blocking message, the simple-message intent is
        	// broadcast without setting the blocking flag.
        	if (getMessageManager().hasBlockingMessage())
        	{
        		if (_config.isEnabledBlockingSimpleMessages())
        		{
        			notifyUserBlockingMessage(new Intent("com.meldelix.zooville.SHOW_SIMPLE_MSG"));
        		}
        	}
        	else
        	{
				_context.sendBroadcast(new Intent("com.meldelix.zooville.SHOW_SIMPLE_MSG"));
        	}
		}

		@Override
		public void failedWithResult(JSONObject result, ZMTransaction transaction){}
		
		@Override
		public void maxRetriesReached(ZMTransaction transaction)
		{
			showLostConnection();
		}
	}

	public boolean shouldShowConnectToFB()
	{
		ThreadChecker.assertOnWorkerThread();

    	// Asks only when quest effects allow it and the user has no authentication method; the
    	// current level must appear in the comma-separated ConnectFBafterLevelUp list.
    	if (getQuestEffectManager().shouldShowConnectFB()
    			&& getTransactionManager().getAuthenticationMethod() == ZAuthenticationMethod.None)
    	{
    		String[] levelsToAsk = getConfig().getString("ConnectFBafterLevelUp").split(",");
    		// find the current level in the list (if it exists), then set the flag
    		for (int i = 0; i < levelsToAsk.length; i++)
    		{
    			if (Integer.parseInt(levelsToAsk[i]) == getCurrentLevel().getLevel())
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }
	
    public void showIncentivizedConnectToFacebookDialog()
    {
        ThreadChecker.assertOnMainThread();

		count("dialog", "fb_connect_limited_offer", "viewed", null, null, null, "1");

        DialogFragmentUtil.spawnDialogFragment(
        		new IncentivizedConnectToFacebookDialog(),
        		getZooVilleGameActivity().getSupportFragmentManager()
        		);
    }
    
    /**
     * Returns -1 when the animal, its proto, the next rarity rank or the child proto is missing;
     * otherwise it returns the love cost of a child of the same subtype one rarity rank higher.
     */
    public int getCostToBreed(ZooAnimalEntity animal)
    {
    	int costToBreed = -1;
    	ProtoEntity prpEntity;
    	if (animal != null)
    	{
    		prpEntity = animal.getProtoEntity();
    		if (prpEntity != null)
    		{
	    			EntityRarityType rarity = ZooVilleEntityUtil.getUpgradedRarityTypeByOneRank(prpEntity.getRarity());
	    			if (rarity != null)
	    			{
			    		ProtoEntity childProtoEntity = getProtoDatabase().getProtoEntityBySubType(prpEntity._subAnimalType.getValue(), rarity.getValue());
			    		if (childProtoEntity != null)
			    		{
			    			costToBreed = getProtoDatabase().getLoveCostForChild(childProtoEntity, animal.getProtoEntity());
			    		}
	    			}
    		}
    	}
    	
    	return costToBreed;
    }
    
	public String convertEntityAnimalTypeToZTrackString(ProtoEntity proto)
	{
		String result = null;
		if (proto != null && proto.getProtoEntity() != null)
		{
			result = convertEntityAnimalTypeToZTrackString(proto.getProtoEntity().getSubAnimalType());
		}
		
		return result;
	}
    
	public String convertEntityAnimalTypeToZTrackString(EntitySubAnimalType _subType)
	{
		String result = null;
		if (_subType != null && _subType.getKey() != null)
		{
			// Tracking strings are the enum's key in lower case; null input or a null key gives
			// null.
			result = _subType.getKey().toLowerCase();
		}
		
		return result;
	}

	public String convertEntityRarityTypeToZTrackString(ProtoEntity proto)
	{
		String result = null;
		if (proto != null && proto.getProtoEntity() != null)
		{
			result = convertEntityRarityTypeToZTrackString(proto.getProtoEntity().getRarity());
		}
		
		return result;
	}

	public String convertEntityRarityTypeToZTrackString(EntityRarityType _rarity)
	{
		String result = null;	
		if (_rarity != null && _rarity.getKey() != null)
		{
			result = _rarity.getKey().toLowerCase();
		}
		
		return result;
	}

	public String convertEntityAnimalCostToZTrackString(boolean isCash, ZooAnimalEntity animal)
	{
		String result = null;
		if (animal != null && animal.getProtoEntity() != null)
		{
			result = convertEntityAnimalCostToZTrackString(isCash, animal.getProtoEntity());
		}
		
		return result;
	}
	
	public String convertEntityAnimalCostToZTrackString(boolean isCash, ProtoEntity proto)
	{
		String result = null;
		if ( proto != null )
		{
			// Costs are reported as negative strings; for example, a cash special-buy cost of 30
			// becomes "-30".
			result = (isCash) ? String.valueOf(proto._cashSpecialBuyCost * -1) : String.valueOf(proto.getGoldCost() * -1);
		}
		
		return result;
	}
	
	
	// Listener class for entity (Animal purchases, Zoo Residents)
	private class ZMEntitiesTransactionListener implements ZMTransactionListener
	{

		@Override
		public void succeededWithResult(JSONObject result, ZMTransaction transaction){}

		/**
		 * Used for entity transactions: failure shows a debug popup when ShowExceptionPopup is on
		 * and resyncs otherwise.
		 */
		@Override
		public void failedWithResult(JSONObject result, ZMTransaction transaction)
		{
			if (_config.getBoolean("ShowExceptionPopup"))
			{
	        	new AlertDialog.Builder(getZooVilleGameActivity())
	        			.setTitle("EntitiesTxn Failure")
	        			.setMessage(result.opt("error").toString())
	        			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	        				@Override
	        		        public void onClick(DialogInterface dlg, int sumthin) {
	        		            // do nothing
	        		        }
	        		    })
	        			.show();
	        }
	        else
	        {
	            resyncGame();
	        }
		}

		@Override
		public void maxRetriesReached(ZMTransaction transaction)
		{
			showLostConnection();
		}
		
	}
	
	
	////
	//// Entity methods
	////

	/**
	 * Sends a ZooEntitiesTransaction that creates a new ZooResidentEntity in the city.
	 * @param zooResident The ZooResidentEntity to place
	 * @param tileGridX The grid X position to place it on
	 * @param tileGridY The grid Y position to place it on
	 * @param createHabitat If true, a new habitat is created with this resident
	 * @param sendTransaction If true, sends transaction immediately; if false, the caller is responsible for sending the transaction
	 */
	public ZooEntitiesTransaction persistZooResidentEntity(
							ZooResidentEntity zooResident,
							int tileGridX,
							int tileGridY,
							boolean createHabitat,
							boolean sendTransaction)
	{
		// Charges the placement cost.
		return persistZooResidentEntity(zooResident, tileGridX, tileGridY, createHabitat, true, sendTransaction);
	}

	/**
	 * Sends a ZooEntitiesTransaction that creates a new ZooResidentEntity in the city.
	 * @param zooResident The ZooResidentEntity to place
	 * @param tileGridX The grid X position to place it on
	 * @param tileGridY The grid Y position to place it on
	 * @param createHabitat If true, a new habitat is created with this resident
	 * @param chargePlacementCost If true, is charged the placementCost. If false, placementCost will be 0.
	 * @param sendTransaction If true, sends transaction immediately; if false, the caller is responsible for sending the transaction
	 */
	public ZooEntitiesTransaction persistZooResidentEntity(
							ZooResidentEntity zooResident,
							int tileGridX,
							int tileGridY,
							boolean createHabitat,
							boolean chargePlacementCost,
							boolean sendTransaction)							
	{
		ZooEntitiesTransaction trans = new ZooEntitiesTransaction(null, new ZMEntitiesTransactionListener());
		trans.createResident(zooResident, tileGridX, tileGridY, createHabitat, chargePlacementCost);
		// With sendTransaction false, the transaction is only built; finalizeNewAnimalPurchase
		// does this to batch it with a purchase transaction.
		if (sendTransaction)
		{
			sendTransaction(trans);
		}

		return trans;
	}

	public ZooEntitiesTransaction constructCreateBabyResidentTransaction(
			ZooResidentEntity zooResident,
			int parentEntityId,
			int parentProtoEntityId,
			int tileGridX,
			int tileGridY,
			boolean createHabitat,
			boolean chargePlacementCost)
	{
		// Never sent here; deliverBaby batches it after the nest deletion.
		ZooEntitiesTransaction trans = new ZooEntitiesTransaction(null, new ZMEntitiesTransactionListener());
		trans.createResident(zooResident, parentEntityId,  parentProtoEntityId, tileGridX, tileGridY, createHabitat, chargePlacementCost);
			
		return trans;
	}

	
	public ZooEntitiesTransaction constructCreateMateAndNestTransaction(
			ZooAnimalEntity zooAnimal,
			int tileGridX,
			int tileGridY)
	{
		// Returned unsent; purchaseAndCreateMate queues it after the optional cash purchase
		// transaction.
		ZooEntitiesTransaction trans = new ZooEntitiesTransaction(null, new ZMEntitiesTransactionListener());
		trans.createAnimalAndNest(zooAnimal, tileGridX, tileGridY);

		return trans;
	}

	
	public void persistBreedingData(int residenceEntityId, int babyProtoEntityId, int parentProtoEntityId, int slotIndex, int loveCost)
	{
    	ZooEntitiesTransaction trans = new ZooEntitiesTransaction(null, new ZMEntitiesTransactionListener());
    	trans.startBreeding(residenceEntityId, babyProtoEntityId, parentProtoEntityId, slotIndex, loveCost);
		sendTransaction(trans);
	}

	
	/**
	 * Sends a ZooEntitiesTransaction that creates a new GridTile in the city.
	 * @param gridTile The GridTile
	 */
	public void persistTileEntity(GridTile gridTile)
	{
		ZooEntitiesTransaction trans = new ZooEntitiesTransaction(null, new ZMEntitiesTransactionListener());
		trans.createTileEntity(gridTile);
		sendTransaction(trans);
	}
	
	/**
	 * Sends a ZooEntitiesTransaction that deletes an entity from the city.
	 * 
	 * @param entity The entity to delete
	 * @param isSell whether the entity is being sold (vs. retired)
	 */
	public void persistEntityDelete(BaseEntity entity, boolean isSell)
	{
		destroyAndCreateEntityDeleteTransaction(entity, isSell, true);
	}

	/**
	 * @param entity The entity to delete
	 * @param isSell whether the entity is being sold (vs. retired)
	 */
	public ZooEntitiesTransaction destroyAndCreateEntityDeleteTransaction(BaseEntity entity, boolean isSell, boolean send)
	{
    	ThreadChecker.assertOnWorkerThread();
    	ZooEntitiesTransaction trans = null;
    	
		// A null entity produces no transaction and returns null.
		if (entity != null)
		{
			trans = new ZooEntitiesTransaction(null, new ZMEntitiesTransactionListener());
			EntitiesTransaction.SellActionType type = isSell
					?  EntitiesTransaction.SellActionType.SELL :
						EntitiesTransaction.SellActionType.RETIRE;
			trans.sellEntity(entity, type);
			if (send)
			{
				sendTransaction(trans);
			}
			
			// The local entity is destroyed whether or not the transaction was sent, so an unsent
			// transaction must still be sent by the caller.
			destroyEntity(entity);
		}
		
		return trans;
	}

	private ZooEntitiesTransaction constructGetBabyTransaction(ZooNestEntity zooNest,
																boolean payForIt)
	{
		// No listener is attached, so failures of this request get no handling here.
		ZooEntitiesTransaction trans = new ZooEntitiesTransaction(null, null);
		trans.getBaby(zooNest.getEntityId(), payForIt);
		return trans;
	}
	
	public ZooAnimalEntity deliverBabyNow(int earlyDeliveryCashCost, ZooNestEntity zooNest)
	{
		ThreadChecker.assertOnWorkerThread();
		
		ZooAnimalEntity result = null;
		// Cash is charged before delivery; if it cannot be afforded, the method returns null
		// without quest updates.
		if (processPayment(earlyDeliveryCashCost, CurrencyType.CURRENCY_TYPE_CASH) == true)
		{
			updateQuest(QuestDataSubType.DELIVER_INSTANTLY, 0, null);
			result = deliverBaby(null, zooNest, true, false);
			if (result != null)
			{
                updateQuest(QuestDataSubType.BABY_DELIVERED, result.getProtoEntityId(), null);
                updateQuest(QuestDataSubType.BABY_DELIVERED_WITHIN_HABITAT, result.getResidence().getProtoEntityId(), null);
				updateQuestForNewEntity(result);
			}
		}

		return result;
	}

	public ZooAnimalEntity deliveryBaby(ZooNestEntity zooNest, boolean pay) {
		ThreadChecker.assertOnWorkerThread();

		// The standard delivery: not early, and `pay` decides whether a withered nest may be paid
		// for.
		ZooAnimalEntity babyAnimal = deliverBaby(null, zooNest, false, pay);
		if (babyAnimal != null)
		{
            updateQuest(QuestDataSubType.BABY_DELIVERED, babyAnimal.getProtoEntityId(), null);
            updateQuest(QuestDataSubType.BABY_DELIVERED_WITHIN_HABITAT, babyAnimal.getResidence().getProtoEntityId(), null);
			updateQuestForNewEntity(babyAnimal);
		}
		
		return babyAnimal;
	}
	
	public void processBabyDelivery(ZooAnimalEntity zooAnimal)
	{
		ThreadChecker.assertOnMainThread();
		// Must run on the main thread and does nothing without an activity.
		if (getVilleGameActivity() != null) {
			getVilleGameActivity().onBabyDelivered(zooAnimal);
		}		
	}

	public boolean processPayment(int pAmount, final CurrencyType pCurrencyType) {
		ThreadChecker.assertOnWorkerThread();
		boolean success = true;

		// Checks affordability and then subtracts through updateReward; it returns false without
		// charging when the balance is too low, and throws for any other currency type.
		switch (pCurrencyType) {
			case CURRENCY_TYPE_GOLD:
				if (canAffordWithGold(pAmount, 1) == true) {
					updateReward(RewardType.GOLD, pAmount, false);
				} else {
					success = false;
				}
				break;
			case CURRENCY_TYPE_CASH:
				if (canAffordWithCash(pAmount, 1) == true) {
					updateReward(RewardType.CASH, pAmount, false);
				} else {
					success = false;
				}
				break;
			case CURRENCY_TYPE_LOVE:
				if (canAffordWithLove(pAmount, 1) == true) {
					updateReward(RewardType.LOVE, pAmount, false);
				} else {
					success = false;
				}
				break;
			default:
				throw new IllegalArgumentException("Unexpected " + CurrencyType.class.getSimpleName() + ": '" + pCurrencyType + "'.");
		}
		return success;
	}
	
	public ZooAnimalEntity beginNewAnimalPurchase(ProtoEntity protoEntity, Genetics genetics)
	{
		ThreadChecker.assertOnWorkerThread();
		
		// Passing no habitat makes createAnimal build a new one; the animal stays temporary and
		// nothing is charged until finalizeNewAnimalPurchase.
		ZooAnimalEntity zooAnimal = createAnimal(protoEntity, genetics, null);
		if (zooAnimal != null)
		{
			ZooVilleGameActivity gameActivity = getZooVilleGameActivity();
			ZooHabitatEntity zooHabitat = zooAnimal.getResidence();
			if (gameActivity != null)
			{
				gameActivity.placeEntityInGameScene(zooHabitat);
				gameActivity.placeEntityInGameScene(zooAnimal);
			}
		}
		else
		{
			zooAnimal = null;
		}
		
		return zooAnimal;
	}

	public boolean finalizeNewAnimalPurchase(ZooAnimalEntity zooAnimal, int gridX, int gridY, boolean isCash)
	{
		ThreadChecker.assertOnWorkerThread();
		
		boolean success = true;

		// Fails when the animal or its habitat is missing or the chosen currency cannot cover the
		// proto's cost.
		if (zooAnimal == null || zooAnimal.getResidence() == null || (isCash && !canAffordWithCash(zooAnimal.getProtoEntity()._cashSpecialBuyCost, 1)) || (!isCash && !canAffordWithGold(zooAnimal.getProtoEntity()._goldCost, 1)))
		{
			success = false;
		}
		else
		{
			processPayment(isCash ? zooAnimal.getProtoEntity()._cashSpecialBuyCost : zooAnimal.getProtoEntity()._goldCost, isCash ? CurrencyType.CURRENCY_TYPE_CASH : CurrencyType.CURRENCY_TYPE_GOLD);
			
			ZMTransaction buyAnimalTransaction = null;
			// Cash purchases send the buy-animal transaction first and the resident creation
			// second; gold purchases fill only the first slot.
			ZMTransaction[] transArray = new ZMTransaction[2];
			int indx = 0;

			if(isCash)
			{
				buyAnimalTransaction = new ExpeditionTransaction(null);				
				((ExpeditionTransaction)buyAnimalTransaction).buyAnimal(zooAnimal.getProtoEntity()._objectId);
				transArray[indx++] = buyAnimalTransaction;
			}

			// The resident is created with a new habitat, and not sent yet, so both transactions
			// go out together below.
			ZMTransaction trans = persistZooResidentEntity(zooAnimal, gridX, gridY, true, false);
			transArray[indx] = trans;
			getTransactionManager().addAllTransactions(transArray, false);	
		
			updateQuestForNewEntity(zooAnimal);
            updateQuest(QuestDataSubType.ADULT_ENTITY, zooAnimal.getProtoEntityId(), null);
			updateQuestForNewEntity(zooAnimal.getResidence());
			addAndDisplayRewardsForPurchasedEntity(zooAnimal);
			// Leaves the temporary state only after quests and rewards are handled.
			makeAnimalNonTemporary(zooAnimal);
		}
		
		return success;
	}
	
	private void makeAnimalNonTemporary(ZooAnimalEntity zooAnimal) {
		// When quest effects lock state changes the new animal starts HAPPY, otherwise HUNGRY; the
		// change is local only.
		if (getQuestEffectManager().isStateChangeLocked()) {
			zooAnimal.setStateLocally(AnimalState.HAPPY);
		} else { 
			zooAnimal.setStateLocally(AnimalState.HUNGRY);
		}
	}

	public GridTile beginGridTilePurchase(ProtoEntity protoEntity)
	{
		ThreadChecker.assertOnWorkerThread();
		GridTile gridTile = null;
		_lockManager.acquireWriteLock();
		try
		{
			// The entity id is taken under the write lock and handed back if creation fails, so a
			// failed purchase uses up no id.
			gridTile = (GridTile)getZooVilleEntityFactory().createEntity(getAndIncrementNextEntityId(), protoEntity, this);
			if (gridTile == null)
			{
				getAndDecrementNextEntityId();
			}
		}
		finally
		{
			_lockManager.releaseWriteLock();
		}

		// The tile is marked temporary and drawn for placement; it is not added to the entity list
		// until finalizeGridTilePurchase.
		if (gridTile != null)
		{
	       	gridTile._isTemporary = true;
	       	// draw temp on prep
	       	ZooVilleGameActivity gameActivity = _gameActivity;
	       	if (gameActivity != null)
	       	{
	       		gameActivity.placeEntityInGameScene(gridTile);
	       	}
		}
		return gridTile;
	}


	public boolean finalizeGridTilePurchase(GridTile gridTile, int gridX, int gridY)
	{
		ThreadChecker.assertOnWorkerThread();
		boolean success = true;
		
		if (gridTile == null || !canAfford(gridTile.getProtoEntity()))
		{
			success = false;
		}
		else
		{
			// Payment uses the currency mapped from the proto's resource type.
			processPayment(gridTile.getProtoEntity().getResourceCost(), ZooVilleEntityUtil.getCurrencyTypeForResourceType(gridTile.getProtoEntity().getResourceType()));
			
	       	gridTile._isTemporary = false;
			persistTileEntity(gridTile);
	
			updateQuestForNewEntity(gridTile);        
			addEntity(gridTile);
		}
		
		return success;
	}

	public ZooAnimalEntity purchaseAndCreateMate(Genetics genetics, ZooHabitatEntity habitat, boolean isCash)
	{
		ThreadChecker.assertOnWorkerThread();
		
		ZooAnimalEntity zooAnimal = null;

		// Fails when there is no habitat, it cannot find a mate, or the adult resident's cost
		// cannot be covered in the chosen currency.
		if (habitat == null || !habitat.canFindMate() || (isCash && !canAffordWithCash(habitat.getAnAdultResident().getProtoEntity()._cashSpecialBuyCost, 1)) || (!isCash && !canAffordWithGold(habitat.getAnAdultResident().getProtoEntity()._goldCost, 1)))
		{
			zooAnimal = null;
		}
		else
		{
			zooAnimal = createAnimal(habitat.getAnAdultResident().getProtoEntity(), genetics, habitat);
			processPayment(isCash ? zooAnimal.getProtoEntity()._cashSpecialBuyCost : zooAnimal.getProtoEntity().getGoldCost(), isCash ? CurrencyType.CURRENCY_TYPE_CASH : CurrencyType.CURRENCY_TYPE_GOLD);
			
			ZMTransaction buyAnimalTransaction = null;
			ZMTransaction[] transArray = new ZMTransaction[2];
			int indx = 0;
			
			if(isCash)
			{
				buyAnimalTransaction = new ExpeditionTransaction(null);				
				((ExpeditionTransaction)buyAnimalTransaction).buyAnimal(zooAnimal.getProtoEntity()._objectId);
				transArray[indx++] = buyAnimalTransaction;
			}
			
			// The mate-and-nest transaction uses the animal's own grid position and is queued
			// after the cash purchase transaction, if there is one.
			ZMTransaction trans = constructCreateMateAndNestTransaction(zooAnimal, zooAnimal.getGridX(), zooAnimal.getGridY());
			transArray[indx] = trans;
			getTransactionManager().addAllTransactions(transArray, false);
			
			ZooVilleGameActivity gameActivity = _gameActivity;
			if (gameActivity != null)
			{
				 gameActivity.placeEntityInGameScene(zooAnimal);
			}

	       	makeAnimalNonTemporary(zooAnimal);
			
			// The nest is created locally after the mate has left the temporary state.
			ZooNestEntity zooNest = createNest(habitat);

			if (gameActivity != null)
			{
				gameActivity.placeEntityInGameScene(zooNest);
			}

			updateQuestForNewEntity(zooAnimal);
			updateQuest(QuestDataSubType.ADDED_MATE, zooAnimal.getProtoEntityId(), null);
			updateQuest(QuestDataSubType.ADULT_ENTITY, zooAnimal.getProtoEntityId(), null);
		}

		return zooAnimal;
	}
	
	private ZooNestEntity createNest(ZooHabitatEntity habitat)
	{
		ThreadChecker.assertOnWorkerThread();
		
		// The nest is created and attached under the write lock; when the factory returns null the
		// method returns null, and the lock is still released by the finally block.
		_lockManager.acquireWriteLock();
	
		ZooNestEntity zooNest = null;
		
		try
		{
			zooNest = (ZooNestEntity)getZooVilleEntityFactory().createEntity(getAndIncrementNextEntityId(), getProtoDatabase().getNestProtoEntity(), this);
	
			if (zooNest == null)
			{
				Log.e(TAG, "Cannot breed. Problem creating zoo nest on habitat with id " + habitat.getEntityId());
				return null;
			}
			
			zooNest.setResidence(habitat);
			habitat.addResidentEntity(zooNest);
			zooNest.setStage(EntityStage.NEST);
			addEntity(zooNest);

		}
		finally
		{
			_lockManager.releaseWriteLock();
		}
		
		// Nest rarity is the baby rarity of an adult resident's rarity, or UNSPECIFIED when the
		// habitat has no adult.
		ZooAnimalEntity adult = habitat.getAnAdultResident();
		if (adult == null)
		{
			zooNest._rarity = EntityRarityType.UNSPECIFIED;
		}
		else
		{
			zooNest._rarity = EntityRarityType.getBabyRarity(adult.getProtoEntity()._rarity);
		}
		return zooNest;
	}

	
	/**
	 * Sells an entity
	 * @param entity the entity to be sold
	 */
	public void sellEntity(BaseEntity entity)
	{
		ThreadChecker.assertOnWorkerThread();
		
		if (entity != null)
		{
			// Everything runs under the write lock, so the habitat and its residents are removed
			// together.
			_lockManager.acquireWriteLock();
			try
			{
				// erase any bonus display
				getBonusManager().clearBonusDisplay();
				
				// check to see if the entity is a habitat, and if it is, if it has a resident entity to sell it with
				if (entity instanceof ZooHabitatEntity)
				{
					ZooHabitatEntity habitatEntity = (ZooHabitatEntity)entity;
					ArrayList<ZooResidentEntity> habitatResidents = null;
					
					// Only animal residents are sold with their habitat, each paying its own sell
					// rewards.
					habitatResidents = habitatEntity.getResidentEntities();
					
					// loop through and sell each resident first
					for (int i = (habitatResidents == null) ? -1 : (habitatResidents.size() - 1); i >= 0 ; i-- )
					{
						ZooResidentEntity curEntity = habitatResidents.get(i);
						// only the animal residents are sold
						if (curEntity.getProtoEntity().isZooAnimal())
						{
							addAndDisplayRewardsForSoldEntity(curEntity);
							persistEntityDelete(curEntity, true);
						}
					}
				}
		
				// now remove the entity itself
				getObstructionManager().removeObstruction(entity);
				// The entity's own sell rewards are paid after its obstruction is removed; bonuses
				// are recalculated last, once it is gone.
				addAndDisplayRewardsForSoldEntity(entity);
				persistEntityDelete(entity, true);
				getBonusManager().recalculateDecorationBonuses();
			}
			finally
			{
				_lockManager.releaseWriteLock();
			}
		}
	}

	public void addAndDisplayRewardsForPurchasedEntity(BaseEntity entity)
	{
		ThreadChecker.assertOnWorkerThread();

		ProtoEntity protoEntity = entity.getProtoEntity();
		
		int doobXpAndGoldStartX = -1;
		int doobXpAndGoldStartY = -1;
		// Animal positions are relative to their habitat, so the habitat's grid position is added
		// to place the doober.
		if (entity instanceof ZooAnimalEntity)
		{
			doobXpAndGoldStartX = entity.getGridX() + ((ZooAnimalEntity)entity).getResidence().getGridX();
			doobXpAndGoldStartY = entity.getGridY() + ((ZooAnimalEntity)entity).getResidence().getGridY();
		}
		else
		{
			doobXpAndGoldStartX = entity.getGridX();
			doobXpAndGoldStartY = entity.getGridY();
		}
		
		// The gold doober starts at once and the XP doober 0.25 s later.
		addAndDisplayReward(doobXpAndGoldStartX, doobXpAndGoldStartY, RewardType.GOLD, protoEntity._goldReward, false, 0.00f);
		addAndDisplayReward(doobXpAndGoldStartX, doobXpAndGoldStartY, RewardType.XP, protoEntity._xpReward, false, .25f);
	}
	
	public void addAndDisplayRewardsForSoldEntity(BaseEntity entity)
	{
		ThreadChecker.assertOnWorkerThread();
		
		ProtoEntity protoEntity = entity.getProtoEntity();
		
		int doobXpAndGoldStartX = -1;
		int doobXpAndGoldStartY = -1;
		if (entity instanceof ZooAnimalEntity)
		{
			doobXpAndGoldStartX = entity.getGridX() + ((ZooAnimalEntity)entity).getResidence().getGridX();
			doobXpAndGoldStartY = entity.getGridY() + ((ZooAnimalEntity)entity).getResidence().getGridY();
		}
		else
		{
			doobXpAndGoldStartX = entity.getGridX();
			doobXpAndGoldStartY = entity.getGridY();
		}
			
		// Uses the proto's sell values, with the same positioning and delays as purchase rewards.
		addAndDisplayReward(doobXpAndGoldStartX, doobXpAndGoldStartY, RewardType.GOLD, protoEntity._goldSellValue, false, 0.00f);
		addAndDisplayReward(doobXpAndGoldStartX, doobXpAndGoldStartY, RewardType.XP, protoEntity._xpSellValue, false, .25f);
	}
	
	public void addRewards(
			Rewards rewards)
	{
		ThreadChecker.assertOnWorkerThread();
		
		// Adds totals directly, with no doobers; addReward ignores totals of zero or less.
		if (rewards != null)
		{
			addReward(RewardType.CASH, rewards.getTotalCash());
			addReward(RewardType.GOLD, rewards.getTotalGold());
			addReward(RewardType.XP, rewards.getTotalXp());
			addReward(RewardType.LOVE, rewards.getTotalLove());
		}
	}

	public void addAndDisplayRewards(
			int pGridX,
			int pGridY,
			final Rewards rewards, 
			boolean displayOnHud)
	{
		ThreadChecker.assertOnWorkerThread();

		// perform the reward animations with the expected delay
		float randomDoobDelay = 0.00f;	
		// Cash, love, gold and XP doobers are queued in that order; each non-zero amount after the
		// first starts a random 0.125 to 0.25 s later than the one before. For example, cash [10]
		// and gold [5] gives cash at 0 s and gold at about 0.2 s.
		for( int i = (rewards.getAllCashRewards().size() - 1); i >= 0 ; i-- )
		{
			int amount = rewards.getAllCashRewards().get(i);
			if ( amount != 0)
			{
				addAndDisplayReward(pGridX, pGridY, RewardType.CASH, amount, displayOnHud, randomDoobDelay);
				// increment randomDoobDelay
				randomDoobDelay += MathUtils.random(.125f, .25f);
			}
		}
		
		for( int i = (rewards.getAllLoveRewards().size() - 1); i >= 0 ; i-- )
		{
			int amount = rewards.getAllLoveRewards().get(i);
			if ( amount != 0 )
			{
				addAndDisplayReward(pGridX, pGridY, RewardType.LOVE, amount, displayOnHud, randomDoobDelay);
				// increment randomDoobDelay
				randomDoobDelay += MathUtils.random(.125f, .25f);
			}
		}
		
		for( int i = (rewards.getAllGoldRewards().size() - 1); i >= 0 ; i-- )
		{
			int amount = rewards.getAllGoldRewards().get(i);
			if ( amount != 0 )
			{
				addAndDisplayReward(pGridX, pGridY, RewardType.GOLD, amount, displayOnHud, randomDoobDelay);
				// increment randomDoobDelay
				randomDoobDelay += MathUtils.random(.125f, .25f);
			}
		}

		for( int i = (rewards.getAllXpRewards().size() - 1); i >= 0 ; i-- )
		{
			int amount = rewards.getAllXpRewards().get(i);
			if ( amount != 0 )
			{
				addAndDisplayReward(pGridX, pGridY, RewardType.XP, amount, displayOnHud, randomDoobDelay);
				// increment randomDoobDelay
				randomDoobDelay += MathUtils.random(.125f, .25f);
			}
		}
		
	}
	/**
	 * Displays a reward doober, or adds the reward directly when there is no game activity
	 * 
	 * @param pRewardType Type of the reward
	 * @param pAmount The amount of the reward
	 */
	public void addAndDisplayReward(
			int pGridX,
			int pGridY,
			final RewardType pRewardType,
			final int pAmount, 
			boolean displayOnHud,
			float pDelaySeconds)
	{
		ThreadChecker.assertOnWorkerThread();

		// Amounts of zero or less are ignored.
		if (pAmount > 0)
		{
			switch (pRewardType)
			{
				case CASH:
				case GOLD:
				case XP:
				case LOVE:
					final ZooVilleGameActivity gameActivity = _gameActivity;
					// With an activity attached, a doober is shown and nothing is added here;
					// without one, the amount is added to the balance directly.
					if (gameActivity != null)
					{
						// create a reward doober at the given position, and fade it in 
						final Doober doober = new Doober(pRewardType, pAmount, pGridX, pGridY);
				
						gameActivity.displayDoober(doober, displayOnHud, pDelaySeconds);
						break;
					}
					// no activity to display it, so add the reward directly
					addReward(pRewardType, pAmount);
					break;

				// Only the four currency types can be displayed; any other type throws.
				default:
					throw new IllegalArgumentException("Unexpected " + RewardType.class.getSimpleName() + ": '" + pRewardType + "'.");
			}
		}
	}

	public void neighborEntityInteracted(BaseEntity entity, int vaTypeId)
	{
		// The visited zoo's per-neighbor action count goes up before the server is told.
		long currentLoadedCityZid = getPlayState().getVisitingUserId();
		int numberOfActionsPerformed =  getVisitActionManager().getNumberOfVisitorActionsPerformed(currentLoadedCityZid);
		getVisitActionManager().setNumberOfActionsPerformedOnVisitor(currentLoadedCityZid, (numberOfActionsPerformed + 1));

		NeighborTransaction neighbourTransaction = new NeighborTransaction(null, null);
		
		neighbourTransaction.performVisitorActionOnEntity(entity.getEntityId(), vaTypeId, currentLoadedCityZid);
		// Sent with the second flag set, unlike most sends in this class.
		getTransactionManager().addTransaction(neighbourTransaction, true);
		
		// hearts
		addLoveFromNeighborsZoo();
	}
	
	/**
	 * Adds hearts that come in from a neighbors Zoo and adds them to the stats and also dooby them on the screen.
	 */
	public void addLoveFromNeighborsZoo()
	{
		// Hops to the main thread to read the heart icon's screen position, then back to a worker
		// to add the love, as a HUD doober from that point or straight to the balance when there
		// is no visiting HUD.
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				int[] startCoordinates = null;

				if (_gameActivity != null && _gameActivity._visitingHUDLayout != null)
				{
					startCoordinates = _gameActivity._visitingHUDLayout.getHeartViewCoordinates();
				}

				final int[] startDoobyCoordinates = startCoordinates;

				runOnWorkerThread(new Runnable() {

					@Override
					public void run() {
						// Each visitor action pays the VisitActionLoveReward config amount.
						int amount = getConfig().getInt("VisitActionLoveReward");

						if (startDoobyCoordinates != null)
						{

							addAndDisplayReward(startDoobyCoordinates[0], startDoobyCoordinates[1], RewardType.LOVE, amount, true, 0.0f);
						}
						else
						{
							addReward(RewardType.LOVE, amount);
						}
					}

				});
			}

		});
	}

	public void addReward(RewardType pRewardType, int pAmount)
	{
		ThreadChecker.assertOnWorkerThread();
		
		if (pAmount > 0)
		{
			switch (pRewardType)
			{
				// ANIMAL is accepted here, but updateReward has no case for it, so it only
				// refreshes the HUD; amounts of zero or less are ignored.
				case ANIMAL:
				case GOLD:
				case CASH:
				case XP:
				case LOVE:
					updateReward(pRewardType, pAmount, true);
					break;
				default:
					throw new IllegalArgumentException("Unexpected " + RewardType.class.getSimpleName() + ": '" + pRewardType + "'.");
			}
		}
	}

	/**
	 * Updates the balance of the user with the given reward and type
	 * 
	 * @param pRewardType The type of the reward 
	 * @param pAmount The amount of the reward
	 * @param doAdd Adds the reward if true, removes it if false
	 */
	public void updateReward(RewardType pRewardType, int pAmount, boolean doAdd)
	{
		ThreadChecker.assertOnWorkerThread();

		switch (pRewardType)
		{
			case GOLD:
				if (doAdd)
				{
					addGold(pAmount);
				}
				else 
				{
					subtractGold(pAmount);
				}
				break;
			case CASH:
				if (doAdd)
				{
					addCash(pAmount);
				}
				else
				{
					subtractCash(pAmount);
				}
				break;
			// There is no subtraction path for XP.
			case XP:
				// XP is never removed
				if (doAdd)
				{
					addXP(pAmount);
				}
				break;
			case LOVE:
				if (doAdd)
				{
					addLove(pAmount);
				}
				else
				{
					subtractLove(pAmount);
				}
				break;
			default:
				break;
		}
		
		// The refresh targets the home HUD in the player's own zoo and the visiting HUD otherwise.
		runOnMainThread(new Runnable() {
			
			@Override
			public void run()
			{
				if (_gameActivity != null)
				{
					if (isCurrentUser())
					{
						_gameActivity.refreshHud();
					}
					else
					{
						_gameActivity.refreshVisitingHud();
					}
				}
			}
		});
	}

	public ZooNestEntity beginAnimalBreeding(ZooHabitatEntity zooHabitat, int slotIndex)
	{
		ThreadChecker.assertOnWorkerThread();
		
    	ZooNestEntity zooNest = null;

    	// The habitat must report that it can breed; a rejected habitat returns null.
    	if (zooHabitat == null || !zooHabitat.canBreed())
    	{
    		Log.e(TAG, "Cannot breed. Habitat in bad or unbreedable state.");
    	}
    	else
    	{
    		ZooAnimalEntity parent = zooHabitat.getAnAdultResident();

    		// The child proto and its love cost come from an adult resident; a love balance below
    		// the cost returns null without changes.
    		ProtoEntity childProtoEntity = getProtoDatabase().getProtoEntityOfChild(parent.getProtoEntity());
    		int loveCost = getProtoDatabase().getLoveCostForChild(childProtoEntity, parent.getProtoEntity());

    		if (getVilleData().getLove() < loveCost)
    		{
	    		Log.e(TAG, "Cannot afford to breed " + childProtoEntity._protoName + ".");
    		}
    		else
    		{
        		// Breeding reuses the nest already on the habitat; no nest means null.
        		zooNest = zooHabitat.getZooNest();
        		
        		if (zooNest == null)
        		{
        			Log.e(TAG, "Cannot breed. Zoo nest didn't exist for habitat with id " + zooHabitat.getEntityId() + ".");
        		}
        		else
        		{
        			zooNest.setStorkSlot(slotIndex);
        			zooNest._speciesProtoEntity = childProtoEntity;
        			zooNest._rarity = EntityRarityType.getBabyRarity(parent.getProtoEntity()._rarity);
        			
        			// set the delivery and wither times of the nest
        			zooNest.setDeliveredAt(getServerAdjustedTime() + zooNest.deliveryTime());
        			// For example, with now 1000, a delivery time of 600 and a wither time of 300,
        			// delivery is at 1600 and withering at 1900, in the units
        			// getServerAdjustedTime uses.
        			zooNest.setWitheredAt(zooNest.getDeliveredAt() + zooNest.witherTime());
    				
        			// The stork slot and local state are updated before the love is charged and
        			// the breeding is sent.
        			getInventoryManager().startNewDelivery(slotIndex, zooNest);

        			processPayment(loveCost, CurrencyType.CURRENCY_TYPE_LOVE);
        			
        			persistBreedingData(zooHabitat.getEntityId(), childProtoEntity._objectId, parent.getProtoEntityId(), slotIndex, loveCost);
        			
        			updateQuest(QuestDataSubType.START_BREEDING, childProtoEntity._objectId, null);
        		}
    		}
    	}
		
		return zooNest;
	}

	protected ZooAnimalEntity deliverBaby(Genetics genetics, ZooNestEntity zooNest, boolean isEarlyDelivery, boolean pay)
    {
		ThreadChecker.assertOnWorkerThread();

        ZooAnimalEntity result = null;

        if (zooNest != null && zooNest.getResidence() != null)
		{
			// The cost is read before unwither, which reports whether cash is to be charged; when
			// it is, failing to pay returns null with nothing delivered.
			int cashCost = zooNest.deliveryCashCost();
			boolean cashWasCharged = zooNest.unwither(pay, getServerAdjustedTime());
			boolean goodToGo = true;
			if (cashWasCharged)
			{
				goodToGo = processPayment(cashCost, CurrencyType.CURRENCY_TYPE_CASH);
			}
			if (goodToGo == true)
			{
				ZooHabitatEntity zooHabitat = zooNest.getResidence();
				// The baby's proto is the child of an adult resident's proto; a habitat without an
				// adult delivers nothing.
				ZooAnimalEntity parent = zooHabitat.getAnAdultResident();
				if (parent != null)
				{
					// create the baby
					ProtoEntity protoBabyEntity = getProtoDatabase().getProtoEntityOfChild(parent.getProtoEntity());
					ZooAnimalEntity baby = createAnimal(protoBabyEntity, genetics, zooHabitat);
					if (baby != null)
					{
						baby.setStage(EntityStage.BABY);
						
		   				ZooVilleGameActivity gameActivity = _gameActivity;
		   				if (gameActivity != null)
		   				{
		   					gameActivity.placeEntityInGameScene(baby);
		   				}
    					// The stork slot is freed as soon as the baby exists.
    					getInventoryManager().clearStorkSlot(zooNest.getStorkSlot());
		   				
		   				// Up to four transactions, sent together in order: deliver instantly
		   				// (early deliveries only), get baby, delete nest, create the baby
		   				// resident.
		   				ZMTransaction[] transArray = new ZMTransaction[4];
		   				int indx = 0;
		   				// create the deliver instantly transaction if this was an early delivery
		   				if(isEarlyDelivery)
		   				{
		   					transArray[indx++] = constructDeliverInstantlyTransaction(zooNest);							
		   				}

		   				transArray[indx++] = constructGetBabyTransaction(zooNest, cashWasCharged);
						
						// delete the nest
						ZMTransaction deleteNestTransaction = destroyAndCreateEntityDeleteTransaction(zooNest, false, false);
						// Building the delete transaction also destroys the nest locally; it is
						// not sent on its own.
						transArray[indx++] = deleteNestTransaction;
							
                        // create the resident entity
	                	ZMTransaction createResidentTransaction = constructCreateBabyResidentTransaction(
	                			baby,
	                			parent.getEntityId(),
	                			parent.getProtoEntity()._objectId,
	                			zooHabitat.getGridX(),
	                			zooHabitat.getGridY(),
	                			false,
	                			false);

						transArray[indx++] = createResidentTransaction;
					   				
		   				sendAllTransactions(transArray);
	                    
		   				// The baby starts happy, and the habitat's residents and sign are
		   				// refreshed.
		   				baby.setState(AnimalState.HAPPY);
		   				zooHabitat.repositionResidents();
		   				zooHabitat.getContextualSign().update();
		   				
		                result = baby;
				    }
				}
			}
		}

        return result;
    }
	
	private ZooEntitiesTransaction constructDeliverInstantlyTransaction(ZooNestEntity zooNest)
	{
		ZooEntitiesTransaction trans = new ZooEntitiesTransaction(null, null);
		trans.deliverInstantly(zooNest.getEntityId());
		
		return trans;
	}

	public Boolean levelUpHabitat(ZooHabitatEntity zooHabitat)
	{
		ThreadChecker.assertOnWorkerThread();
		
		Boolean result = null;
		
		// Returns null unless the habitat has exactly three residents including a baby; FALSE when
		// the gold cost cannot be paid; TRUE once the baby has been promoted.
		if (zooHabitat != null && zooHabitat.getResidentCount() == 3)
		{
			ZooAnimalEntity baby = zooHabitat.getBabyResident();
			if (baby != null)
			{
				int costToLevelUp = baby.getProtoEntity()._moveChildCost;
				Log.i(TAG, "Habitat upgrade cost: " + costToLevelUp + " golds");
				
				// A cost of zero or less skips payment.
				boolean goodToGo = costToLevelUp <= 0 || processPayment(costToLevelUp, CurrencyType.CURRENCY_TYPE_GOLD);
				
				result = Boolean.FALSE;

				if (goodToGo == true)
				{
					// The adults are destroyed locally; the server learns of the change only
					// through the level-up transaction.
					ArrayList<ZooAnimalEntity> adults = zooHabitat.getAllAdultResidents();
					if (adults != null)
					{
						for (int i = adults.size() - 1; i >= 0; i--)
						{
							final ZooAnimalEntity entity = adults.get(i);
							if (entity != null)
							{
								destroyEntity(entity);
							}
						}
					}
					
					// persist the transaction
					ZMTransaction transaction = new EntitiesTransaction(new ZMEntitiesTransactionListener());
					
					((EntitiesTransaction)transaction).levelUpHabitat(zooHabitat.getEntityId());
					getTransactionManager().addTransaction(transaction, false);
					
					zooHabitat.updateContextualSign();
					
					// The baby becomes the adult after the adults are gone and the sign is
					// updated.
					baby.setStage(EntityStage.ADULT);
					
					updateQuest(QuestDataSubType.CHILD_TO_ADULT, baby.getProtoEntityId(), null);
                    updateQuest(QuestDataSubType.ADULT_ENTITY, baby.getProtoEntityId(), null);
		            updateQuest(QuestDataSubType.CHILD_TO_ADULT_WITHIN_HABITAT, zooHabitat.getProtoEntityId(), null);
			    	
					result = Boolean.TRUE;
				}
			}
		}
		return result;
	}

	private ZooAnimalEntity createAnimal(
			ProtoEntity protoEntity,
			Genetics genetics,
			ZooHabitatEntity habitat)
	{
		ThreadChecker.assertOnWorkerThread();

		ZooAnimalEntity zooAnimal = null;
		
		// Only ZOO_ANIMAL protos create an animal; anything else returns null.
		if (protoEntity._type != EntityType.ZOO_ANIMAL)
		{
			zooAnimal = null;
		}
		else
		{
			if (genetics == null)
			{ 
				// Without given genetics, random genetics are generated from the proto's animal
				// schema.
				genetics = getProtoDatabase().getProtoAnimalSchemaById(protoEntity._animalSchemaId).generateRandomGeneticsWithProtoEntity(protoEntity);
			}

			_lockManager.acquireWriteLock();
			try
			{
				zooAnimal = (ZooAnimalEntity)getZooVilleEntityFactory().createEntity(getAndIncrementNextEntityId(), protoEntity, this);
				zooAnimal.setGenetics(genetics);
				// New animals start TEMPORARY; purchase and mate flows move them out of it with
				// makeAnimalNonTemporary.
				zooAnimal.setStateLocally(AnimalState.TEMPORARY);
				// Without a habitat, a new one is built from the proto's residence proto and added
				// first; for producing animals, its work finish time is set to now plus the
				// produce duration.
				if (habitat == null)
				{
					// create the habitat
					habitat = (ZooHabitatEntity)getZooVilleEntityFactory().createEntity(getAndIncrementNextEntityId(), getProtoDatabase().getProtoEntityById(protoEntity._residenceProtoEntityId), this);
					if (protoEntity.getProducingProduct() != null) 
					{
						long currentTime = getServerAdjustedTime();
						habitat.setWorkFinishedAtInterval(currentTime + (int)protoEntity.getProducingProduct().getProduceDuration());
					}
					// store it in the list of all entities
					addEntity(habitat);
				}
				zooAnimal.setResidence(habitat);
				
				habitat.addResidentEntity(zooAnimal);
				
				addEntity(zooAnimal);
			}
			finally
			{
				_lockManager.releaseWriteLock();
			}
		}
		
		return zooAnimal;
	}

	
	public void releaseWanderedBabyNest(ZooNestEntity nest) {
		ThreadChecker.assertOnWorkerThread();
		ZooHabitatEntity habitat = nest.getResidence();
		
		// The slot is freed and the nest deleted, which also destroys it locally, before the nest
		// is detached from the habitat under the write lock.
		getInventoryManager().clearStorkSlot(nest.getStorkSlot());
		persistEntityDelete(nest, false);
		_lockManager.acquireWriteLock();
		try {
			habitat.removeResidentEntity(nest);
			nest.setResidence(null);
		} finally {
			_lockManager.releaseWriteLock();
		}
		
		// Rechecking the habitat may create a fresh nest if it still holds exactly two adults.
		fixHabitatNests(habitat);		
	}
	
	public void fixHabitatNests(ZooHabitatEntity habitat) {
		ThreadChecker.assertOnWorkerThread();
		ZooNestEntity curNest = null;
		byte numAdults = 0, numBabies = 0, numNests = 0, numUnnamed = 0;

		ArrayList<ZooResidentEntity> residents = habitat.getResidentEntities();
		
		// Counts residents by stage, checking adult, baby and unnamed before treating a resident
		// as a nest.
		for (int a = 0; a < residents.size(); a++) {
			ZooResidentEntity resident = residents.get(a);
			if (resident.atAdultStage())
				numAdults++;
			else if (resident.atBabyStage())
				numBabies++;
			else if (resident.atUnnamedStage())
				numUnnamed++;
			else if (resident instanceof ZooNestEntity) {
				curNest = (ZooNestEntity)resident;
				numNests++;
			}
		}

		// A habitat that is not exactly two adults with no babies or unnamed residents must have
		// no nest; the delete targets the last nest found in the loop.
		if (numAdults != 2 || numBabies > 0 || numUnnamed > 0) {
			if (numNests > 0) // Erroneous nests; send removal transactions.
				persistEntityDelete(curNest, false);
		} else if (numNests == 0) {
			// Exactly two adults and no nest: a nest is created, drawn and persisted immediately,
			// without a new habitat.
			curNest = createNest(habitat);
			if (curNest != null)
			{
				final ZooVilleGameActivity gameActivity = _gameActivity;
				if (gameActivity != null)
				{
					gameActivity.placeEntityInGameScene(curNest);
				}

				// missing nest must be created.
				persistZooResidentEntity(
						curNest,
						habitat.getGridX(),
						habitat.getGridY(),
						false,
						true);
			}
		}
	}
	
	public boolean isValidVilleName(String zooName)
	{
		return NameValidator.isZooNameValidWithComplaintToast(zooName, getLocalizationManager(), getVilleGameActivity());
	}
	
	@Override
    public void updateVilleName(String pVilleName) {
	    // After the parent updates the name, the HUD is refreshed on the main thread.
	    super.updateVilleName(pVilleName);
	    
	    runOnMainThread(new Runnable() {
	    	
	    	@Override
	    	public void run() {
	    		if (_gameActivity != null)
	    		{
	    			_gameActivity.refreshHud();
	    		}
	    	}
	    });
	}

	@Override
	public void zooHarvestManagerTransactionSucceeded(ZMTransaction transaction)
	{
    	ThreadChecker.assertOnWorkerThread();
	}

	/**
	 * Failures are only logged.
	 */
	@Override
	public void zooHarvestManagerTransactionFailed(ZMTransaction transaction)
	{
		Log.e(TAG, "zooHarvestManagerTransactionFailed");
    	ThreadChecker.assertOnWorkerThread();
	}

	@Override
	public IZooVillePlayState getPlayState()
	{
		return _playState;
	}
	
	/**
	 * A single listener slot; registering replaces the previous listener, and unregistering clears
	 * it only for the same instance.
	 */
	public void registerPlayStateListener(IPlayStateChangeListener playStateChangeListener)
	{
	    _playStateChangeListener = playStateChangeListener;
	}
	
	public void unregisterPlayStateListener(IPlayStateChangeListener playStateChangeListener)
	{
	    if (_playStateChangeListener == playStateChangeListener)
	    {
	        _playStateChangeListener = null;
	    }
	}

	/**
	 * Calls onPlayStateChanged with the current play state, if it differs from the normal play state.
	 */
	public void notifyPlayStateListenerOfCurrentState(IPlayStateChangeListener playStateChangeListener)
	{
		ThreadChecker.assertOnMainThread();

		// A freshly built play state serves as the normal state; if the current state differs by
		// equals, the listener is told of the change from normal to current.
		IZooVillePlayState normalPlayState = new ZooVillePlayState(this);
		if (!normalPlayState.equals(_playState))
		{
			playStateChangeListener.onPlayStateChanged(normalPlayState, _playState);
		}
	}

	@Override
    public void onPlayStateChanged(IVillePlayState oldPlayState, IVillePlayState playState)
	{
	    ThreadChecker.assertOnMainThread();
	    
	    if (_playStateChangeListener != null)
	    {
	        _playStateChangeListener.onPlayStateChanged(oldPlayState, playState);
	    }
    }
	
	public boolean purchaseCurrency(ProtoConsumable consumable)
	{
		ThreadChecker.assertOnWorkerThread();
		boolean success = false;
		// Only currency and love consumables are accepted; their cash cost is charged first, and
		// only on success are the rewards added and the purchase sent.
		if (consumable instanceof ProtoCCurrency || consumable instanceof ProtoCLove)
		{
			if (processPayment(consumable.getResourceCost(), CurrencyType.CURRENCY_TYPE_CASH) == true)
			{
				addRewards(new Rewards(consumable));
				MarketTransaction currencyTransaction = new MarketTransaction(null);
				currencyTransaction.buyConsumable(consumable._objectId, true);
				getTransactionManager().addTransaction(currencyTransaction, false);
				success = true;
			}
		}
		else
		{
			Log.e(TAG, "Purchase currency: consumable must be an instance of ProtoCCurrency or ProtoCLove");
		}
		return success;
	}
	
	public void purchaseProtoConsumable(int protoConsumableId, boolean consumeInstantly)
	{
		ThreadChecker.assertOnWorkerThread();
			
		// leave it up to the caller to charge the user if need be and add the effects locally
		MarketTransaction marketTransaction = new MarketTransaction(null);
		// Only sends the purchase; charging and local effects are left to the caller.
		marketTransaction.buyConsumable(protoConsumableId, consumeInstantly);
		getTransactionManager().addTransaction(marketTransaction, false);
	}

	/**
	 * Adds a daily bonus reward and reports it to the server.
	 */
	public void rewardDailyBonus(RewardType rewardType,int rewardAmount) 
	{
        ThreadChecker.assertOnWorkerThread();
        
		// The reward is added locally first; ANIMAL adds nothing to the balance here and is
		// granted through the warehouse below.
		addReward(rewardType, rewardAmount);
		
		switch (rewardType)
		{
			case XP:
				getHarvestManager().sendCollectBonusRewardTransaction( new Rewards(0, 0,	0, rewardAmount));
				break;
				
			case GOLD:
				getHarvestManager().sendCollectBonusRewardTransaction( new Rewards(0, rewardAmount, 0, 0));
				economy("coins", "earnings", "daily_bonus", null, null, null, String.valueOf(rewardAmount));	
				break;
			case LOVE:
				getHarvestManager().sendCollectBonusRewardTransaction( new Rewards(0, 0,	rewardAmount, 0));
				economy("hearts", "earnings", "daily_bonus", null, null, null, String.valueOf(rewardAmount));	
				break;
			case ANIMAL:
				getWarehouseManager().addAnimal(rewardAmount, "RANDOM");
				break;
			default:
				break;
		}
	}

	@Override
	public boolean purchaseExpansion(ProtoUpgrade protoUpgrade, Expansion expansion)
	{
		ThreadChecker.assertOnWorkerThread();
		
		// The parent's checks and purchase run first; if it declines, nothing else happens.
		if (!super.purchaseExpansion(protoUpgrade, expansion))
		{
			return false;
		}

		// The cost is read for the expansion just bought (next number minus one); a free expansion
		// expires the active coin expansion cooldown at once.
		final int cost = protoUpgrade.getGoldForExpansion(getNextExpansionNumber() - 1);
		if (cost == 0)
		{
			LandExpansionCooldown coinCooldown = getCooldownManager().getFirstActiveLandExpansionCooldown();
			if (coinCooldown != null)
			{
				getCooldownManager().expireCooldownNow(coinCooldown);
			}
		}

		runOnMainThread(new Runnable() {
			
			@Override
			public void run()
			{
				getZooVilleGameActivity().refreshHud();
			}
		});
		
		return true;
	}
	
	@Override
	public boolean isLocked(IMarketCard item)
	{
		boolean lockResult = false;
		// Gold-priced upgrades stay locked while a land expansion cooldown is active; everything
		// else follows the parent's rule.
		if (item instanceof ProtoUpgrade && item.getResourceType() == ResourceType.GOLD && getCooldownManager().getFirstActiveLandExpansionCooldown() != null)
		{
			lockResult = true;
		}
		else
		{
			lockResult = super.isLocked(item);
		}
		return lockResult;
	}

	//// 
	//// Neighbor related methods
	////
	
	@Override
	public void visitNeighbor(long neighborZid) {
		// Unload current game activity
		ZooVilleGameActivity gameActivity = getZooVilleGameActivity();
		// The scene is destroyed on the calling thread; the loading dialog is shown only while the
		// activity can still change its UI state.
		if (gameActivity != null)
		{
			gameActivity.destroyScene();
		}

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (_gameActivity != null && !_gameActivity.isStateSaved())
				{
					_gameActivity.showVisitingLoadingDialog();
				}
			}
		});
		
		// The visit count goes up with the current relationship before the parent starts the
		// visit.
		getVisitActionManager().incrementNumberOfVisits( neighborZid, getCommunityRelationshipManager().getMemberRelationship(neighborZid) );
		
		super.visitNeighbor(neighborZid);
	}
	
	@Override
	public void gotoHomeVille() {
    	// Clear old visiting objects
    	ZooVilleGameActivity gameActivity = getZooVilleGameActivity();
    	// Same teardown and loading dialog as visitNeighbor, before the parent loads the home zoo.
    	if (gameActivity != null)
		{
			gameActivity.destroyScene();
		}

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (_gameActivity != null && !_gameActivity.isStateSaved())
				{
					_gameActivity.showVisitingLoadingDialog();
				}
			}
		});
		
		super.gotoHomeVille();
	}

	@Override
    public void onSuccessfulVisit(JSONObject result, ZMTransaction transaction, boolean forHomeVille) 
	{
		ThreadChecker.assertOnWorkerThread();
		
        // A null result is handled as a failed visit.
        if (result == null)
        {
        	onFailedVisit(result, transaction, forHomeVille);
        }
        else
        {
            // Current-user mode follows forHomeVille, and the response is stored for
            // parseKingdomAndCooldowns to read.
            setIsCurrentUser(forHomeVille);
            
			// keep the response object for parsing the kingdom
			_sessionCreateResponseObject = result;

            if (isCurrentUser())
            {
            	setCurrentZid(getUserZid());
            }
            else
            {
                // A visited zoo's zid comes from "neighborId", and the neighbor's remaining
                // actions are checked right away.
                setCurrentZid(result.optLong("neighborId"));
                updateNeighborActionsLeft();
            }

    		// Rebuilt under the engine lock, as in a session parse.
    		_lockManager.acquireEngineLock();
    		try
    		{
                parseKingdomAndCooldowns();
    		}
    		finally
    		{
    			_lockManager.releaseEngineLock();
    		}

    		if ( isCurrentUser() ) 
			{
                updateQuest(QuestDataSubType.RETURNED_HOME, -1, null);
			}

			// The response is cleared once parsing is done.
			_sessionCreateResponseObject = null;

			ZooVilleGameActivity gameActivity = _gameActivity;
			if (gameActivity != null)
			{
				gameActivity.onPopulateScene(
						new IGameInterface.OnPopulateSceneCallback()
						{
							@Override
							public void onPopulateSceneFinished()
							{									
								if (_gameActivity != null)
								{
									// After repopulating, a visit shows the visiting HUD for the
									// current neighbor and a return home shows the normal HUD; in
									// both cases the loading dialog is hidden.
									if (!isCurrentUser())
									{
										getSocialManager().visitSuccessfull();
										final VilleSocialNeighbor neighbor = getSocialManager().getCurrentNeighbor();
										_gameActivity._visitingHUDLayout.setNeighbour(neighbor, ZooVilleController.this);
										_gameActivity.showVisitingHud();
									}
									else
									{
										_gameActivity.showHud(true);
									}
									
									getQuestEffectManager().notifyListenerOfEnactedEffects(_gameActivity.getQuestEffectListener());
									_gameActivity.hideVisitingLoadingDialog();
								}
							}
						});
			}            
        }
    }
	
	/**
	 * Handles a failed visit: reverts the neighbor change and restores the HUD,
	 * or ends the current operation when there is no neighbor to return to.
	 */
	@Override
	public void onFailedVisit(JSONObject result, ZMTransaction transaction, boolean forHomeVille)
	{
		ThreadChecker.assertOnWorkerThread();
        
		final ZooVilleGameActivity gameActivity = _gameActivity;
		if (gameActivity != null)
		{
			gameActivity.onPopulateScene(
				new IGameInterface.OnPopulateSceneCallback()
				{
					@Override
					public void onPopulateSceneFinished()
					{
						if (_gameActivity != null)
						{
							boolean showNeighborHud = false;
							
							// The neighbor change is reverted first, so getCurrentNeighbor returns
							// the neighbor from before the failed visit.
							getSocialManager().revertCurrentNeighborChange();
							VilleSocialNeighbor neighbor = getSocialManager().getCurrentNeighbor();
							if (!forHomeVille)
							{
								if (neighbor == null)
								{
									// there is no return point, so end the current operation
									getOperationStack().completeCurrentOperation(3);
								}
								else
								{
									showNeighborHud = true;
									_gameActivity._visitingHUDLayout.setNeighbour(neighbor, ZooVilleController.this);
								}
							}
							else
							{
								// A failed trip home keeps the visiting HUD, updated with the
								// previous neighbor when there is one.
								if (neighbor != null)
								{
									_gameActivity._visitingHUDLayout.setNeighbour(neighbor, ZooVilleController.this);
								}
								showNeighborHud = true;
							}
							
							getQuestEffectManager().notifyListenerOfEnactedEffects(_gameActivity.getQuestEffectListener());
							_gameActivity.hideVisitingLoadingDialog();

							// if we reverted back to the neighbor city, show the hud.
							if (showNeighborHud)
							{
								_gameActivity.showVisitingHud();
							}
						}
					}
				});
		}
	}
	
	/**
	 * Makes happy animals of the visited zoo dirty until the number of allowed visitor actions is reached.
	 */
	private void setupInitialAnimalStateForVisiting()
	{
		ThreadChecker.assertOnWorkerThread();
		
		// Only adult and baby animals count; dirty or hungry animals count as already needing an
		// action, happy ones can be made dirty.
		ArrayList<ZooAnimalEntity> dirtyAnimals = new ArrayList<ZooAnimalEntity>();
		ArrayList<ZooAnimalEntity> happyAnimals = new ArrayList<ZooAnimalEntity>();
		for (int a = 0; a < getEntities().size(); a++)
		{
			BaseEntity entity = getEntities().get(a);
			
			if (entity instanceof ZooAnimalEntity)
			{
				ZooAnimalEntity animal = (ZooAnimalEntity)entity;
				
				if (animal.atAdultStage() || animal.atBabyStage())
				{
					if(animal.isDirty() || animal.isHungry())
					{
						dirtyAnimals.add(animal);
					}
					else if(animal.isHappy())
					{
						happyAnimals.add(animal);
					}
				}
			}
		}
		// For example, 5 allowed actions with 2 dirty animals gives 3 to reset; with only 1 happy
		// animal, that drops to 1. The changes are local only.
		int allowedAnimalsToResetToDirty = getConfig().getInt("NumberOfVisitorActionsAllowed") - dirtyAnimals.size();
		
		if(allowedAnimalsToResetToDirty > 0)
		{
			if(allowedAnimalsToResetToDirty > happyAnimals.size())
			{
				int deltaDifference = (allowedAnimalsToResetToDirty - happyAnimals.size());
				allowedAnimalsToResetToDirty = allowedAnimalsToResetToDirty - deltaDifference;
			}
			
			for (int i = 0; i < allowedAnimalsToResetToDirty; i++)
			{
				happyAnimals.get(i).setStateLocally(AnimalState.DIRTY);
			}
		}
	}
	
	@Override
	public VilleSocialNeighbor getNextNeighbor()
	{
		// Returns null when there are no visitable neighbors.
		ArrayList<VilleSocialNeighbor> neighbors = getSocialManager().getVisitableNeighbors();
		if (neighbors == null || neighbors.size() == 0)
		{
			return null;
		}
		int currentZooID = -1;
		int numNeighbours = neighbors.size();

		// find the neighbor currently being visited, if any
		for (int i = 0; i < numNeighbours; i++)
		{
			VilleSocialNeighbor neighbour = neighbors.get(i);
			if (neighbour.getZid() == getCurrentZid())
			{
				currentZooID = i;
				break;
			}
		}

		// start from the next city
		currentZooID++;

		// if the next city is beyond the end of the list, then return back to the start of the list.
		if (currentZooID == numNeighbours)
		{
			// Starts after the current neighbor, or at index 0 when the current zid is not in the
			// list or is last; the scan then runs to the end of the list without wrapping. For
			// example, A, B, C while at B checks only C.
			currentZooID = 0;
		}

		// start from a appropriate neighbor, and check if this neighbor still has chances to get a visit
		for (int i = currentZooID; i < numNeighbours; i++)
		{
			VilleSocialNeighbor neighbour = neighbors.get(i);
			if (getVisitActionManager().canVisit(neighbour.getZid()))
			{
				return neighbour;
			}
		}

		return null;
	}
	
	public void updateNeighborActionsLeft()
	{
        // if the user used up all their allowed actions and the cooldown is already over, start the neighbor visit cooldown
	    if (getVisitActionManager().allAllowedActionsUsedUp(getCurrentZid()) && getVisitActionManager().isNeighborVisitCooldownOver(getCurrentZid()))
        {
            // The cooldown starts only when all allowed actions are used and no cooldown is
            // running.
            getVisitActionManager().startNeighborVisitCooldownOver(getCurrentZid());
        }
	}

	@Override
	public void onQuestUpdated(final ProtoQuest protoQuest)
	{
		ThreadChecker.assertOnWorkerThread();
		
		// Quest callbacks arrive on worker threads and are posted to the main thread for the HUD.
		runOnMainThread(new Runnable() {
			
			@Override
			public void run()
			{
				if (_gameActivity != null)
				{
					_gameActivity._hudLayout.showAchievementsPopup(protoQuest, ZooVilleController.this);
				}
			}
		});
	}

	@Override
	public void onQuestSemiComplete(final ProtoQuest protoQuest, final HashMap<RewardType, Integer> rewards)
	{
		ThreadChecker.assertOnWorkerThread();
		
		runOnMainThread(new Runnable() {
			
			@Override
			public void run()
			{
				if (rewards != null && rewards.containsKey(RewardType.XP))
				{
					// the XP doober starts at the center of the achievements button
					final int[] viewCoords = {0, 0};
					// The XP doober starts from the center of the achievements button, raised by
					// 25 pixels, in window coordinates; without an activity it starts at (0, 0).
					if (_gameActivity != null)
					{
						View achievementButton = _gameActivity._hudLayout.getAchievementsButton();
						achievementButton.getLocationInWindow(viewCoords);
						viewCoords[0] += achievementButton.getWidth() / 2;
						viewCoords[1] += achievementButton.getHeight() / 2 - 25;
					}
					
					// The reward is added from a worker thread, as addAndDisplayReward requires.
					runOnWorkerThread(new Runnable() {
						
						@Override
						public void run()
						{
							addAndDisplayReward(viewCoords[0], viewCoords[1], RewardType.XP, rewards.get(RewardType.XP), true, 0.0f);
						}
					});
				}
				
				if (_gameActivity != null && _gameActivity._hudLayout != null)
				{
					_gameActivity._hudLayout.showAchievementsPopup(protoQuest, ZooVilleController.this);
				}
			}
		});
	}

	@Override
	public void onQuestComplete(final ProtoQuest protoQuest, HashMap<RewardType, Integer> rewards)
	{
		ThreadChecker.assertOnWorkerThread();
		
		runOnMainThread(new Runnable() {
			
			@Override
			public void run()
			{
				// completing quest 150 centers and zooms the camera on the owned expansions
				if (protoQuest._objectId == 150 && _gameActivity != null)
				{
					_gameActivity.centerCameraOnOwnedExpansions();
					ZooVilleCamera camera = _gameActivity.getCamera();
					camera.zoomAtCenter(0.0f, 0.9f);
				}
				
				// The badge shows how many quests are semi-completed.
				if (_gameActivity != null && _gameActivity._hudLayout != null)
				{
					_gameActivity._hudLayout.setAchievementsBadgeNumber(getQuestManager().getSemiCompletedCount());
				}
			}
		});
	}

	@Override
	public void onAllQuestsUpdated()
	{
		ThreadChecker.assertOnWorkerThread();
		
		runOnMainThread(new Runnable() {
			
			@Override
			public void run()
			{
				if (_gameActivity != null && _gameActivity._hudLayout != null)
				{
					_gameActivity._hudLayout.setAchievementsBadgeNumber(getQuestManager().getSemiCompletedCount());
				}
			}
		});
	}
	
	/**
	 * Holds the request ids that have already paid out, for the controller's whole lifetime.
	 */
	private ArrayList<String> _sgsRequestsProcessed;
	
	
	@Override
	public void onSgsRequestUpdateOccurred(JSONObject sgsRequestUpdateData)
	{
		ThreadChecker.assertOnWorkerThread();
 		// Each key is a request id; a new id whose value is an object pays its positive XP, love
 		// and gold and is then recorded, so later updates with the same id pay nothing. Ids with
 		// non-object values are not recorded.
 		if (sgsRequestUpdateData != null && sgsRequestUpdateData.length() != 0)
		{
			JSONArray names = sgsRequestUpdateData.names();
			for (int i = names.length() - 1; i >= 0; i--)
			{
				String sgsRequestId = names.optString(i, "");
				if (!_sgsRequestsProcessed.contains(sgsRequestId))
				{
					JSONObject sgsRequest = sgsRequestUpdateData.optJSONObject(names.optString(i, ""));
					if (sgsRequest != null)
					{
						Rewards rewards = new Rewards();

						int xpAmt = sgsRequest.optInt("xp", 0);
						if (xpAmt > 0) {
							rewards.addXp(xpAmt);
						}
						
						int loveAmt = sgsRequest.optInt("love", 0);
						if (loveAmt > 0) {
							rewards.addLove(loveAmt);
						}
						
						int goldAmt = sgsRequest.optInt("gold", 0);
						if (goldAmt > 0) {
							rewards.addGold(goldAmt);
						}
						
						// The rewards are added straight to the balance, with no doobers.
						addRewards(rewards);
						
						_sgsRequestsProcessed.add(sgsRequestId);
					}
				}
			}
		}
	
	}
}
