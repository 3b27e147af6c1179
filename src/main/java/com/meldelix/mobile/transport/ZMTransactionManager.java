/*
 * Batches queued server calls into JSON POST requests, sends them on a background thread, and
 * matches each reply to its queued transaction by sequence number and auth hash. It keeps two
 * separate queues, game and engine, and each has its own flush intervals, sequence counters and
 * preference keys. A Timer and delayed main-thread posts drive flushQueue, which hands a built
 * body to ExecuteRemoteCallRunnable; that runnable reports through connectionDidFinishLoading or
 * connectionDidFailWithError, then remoteCallRunnableFinished. A single mBusy flag shared by both
 * queues allows one request in flight at a time, and flushes requested while busy are remembered
 * in mPendingFlush. Transaction callbacks and listener events are posted to the caller-supplied
 * callback handler, and persistent transactions can be saved to SharedPreferences and reloaded.
 */
package com.meldelix.mobile.transport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobile.json.DefaultSAJContentHandler;
import com.meldelix.mobile.json.SAJParser;
import com.meldelix.mobile.json.SAJParserException;
import com.meldelix.toybox.utils.CurrentDevice;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZMTransactionManager {
    /**
     * Keys of each per-transaction message built by buildJSONRequestMessages, and of the top-level
     * body built by buildJSONRequestBody.
     */
    public static final String SEQUENCE = "sequence";
    public static final String PARAMS = "params";
	public static final String FUNCTION_NAME = "functionName";
	public static final String HEADERS = "headers";
	
	/**
	 * Request header names that urlRequestWithBase sets on every POST.
	 */
	private static final String X_UDID = "X-UDID";
	private static final String X_USER_KEY = "X-User-Key";
	private static final String X_HAS_PERSISTENT_STORAGE = "X-Has-Persistent-Storage";
	private static final String CONTENT_TYPE = "content-type";
	private static final String APPLICATION_JSON = "application/json";
	/**
	 * Passed as the User-Agent header value in urlRequestWithBase.
	 */
	private static final String ZME_USER_AGENT = null;
	private static final String USER_AGENT = "User-Agent";
	private static final String SIGNED_PARAMS = "signedParams";
	private static final String TRANSACTIONS = "transactions";
	private static final String CURRENT_USER_ZID = "current_user_zid";
    private static final String TAG = ZMTransactionManager.class.getSimpleName();

	public static final String RESPONSE_SPLITTER = "\\n";
	public static final String PHP_WARNING_SPLITTER = "{\"";
	public static final String ERROR_DATA = "errorData";
	public static final String ERROR_TYPE = "errorType";
	private static final String ERROR = "error";
    public static final String REDIRECT_URL = "https://www.facebook.com/login.php";
    private static final String CODE = "code";
    private static final String ENGINE = "engine";
    
    public static final int FLUSH_QUEUE = 10;
    public static final String NO_RESPONSE_BODY = "No response body";
    
	/**
	 * Preference key prefixes; the engine queue appends "engine", so each queue reads and writes
	 * its own pair of keys.
	 */
	static final String ZMTRANSACTION_TRANSACTIONS_STORE_KEY = "ZMTRANSACTION_TRANSACTIONS_STORE_KEY";
	static final String ZMTRANSACTION_SEQUENCE_STORE_KEY = "ZMTRANSACTION_SEQUENCE_STORE_KEY";
	
	/**
	 * Fallback counter value when no sequence number was stored alongside saved transactions.
	 */
	final static int INITIAL_SEQUENCE_NUMBER = 0;
	private static final boolean DEBUG_LOGGING = false;
	
	/**
	 * Used by buildHttpClient, in bytes and milliseconds: 8192-byte socket buffer, 20 s to
	 * connect, 10 s waiting for data.
	 */
	private static final int SOCKET_BUFFER_SIZE = 8192;
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 10000;
	
	/**
	 * Thread and handler that run ExecuteRemoteCallRunnable off the main thread; created once by
	 * initBackgroundThread.
	 */
	HandlerThread _backgroundThread;
	Handler _backgroundThreadHandler;
	/**
	 * Engine queue flush intervals in milliseconds; the 11000 ms maximum is also the engine timer
	 * period.
	 */
	static final int ZMTransactionManagerIntervalMinFlushInterval = 10000;
    static final int ZMTransactionManagerIntervalMaxFlushInterval = 11000;
    static final int RETRY_TRANSACTION_ERROR = 28;
	private static final int NO_ERROR = 0;

    /**
     * Recomputed by checkAuthenticationMethod before each flush; urlRequestWithBase reads it to
     * choose which credentials go into the query string.
     */
    private ZAuthenticationMethod mAuthenticationMethod =  ZAuthenticationMethod.None;
    
    /**
     * Credentials loaded from the preferences named TAG by initAuthParameters and rewritten by
     * updateAuthParameters.
     */
    private String mOauthToken;
	private Long mOauthExpirationDate;
	private String mOauthUserId;
	private String mZid;

	/**
	 * While mPaused is true, flushQueue only reschedules itself; mBusy is true from dispatch until
	 * remoteCallRunnableFinished, across both queues.
	 */
	private boolean mPaused;
	private boolean mBusy;
	
	private SgsRequestUpdatesListener _sgsListener;
	
	/**
	 * _serviceHandler runs delayed re-flushes on the main looper; _callbackHandler runs
	 * transaction callbacks and listener notifications.
	 */
	private Handler _serviceHandler;
	private Handler _callbackHandler;
	private ZMTransactionManagerListener _listener;
	/**
	 * Holds both fixed-rate flush tasks; null after killTimer so startTimer can build a new one.
	 */
	private Timer _timer;
	/**
	 * Seconds since the epoch when signed params were stored, or 0 when no TTL applies.
	 */
	private long mZyParamsSetDate;
	
	private JSONObject mZyParams;

	/**
	 * Consecutive failed requests; drives the backoff delay and the connectivity-lost threshold,
	 * and is reset after a parsed response.
	 */
	private int mConnectionFailedRetries;
	
	/**
	 * Cap, in seconds, on the exponential backoff delay between failed requests.
	 */
	private static final long MAX_TRANSACTION_TIME_LIMIT_SECONDS = 300;
	static final int ZMTRANSACTION_ZYPARAMS_LIFESPAN = 15 * 60;
	
	/**
	 * From the third consecutive failure on, the listener hears connectivityLost and transactions
	 * that require a response are failed.
	 */
	private static final int MAX_RETRIES_BEFORE_CONNECTIVITY_LOST = 3;
	
	/**
	 * With 0, setZyParams records a set date of 0, so zyParams() hands back the stored params
	 * instead of clearing them.
	 */
	private static final long ZLIVE_PARAMS_TTL = 0; // disabled
	
	private static final int SC_INTERNAL_CLIENT_ERROR = 600;
	
	static final String ZMTRANSACTION_CONNECTION_FAILURE_ALERT = "ZMTransaction_CONN_FAIL";
	static final String ZMTRANSACTION_CONNECTION_MAX_RETRIES_EXCEEDED = "ZMTransaction_CONN_FAIL_MAX_RETRIES";
	static final String ZMTRANSACTION_CONNECTION_HEALTHY = "ZMTransaction_CONN_HEALTHY";
	static final String ZMTRANSACTION_CONNECTION_ERROR_IN_RESPONSE = "ZMTransaction_ERROR_DATA";
	
	static final String ZMTRANSACTION_ERROR_DOMAIN_AUTH_FAILURE    = "AuthFailure";
    static final String ZMTRANSACTION_ERROR_DOMAIN_OOS_ERROR       = "OOSError";

    
    static final String ZMTRANSACTION_ERROR_SERVER = "ServerError"; 
    static final String ZMTRANSACTION_ERROR_INTERNAL = "Internal";
	
	/**
	 * Result codes stamped on a transaction before its success or failure callback runs.
	 */
	static final int ZMTRANSACTION_RESULT_OK = 200;
	static final int ZMTRANSACTION_RESULT_WARNING = 300; 
	static final int ZMTRANSACTION_RESULT_ERROR = 500;
	
	private static final String ZYSNUID = "zySNuid";
	private static final String AUTH_HASH = "authHash";
	
    /**
     * Game and engine queues are independent; each TransactionQueue object is the lock for changes
     * to its list.
     */
    private Context _context;
    private BaseUserSettings _userSettings;
    BaseConfig _config;
    private TransactionQueue _gameQueue;
    private TransactionQueue _engineQueue;
    /**
     * Limits listener.handleOOSError to one outstanding call until OOSHandlingComplete clears it.
     */
    private boolean _processingOOSError = false;
    private ZMStatsManager _statsManager;
    /**
     * Device and app values built once in init and copied into the headers of every request body.
     */
    private JSONObject _headers;
	
    /**
     * Nothing is sent until start() runs, because init leaves mPaused true with no timer; engine
     * transactions reloaded by init skip the immediate flush, so they need neither the background
     * thread nor the handlers assigned after init.
     */
    public ZMTransactionManager(Context ctx, BaseConfig config, ZMStatsManager statsManager, BaseUserSettings userSettings, Handler callbackHandler) {
        this._context = ctx;
        this._config = config;
        this._statsManager = statsManager;
        this._userSettings = userSettings;
        init();
        initBackgroundThread();
        _serviceHandler = new Handler(_context.getMainLooper());
        _callbackHandler = callbackHandler;
    }

    
    private static final String BG_HANDLER = "TransactionManagerThread";
    
    private void init()
    {
        // Game intervals come from config in seconds and are scaled to milliseconds, so a setting
        // of 30 becomes 30000.
        _gameQueue = new TransactionQueue(_config.getInt("ZMTransactionManagerMinFlushSeconds") * 1000, _config.getInt("ZMTransactionManagerMaxFlushSeconds") * 1000, 0, 1);
        _engineQueue = new TransactionQueue(ZMTransactionManagerIntervalMinFlushInterval, ZMTransactionManagerIntervalMaxFlushInterval, -1, -1);
        
        this._gameQueue.setLastRequestTime(0);
        this._engineQueue.setLastRequestTime(0);
        this.mConnectionFailedRetries = 0;
        this.mPaused = true;
        
        // Set the sequence number to a default. Will be updated when transactions have been saved to disk
        // and brought back into memory.
        _gameQueue.resetSequenceNumber();
        _engineQueue.resetSequenceNumber();
        _gameQueue.setBatchSequenceNumber(0);
        _engineQueue.setBatchSequenceNumber(0);
        
        // A JSONException stops filling at the failing key, but the values already put are kept
        // and still sent.
        _headers = new JSONObject();
        try {
            _headers.put("udid", _userSettings.getDeviceId());
            _headers.put("bundle_version", CurrentDevice.getPackageVersionName(_context));
            _headers.put("bundle_identifier", _context.getApplicationInfo().packageName);
            _headers.put("batch_format_version", "1");
            _headers.put("device_family", CurrentDevice.getOperatingSystem());
            _headers.put("device_type", "4");
            _headers.put("device_model", CurrentDevice.getModel());
            _headers.put("os_version", CurrentDevice.getOSVersion());
            _headers.put("ct_udid",  Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
            _headers.put("device_name", "Android");
        }
        catch (JSONException e)
        {
            Log.e(TAG, " Error creating common headers: ", e);
        }
        
        // Only the engine queue is restored here; its load does not depend on the
        // saved-transactions config flag.
        initAuthParameters();
        loadAndQueueTransactionsFromDisk(true, true);
    }
    
    private void initBackgroundThread()
    {
        // The null check makes repeated calls reuse the one thread; getLooper is only valid after
        // start() has been called.
        if (_backgroundThread == null)
        {
            HandlerThread hThread = new HandlerThread(BG_HANDLER);
            hThread.start();
            Looper looper = hThread.getLooper();
            Handler handler = new Handler(looper);
            _backgroundThreadHandler = handler;
            _backgroundThread = hThread;
        }
    }
    
	public void setSgsRequestUpdatesListener(SgsRequestUpdatesListener sgsListener)
	{
		_sgsListener = sgsListener;
	}

	public void setZMListener(ZMTransactionManagerListener listener) {
		_listener = listener;
	}
	
	void resetSequenceNumber(boolean isEngine)
	{
	    if (isEngine)
	    {
	        _engineQueue.resetSequenceNumber();
	    }
	    else
	    {
	        _gameQueue.resetSequenceNumber();
	    }
	}
	
	public void resetAndEmptyQueue() {
		resetAndEmptyQueue(null);
	}
	
	/**
	 * Pauses sending, empties the engine queue completely, passes exceptGameTransaction to the
	 * game queue's clear, then restarts timers through reset.
	 */
	public void resetAndEmptyQueue(String exceptGameTransaction) {
		
		stop();
		synchronized (_engineQueue)
		{
		    // stop firing of any transaction, clean up queues/lists, start timers
	        
	        _engineQueue.clear(null);
		}
		synchronized (_gameQueue)
		{
	        _gameQueue.clear(exceptGameTransaction);
		}
		reset();
	}

	/**
	 * The timer swap and restart run while holding this object's lock, which timerFired also
	 * takes, so a timer task cannot run between killTimer and start.
	 */
	void reset() {
		mConnectionFailedRetries = 0;
		
		synchronized(this) {
			killTimer();

			mBusy = false;
			
			start();
		}
	}

	

    /**
     * Pauses during setup, reloads credentials from preferences, stamps both queues' last request
     * time with now and replaces the timer before unpausing.
     */
    public void start() { 
		mPaused = true;
		
		initAuthParameters();
		
		_gameQueue.setLastRequestTime(System.currentTimeMillis());
		_engineQueue.setLastRequestTime(System.currentTimeMillis());
		
		killTimer();
		
		startTimer();
		
		mPaused = false;
	}



	/**
	 * A cancelled java.util.Timer cannot take new tasks, so the field is nulled to force
	 * startTimer to build a fresh one.
	 */
	protected synchronized void killTimer() {
		if (_timer != null) {
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
	}

	/**
	 * Both tasks share one Timer thread; each first fires after one maximum interval and then
	 * repeats at that period, such as every 11000 ms for the engine queue. The null guard keeps
	 * repeated calls from flushQueueImp from stacking timers.
	 */
	protected synchronized void startTimer() {
		if (_timer == null) {
			_timer = new Timer();
			_timer.scheduleAtFixedRate(
					new FlushQueueTask(true),
					_engineQueue.getMaxFlushInterval(),
					_engineQueue.getMaxFlushInterval());
	        
			_timer.scheduleAtFixedRate(
	                new FlushQueueTask(false),
	                _gameQueue.getMaxFlushInterval(),
                    _gameQueue.getMaxFlushInterval());
		}
	}
	
	/**
	 * Runs on the Timer's own thread, not the main thread; timerFired takes the manager lock.
	 */
	class FlushQueueTask extends TimerTask {
	    
	    boolean mIsEngine = false;
	    
	    FlushQueueTask(boolean isEngine)
	    {
	        mIsEngine = isEngine;
	    }
	    
		public void run() {
			timerFired(mIsEngine);
		}
	}
	
	/**
	 * Preferences named by TAG, opened in private mode; in developer mode a non-empty DebugZid
	 * config value replaces the stored zid.
	 */
	protected void initAuthParameters() {		
		SharedPreferences sharedPref = _context.getSharedPreferences(TAG, 0); 
		if (sharedPref != null) {
			mOauthToken = sharedPref.getString("FBAccessTokenKey", null);
			mOauthExpirationDate = sharedPref.getLong("FBExpirationDateKey", 0);
			mOauthUserId = sharedPref.getString("fb-id", null);
			
			mZid = sharedPref.getString("zid", "");
			if (_config.isDeveloperMode() && _config.hasConfig("DebugZid") && !TextUtils.isEmpty(_config.getString("DebugZid")))
			{
				mZid = _config.getString("DebugZid");
			}
		}
	}
	
	/**
	 * Passing null to putString removes the key, so a null token or user id clears it; a null
	 * expiry is stored as 0. The commit is synchronous, and start() then rereads these values
	 * through initAuthParameters.
	 */
	public void updateAuthParameters(String newOAuthToken, String authUserId, Long expirationDate) {
		
		this.mPaused = true;
		
		SharedPreferences sharedPref = _context.getSharedPreferences(TAG, 0);
		SharedPreferences.Editor editor = sharedPref.edit();		

		editor.putString("FBAccessTokenKey", newOAuthToken);
		editor.putString("fb-id", authUserId);
		editor.putLong("FBExpirationDateKey", expirationDate == null ? 0: expirationDate);
		editor.commit();
		
		this.mPaused = false;
		
		this.start();
	}
	
	
	
	/**
	 * Clears stored and in-memory credentials, empties both queues and restarts the game sequence.
	 * When saving is on, the save overwrites the stored game list with the now-empty queue, and
	 * checkAuthenticationMethod then finds no credentials and picks None.
	 */
	public void logout() {
		updateAuthParameters(null, null, null);
		
		mZyParams = null;
		mZid = null;
		
		resetAndEmptyQueue();
		resetSequenceNumber(false); // only reset game sequence number. Engine number is fine.
		
		if (_config.getBoolean("ZMTransactionManagerSendSavedTransactionOnStartup")) {
		    saveQueuedTransactionsToDisk(false);
		}
		
		checkAuthenticationMethod();
	}


	/**
	 * Only blocks new flushes; a request already running continues, and timer tasks keep firing
	 * but flushQueue defers them.
	 */
	public void stop() {
		if (!mPaused) {
			mPaused = true;
		}
	}
	
	public void resume() {
		if (mPaused) {
			mPaused = false;
		}
	}

	/**
	 * The shorter overloads fill in defaults: save to disk, no migration, and the game queue
	 * unless an engine flag is given.
	 */
	public void addTransaction(ZMTransaction transaction, boolean flush) {
	    this.addTransaction(transaction, flush, true, false);
	}

	public void addAllTransactions(ZMTransaction[] transactions, boolean flush)  {
	    this.addAllTransactions(transactions, flush, true, false);
	}
	
	public void addTransaction(ZMTransaction transaction, boolean flush, boolean isEngineInstance)  {
        this.addTransaction(transaction, flush, true, isEngineInstance);
    }

    public void addAllTransactions(ZMTransaction[] transactions, boolean flush, boolean isEngineInstance)  {
        this.addAllTransactions(transactions, flush, true, isEngineInstance);
    }

	public void addTransaction(ZMTransaction transaction, boolean flush, boolean saveToDisk, boolean isEngineTransaction)  {
	    this.addTransaction(transaction, flush, saveToDisk, false, isEngineTransaction);
	}
	
	public void addAllTransactions(ZMTransaction[] transactions, boolean flush, boolean saveToDisk, boolean isEngineInstance)  {
	    this.addAllTransactions(transactions, flush, saveToDisk, false, isEngineInstance);
	}
	
	
	/**
	 * Wraps the single transaction in an array so one path assigns sequence numbers and saves.
	 */
	public void addTransaction(ZMTransaction transaction, boolean flush, boolean saveToDisk, boolean allowMigration, boolean isEngine) {
	    
	    ZMTransaction[] tmpTranArr = { transaction }; 
	    this.addAllTransactions(tmpTranArr, flush, saveToDisk, allowMigration, isEngine);
	    
	}
	
	public void addAllTransactions(ZMTransaction[] transactions, boolean flush, boolean saveToDisk, boolean allowMigration, boolean isEngine) {

	    // Null or empty arrays are logged and ignored; null elements inside a non-empty array are
	    // skipped in the loop below.
	    if (transactions == null || transactions.length == 0){
			Log.e(TAG,"transaction is null");
			return;
		}
	    
	    TransactionQueue transQueue;
	    if (isEngine)
	    {
	        transQueue = this._engineQueue;
	    }
	    else
	    {	    
	        transQueue = this._gameQueue;
	    }
	    
	    
		// This is the queue's live list, so adds below change the queue directly.
		ArrayList<ZMTransaction> queue = transQueue.getTransactionQueue();
		ArrayList<ZMTransaction> migrateTransactions = null;
		
		synchronized (transQueue) {
			
			// if the sequence has already advanced, take out the queued transactions so they are re-added after the new ones
			if (allowMigration && transQueue.getLastSequenceNumber() != transQueue.getInitialSequenceNumber())
			{
				migrateTransactions = (ArrayList<ZMTransaction>) queue.clone();
				transQueue.clear(null);
			}
			else
			{
			    allowMigration = false;
			}
			
			for (int i = 0; i < transactions.length; i++)
			{
			    ZMTransaction transaction = transactions[i];
			    if (transaction == null) continue;
			    // Each transaction takes the current counter value, and the counter advances after
			    // it, so numbers follow the order of the array.
			    transaction.setSequenceNumber(transQueue.getLastSequenceNumber());
		        transQueue.incrementLastSequenceNumber();
			    queue.add(transaction);
			}
			
			
			// The save runs before migrated transactions are re-added, and the re-adds pass
			// saveToDisk false, so the stored list holds only the new transactions until the next
			// save.
			if (saveToDisk && _config.getBoolean("ZMTransactionManagerSendSavedTransactionOnStartup")) {
				saveQueuedTransactionsToDisk(isEngine);
			}
			
			if (allowMigration)
			{
				int count = migrateTransactions.size();
				for (int i = 0; i < count; i++)
				{	ZMTransaction transaction = migrateTransactions.get(i);
					// Clearing the waiting flag lets the transaction be resent, and keeps a late
					// reply to its earlier batch from matching it in
					// transactionWithSequenceNumber.
					transaction.setWaitingForResponse(false);
					
					this.addTransaction(transaction, false, false, isEngine);
				}
			}
				
			
		}
		/* see if we should fire the transactions as ready/immediate */
		if (flush && !isEngine) {
			flushQueue(true, isEngine, "immediate");
		}
	}
	
	
	/**
	 * Only transactions flagged persistent are written. When the queue is empty, the list key is
	 * set to null, which removes it, and the stored sequence number is left unchanged.
	 */
	public void saveQueuedTransactionsToDisk(boolean isEngine) {
	    List<ZMTransaction> queue;
	    if (isEngine)
	    {
	        queue = _engineQueue.getTransactionQueue();
	    }
	    else
	    {
	        queue = _gameQueue.getTransactionQueue();
	    }
	    
		// The lock here is the list object, not the TransactionQueue that addAllTransactions
		// locks.
		synchronized(queue) {
			SharedPreferences sharedPrefs = _context.getSharedPreferences(TAG, 0);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (queue.size() > 0) {
				JSONArray transactions = new JSONArray();
				for (ZMTransaction trans : queue) {
					if (trans.getPersistentTransaction() == true) {
						JSONObject transInfo = trans.serializeToDictionary();
						transactions.put(transInfo);
					}
				}
				editor.putString(ZMTRANSACTION_TRANSACTIONS_STORE_KEY + (isEngine ? ENGINE : ""), transactions.toString());
				// The engine queue's keys end in "engine", so saving one queue leaves what the
				// other saved.
				editor.putInt(ZMTRANSACTION_SEQUENCE_STORE_KEY + (isEngine ? ENGINE : ""), (isEngine ? _engineQueue : _gameQueue).getLastSequenceNumber());
				
			} else {
				editor.putString(ZMTRANSACTION_TRANSACTIONS_STORE_KEY + (isEngine ? ENGINE : ""), null);
			}
			editor.commit();
		}
	}
	
	/**
	 * Returns false when the stored array cannot be parsed or any entry fails
	 * transactionFromDictionary. The game queue loads only when the saved-transactions config flag
	 * is on.
	 */
	boolean loadAndQueueTransactionsFromDisk(boolean flush, boolean isEngine) {
	    boolean success = true;
	    
	    TransactionQueue queue;
	    if (isEngine)
	    {
	        queue = _engineQueue;
	    }
	    else
	    {
	        queue = _gameQueue;
	    }
	    
		if (isEngine || _config.getBoolean("ZMTransactionManagerSendSavedTransactionOnStartup")) {
			SharedPreferences sharedPrefs = _context.getSharedPreferences(TAG, 0);

			// load saved transactions from disk and queue them for sending.
			JSONArray transactions = null;
			try {
				String prefsValue = sharedPrefs.getString(ZMTRANSACTION_TRANSACTIONS_STORE_KEY + (isEngine ? ENGINE : ""), null);
				if (prefsValue != null) {
					transactions = new JSONArray(prefsValue);
				}
			} catch (JSONException exception) {
				Log.e(TAG, exception.getMessage());
				return false;
			}
	
	
			if (transactions != null) {
			    // Clears the in-memory list so the reloaded entries are not added next to copies
			    // already queued.
			    synchronized(queue) {
	                queue.getTransactionQueue().clear();
			    }
				int noOfTrans = transactions.length();
				if (noOfTrans > 0) {
					
					// The stored counter is restored first, so addAllTransactions renumbers the
					// reloaded transactions from it onward.
					queue.setLastSequenceNumber(sharedPrefs.getInt(ZMTRANSACTION_SEQUENCE_STORE_KEY + (isEngine ? ENGINE : ""), INITIAL_SEQUENCE_NUMBER));
					
					ZMTransaction[] translist = new ZMTransaction[noOfTrans];
					JSONObject transInfo = null;
					int indx = 0;
					for (int i = 0; i < noOfTrans; i++) {
						try {
							transInfo = transactions.getJSONObject(i);
						} catch (JSONException exception) {
							Log.e(TAG, exception.getMessage());
						}
		
						ZMTransaction trans = ZMTransaction.transactionFromDictionary(transInfo);

						if (trans != null) {
						    
							// Entries that fail to load leave null slots at the end of translist;
							// addAllTransactions skips nulls.
							translist[indx++] = trans;
						} else {
							success = false;
						}
					}
					
					// This overload saves the reloaded queue back to disk and flushes immediately
					// only for the game queue.
					addAllTransactions(translist, flush, isEngine);
	
					
				} else {
					// no transactions in saved state.
					queue.resetSequenceNumber();
				}
			}
		}
		return success;
	}

	/**
	 * A reply matches only a transaction with the same sequence number, an equal non-empty auth
	 * hash, and a waiting flag set when its batch was built; otherwise null is returned.
	 */
	private ZMTransaction transactionWithSequenceNumber(int seq, List<ZMTransaction> queue, String authHash) {
	    if (TextUtils.isEmpty(authHash)) return null; // invalid transaction.
	    
	    
		int count = queue.size();
		// search from the back. Most likely to discover the transaction is closer to the end
		for (int i = count - 1; i >= 0; i--) {
			ZMTransaction trans = queue.get(i);
			
			// the sequence numbers can't be trusted by themselves, and we need to check that we have the same auth hash
			if (trans.getSequenceNumber() == seq && authHash.equals(trans.getAuthHash()) && trans.getWaitingForResponse() == true) {
	            return trans;
			}
		
        }
		
		return null;
	}

	/**
	 * Returns at once with the outcome; the result code and success or failure callbacks run later
	 * on the callback handler's thread.
	 */
	boolean processTransaction(final ZMTransaction transaction, final JSONObject transactionResponse) {
		// a response containing "error" fails the transaction, anything else succeeds it.
	    boolean success;
		if (isSuccessfulResponse(transactionResponse)) {
			// A "Repeated" status counts as success but is also tallied in the stats manager.
			if (REPEATED.equals(transactionResponse == null ? null : transactionResponse.optString(STATUS))) {
				if (_statsManager != null) {
				    _statsManager.count(new String[] { ENGINE, TRANSACTIONS, REPEATED, transaction.getControllerName(), transaction.getFunctionName(), null });
				}
			}
			
			_callbackHandler.post(new Runnable()
			{
				public void run()
				{
					transaction.setResultCode(ZMTRANSACTION_RESULT_OK);
					if (_sgsListener != null && transactionResponse != null)
					{
						// The SGS listener receives optJSONObject's result, which is null when the
						// reply has no sgsRequestUpdates object.
						_sgsListener.onSgsRequestUpdateOccurred(transactionResponse.optJSONObject("sgsRequestUpdates"));
					}
				    transaction.succeededWithResult(transactionResponse);
				}
			});
			
			
			success = true;
		} else {
			_callbackHandler.post(new Runnable() 
			{
				public void run()
				{
					transaction.setResultCode(ZMTRANSACTION_RESULT_ERROR);
					transaction.failedWithResult(transactionResponse);
				}
			});
			success = false;
		}
		
		return success;
	}

	/**
	 * Any "error" key, whatever its value, marks the reply as failed; response must not be null.
	 */
	boolean isSuccessfulResponse(JSONObject response) {
		return !response.has(ERROR);
	}
	
	
	// TIMER METHODS
	/**
	 * Called periodically by the timer; flushes the queue when it is due.
	 */
	private void timerFired(boolean isEngine) {
		synchronized(this) {
			final TransactionQueue queue = isEngine ? _engineQueue : _gameQueue;
            if (queue.timeToFlush()) {
                flushQueue(true, isEngine, "timer");
            }
		}
	}
	
	/**
	 * Ends in one of three ways: deferred through a delayed main-thread post, dispatched through
	 * flushQueueImp, or marked pending because a request is already in flight.
	 */
	protected void flushQueue(boolean shouldTry, boolean isEngine, String reason)
	{
	    synchronized (this)
	    {
	        
    	    final long currentTime = System.currentTimeMillis();
            final TransactionQueue queue = isEngine ? _engineQueue : _gameQueue;
	        if (shouldTry)
    		{
    	        // Zeroing the last request time makes delta below equal the current time in
    	        // milliseconds.
    	        queue.setLastRequestTime(0);
    		}

		    if (!mBusy)
			{
    	        long delta = currentTime - queue.getLastRequestTime();
                long adjustedInterval = queue.getMinFlushInterval();
                if (mPaused || !shouldTry || delta < adjustedInterval) {
                	// For example, with shouldTry false, a 10000 ms minimum and a last request
                	// 4000 ms ago, timeLeft is 6000; while paused it is the full 10000.
                	long timeLeft = adjustedInterval - delta;
                	timeLeft = Math.max(0, timeLeft);
                	
                    if (mPaused)
                    {
                    	timeLeft = adjustedInterval;
                    }
                    
                    // set a new timer as quickly as we are able to
                    postDelayedFlushToMainThread(timeLeft, isEngine);
                    return;
                }
                
                // time to flush.
                flushQueueImp(isEngine);
	        
			}
			else if (mBusy)
			{
				if (shouldTry)
				{
					// The pending flag is shared by both queues; flushQueueIfPending acts on it
					// for the queue whose request just finished.
					mPendingFlush = true;
				}
			}
	    }
	}
	
	
	
    private boolean mPendingFlush;
	
	/**
	 * The flag is cleared even when that queue turns out to be empty, so no flush is attempted
	 * then.
	 */
	protected void flushQueueIfPending(boolean isEngine)
	{
	    synchronized (this)
        {
            if (mPendingFlush)
            {
                mPendingFlush = false;
                if ((isEngine ? _engineQueue : _gameQueue).size() > 0)
                {
                    flushQueue(true, isEngine, "pending");
                }
            }
        }
	}
	
	/**
	 * The delayed runnable runs on the main looper and re-enters flushQueue with shouldTry true.
	 */
	private void postDelayedFlushToMainThread(long timeLeft, final boolean isEngine) {
		_serviceHandler.postDelayed(new Runnable() {
			public void run() {
				// reattempt the HTTP request
				flushQueue(true, isEngine, "delayed");
			}
		}, timeLeft);
	}

	/**
	 * Engine requests need a stored user key; game requests do not. The busy check repeats here
	 * because this method is public and can be called directly.
	 */
	public void flushQueueImp(boolean isEngine) {
	    
	    String userKey = _userSettings.getUserKey();
	    if (isEngine && TextUtils.isEmpty(userKey)) 
	    {
	        return; // can't transact yet.
	    }
	    
	    if (mBusy)
	    {
	    	return;
	    }
		
        TransactionQueue queue = isEngine ? this._engineQueue : this._gameQueue; 
		mPaused = false;
				
		synchronized(queue) {
			// Building the body marks each transaction as waiting, so replies can match them;
			// mBusy is set before the post so no second batch starts.
			if (queue.size() > 0) {
				checkAuthenticationMethod();
				queue.incrementBatchNumber();
				mBusy = true;
				
				final JSONObject body = buildJSONRequestBody(queue, isEngine);
				if (!_backgroundThreadHandler.post(new ExecuteRemoteCallRunnable(isEngine, body, userKey)))
				{
				    Log.w(TAG, "could not post request runnable to background thread");
				    // If the post is refused, the finish path runs at once so mBusy does not stay
				    // set.
				    remoteCallRunnableFinished(isEngine);
				}
			}
			// Restarts timers that connectionDidFailWithError stopped during backoff; no effect
			// while a timer exists.
			startTimer();
		}
	}
	
	/**
	 * Clears busy, stamps the queue's last request time and runs any flush requested while busy.
	 */
	protected void remoteCallRunnableFinished(boolean isEngine)
	{
	    synchronized(this)
	    {
    		mBusy = false;
        	TransactionQueue queue = (isEngine ? this._engineQueue : this._gameQueue); 
    		queue.setLastRequestTime(System.currentTimeMillis());
    		flushQueueIfPending(isEngine);
	    }
	}
	
	/**
	 * A new client is built for each request, with the connect, read and buffer limits defined
	 * above.
	 */
	protected HttpClient buildHttpClient()
	{
		HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, ZMTransactionManager.TIMEOUT_CONNECTION);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, ZMTransactionManager.TIMEOUT_SOCKET);
        HttpConnectionParams.setSocketBufferSize(httpParameters, SOCKET_BUFFER_SIZE);
        return new DefaultHttpClient(httpParameters);
	}

	/**
	 * The body has three parts: headers, signed params, and the transactions keyed by sequence
	 * number. A JSONException leaves the parts already put.
	 */
	protected JSONObject buildJSONRequestBody(TransactionQueue transactionQueue, boolean isEngine) {
		
		JSONObject postBody = new JSONObject();
		try {
			postBody.put(HEADERS, buildJSONRequestHeaders(transactionQueue));
			postBody.put(SIGNED_PARAMS, storedOrInventedZYParams());
			postBody.put(TRANSACTIONS, buildJSONRequestMessages(transactionQueue, isEngine));
		} catch (JSONException ex) {
			Log.e(TAG, "could not build json post body", ex);
		}
		
		// In developer mode with DumpJson set, an indented copy is written to the app cache under
		// a name built from the current date fields.
		if(_config.isDeveloperMode() && _config.getBoolean("DumpJson")){
	        Date date = new Date();
	        String timeInfo = ""+(date.getYear()+1900) + date.getMonth() + date.getDay() + date.getHours()+ date.getMinutes() + date.getSeconds(); 
	        try {
	            CurrentDevice.writeCacheData(_context, "request_debug_"+timeInfo+".json", postBody.toString(2));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	    return postBody;
	}
	
	/**
	 * Starts from a copy of the common headers, then adds the queue's batch number, the default
	 * locale's language code and the current user key.
	 */
	protected JSONObject buildJSONRequestHeaders(TransactionQueue transactionQueue) {
		JSONObject headers = new JSONObject();
		try
		{
		    Iterator<?> i = _headers.keys();
		    while (i.hasNext())
		    {
		        String key = (String) i.next();
		        headers.put(key, _headers.get(key));
		    }
		    
		    headers.put("batch_sequence", transactionQueue.getBatchSequenceNumber());
		    headers.put("locale",           Locale.getDefault().getLanguage());
            headers.put("userKey", _userSettings.getUserKey());
		}
		catch (JSONException e)
		{
		    Log.e(TAG, "unable to build headers", e);
		}

	    return headers;
	}
	
	/**
	 * Every queued transaction goes into the batch, including any still waiting from an earlier
	 * one. For example, sequence 7 becomes messages["7"] holding functionName, params, sequence
	 * "7" and authHash; a transaction without parameters sends an empty object.
	 */
	protected JSONObject buildJSONRequestMessages(TransactionQueue transactionQueue, boolean isEngine) {
		ArrayList<ZMTransaction> tqueue = transactionQueue.getTransactionQueue();
		int count = tqueue.size();
		
		JSONObject messages = new JSONObject();
		
		for (int i = 0; i < count; i++) {
			ZMTransaction transaction = tqueue.get(i);
			JSONObject params;
			
			if (transaction.getParameters() != null) {
				params = transaction.getParameters();
			} else {
				params = new JSONObject();
			}
			
			JSONObject message;
			
			transaction.performTransaction();
			
			try {
				String sequenceNumber = Integer.toString(transaction.getSequenceNumber());
				
				message = new JSONObject();
				
				message.put(FUNCTION_NAME, transaction.getControllerFunctionName());
				message.put(PARAMS, params);
				message.put(SEQUENCE, sequenceNumber);
	            message.put(AUTH_HASH, transaction.getAuthHash());
				
				transaction.setWaitingForResponse(true);

				messages.put(sequenceNumber, message);
			} catch (JSONException ex) {
				Log.e(TAG, "could not build json for transaction", ex);
			}
		}
		
		return messages;
	}
	
	/**
	 * Reads the whole body in the charset from the Content-Type header and parses it;
	 * consumeContent in the finally block releases the connection, and its errors are ignored.
	 */
	protected JSONObject parseJSONResponse(HttpEntity entity) throws IOException, JSONException {
		JSONObject result = null;
		if (entity != null) {
			try {
				String resp = parseStringResponse(new InputStreamReader(entity.getContent(), getContentCharSet(entity)));
				if (resp != null) {
					result = new JSONObject(resp);
				}
			} finally {
                try { entity.consumeContent(); } catch (Throwable t) { }
			}
		}
		return result;
	}
	
	protected String parseStringResponse(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		
		try
		{
			return parseStringResponse(new InputStreamReader(entity.getContent(), getContentCharSet(entity)));
		}
		finally
		{
            try { entity.consumeContent(); } catch (Throwable t) { }
		}
	}
	private static final int RESPONSE_READ_BUFFER_SIZE = 2048;

	/**
	 * Reads in 2048-char chunks until read returns -1 and closes the reader afterwards, even on
	 * failure.
	 */
	protected String parseStringResponse(Reader in) throws IOException {
		if (in == null) {
			return null;
		}
		
		StringBuilder buffer = new StringBuilder();
		try {
			final char[] tmp = new char[RESPONSE_READ_BUFFER_SIZE];
			int l;
			while ((l = in.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
		} finally {
			if (in != null) {
	            try { in.close(); } catch (Throwable t) { }
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Streams the reader through SAJParser into a DefaultSAJContentHandler and returns the object
	 * it built; the reader is closed afterwards.
	 */
	protected JSONObject parseJSONResponse(Reader in) throws SAJParserException,
			IOException {
		JSONObject result = null;
		if (in == null) {
			return null;
		}

		try {
			SAJParser saj = new SAJParser();
			saj.setContentHandler(new DefaultSAJContentHandler());
			saj.parse(in, true);
			DefaultSAJContentHandler handler = (DefaultSAJContentHandler) saj
					.getContentHandler();
			result = handler.getJSONObject();
		} finally {
			if (in != null) {
	            try { in.close(); } catch (Throwable t) { }
			}
		}
		return result;
	}

	/**
	 * Each failure counts a retry, clears signed params, stops the timers and schedules a retry
	 * after min(300, 2^retries) seconds: 2 s after the first failure, 8 s after the third, and 300
	 * s from the ninth on.
	 */
	protected void connectionDidFailWithError(byte errorType, final boolean isEngine) {
	    TransactionQueue transQueue;
        if (isEngine)
        {
            transQueue = _engineQueue;
        }
        else
        {   
            transQueue = _gameQueue;
        }
        
		// assume the failure is due to the connection and not anything with the current transactions
		mConnectionFailedRetries++;
		// Zeroing the last request time lets the scheduled retry flush without waiting for the
		// minimum interval.
		transQueue.setLastRequestTime(0); // immediate reattempt
		
		mZyParams = null; // invalidate zy params, so if we retry we will refetch them
		
		
		killTimer(); // no timers while backing off

		// exponential backoff, capped at MAX_TRANSACTION_TIME_LIMIT_SECONDS
		long backoffFlushSeconds = Math.min(ZMTransactionManager.MAX_TRANSACTION_TIME_LIMIT_SECONDS, (long) Math.pow(2, mConnectionFailedRetries)) * 1000;
		
        postDelayedFlushToMainThread(backoffFlushSeconds, isEngine);
        
        
        // This threshold check repeats on every failure from the third on, not only once.
        if (mConnectionFailedRetries >= MAX_RETRIES_BEFORE_CONNECTIVITY_LOST)
        {
            if (_listener != null) {
                _listener.connectivityLost();
            }

            // transactions that require a response are failed; the rest are requeued
            
            synchronized (transQueue)
            {
				boolean bPostedFailure = false;

				final ArrayList<ZMTransaction> queue = transQueue.getTransactionQueue();
                ArrayList<ZMTransaction> newQueue = new ArrayList<ZMTransaction>(queue.size());
				int count = queue.size();
				for (int i=0; i < count; i++) {
					final ZMTransaction trans = queue.get(i);
					if (trans.getRequiresResponse()) {
					    bPostedFailure = true;
						final ZMTransaction failedTransaction = trans;
					    this._callbackHandler.post(new Runnable()
					    {
					    	public void run() {
					    		failedTransaction.maxRetriesReached();
					    	}
					    });
					}
					else
					{
					    // preserve the request.
					    newQueue.add(trans);
					}
				}
				
				// Only when some transaction was failed is the queue rebuilt: the survivors are
				// re-added with fresh sequence numbers and cleared waiting flags. Otherwise the
				// queue is left as it was.
				if (bPostedFailure)
            	{
				    transQueue.clear(null);
                    
                    // we did at least one call to max retries reached. all other transactions need to resend all their state.
                    count = newQueue.size();
                    for (int i=0; i < count; i++) {
                        final ZMTransaction trans = newQueue.get(i);
                        trans.setWaitingForResponse(false);
                        this.addTransaction(trans, false, isEngine);
                    }
            	}
            }
        }
	}
	
	/**
	 * A 503 reports code 2; any other 4xx or 5xx reports code 3. Only an exact "application/json"
	 * content type takes the JSON path, so "application/json; charset=UTF-8" is read as a string.
	 * The error branches skip processParsedResponse, so the retry count is kept and queued
	 * transactions stay waiting.
	 */
	protected void connectionDidFinishLoading(HttpResponse response, boolean isEngine) throws IOException, JSONException {
		final HttpEntity entity       = response.getEntity();
		final int statusCode          = response.getStatusLine().getStatusCode();
		// For example, 404 / 100 gives group 4.
		final int statusCodeGroup     = (statusCode / 100);
		final Header contentTypeHeader= entity == null ? null : entity.getContentType();
		final String contentType      = contentTypeHeader == null ? null : contentTypeHeader.getValue();
		
		if (statusCode == 503) {
			notifyListenerError(statusCode, new ZMTransactionError(ZMTRANSACTION_ERROR_DOMAIN_AUTH_FAILURE, 2, "Server is undergoing maintenance."));
		} else if ((statusCodeGroup == 4) || (statusCodeGroup == 5)) {
			notifyListenerError(statusCode, new ZMTransactionError(ZMTRANSACTION_ERROR_DOMAIN_AUTH_FAILURE, 3, null));
		} else if (APPLICATION_JSON.equalsIgnoreCase(contentType))
		{
			this.connectionDidFinishLoading(statusCode, this.parseJSONResponse(entity), isEngine);
		} else {
			this.connectionDidFinishLoading(statusCode, this.parseStringResponse(entity), isEngine);
		}
	}
	
	
	
	/**
	 * Any non-JSON body is treated as an error: empty gives code 3, a lone newline gives code 1,
	 * and anything else gives code 3.
	 */
	protected void connectionDidFinishLoading(int statusCode, String result, boolean isEngine) {
	    Log.e(TAG, "received non-json response from server");
		// first check if this is a zero length string
		if (result == null || result.length() == 0) {
			notifyListenerError(statusCode, new ZMTransactionError(ZMTRANSACTION_ERROR_DOMAIN_AUTH_FAILURE, 3, "empty response"));
			return;
		}
		
		// check if this could be an empty auth failure string response
		if (result.length() == 1 && result.equals("\n")) {
			notifyListenerError(statusCode, new ZMTransactionError(ZMTRANSACTION_ERROR_DOMAIN_AUTH_FAILURE, 1, "snapi failure"));
			return;
		}
		
		// unknown response type
		notifyListenerError(statusCode, new ZMTransactionError(ZMTRANSACTION_ERROR_DOMAIN_AUTH_FAILURE, 3, "unexpected response"));
		
	}
	
	protected void connectionDidFinishLoading(int statusCode, JSONObject result, boolean isEngine) {
		processParsedResponse(statusCode, result, null, isEngine);
	}
	
	/**
	 * Clears signed params before notifying, so the next request sends invented params unless the
	 * server supplies new ones.
	 */
	private void notifyListenerError(int statusCode, ZMTransactionError err) {
		setZyParams(null);
		
		if (_listener != null) {
			_listener.handleServerError(statusCode, err);
		}
	}
	
	/**
	 * Acts only after earlier failures. The listener hears connectivityRestored only if the count
	 * had reached the threshold, and start() restores the timers stopped during backoff.
	 */
	private void resetConnectionFailRetries() {
		if (this.mConnectionFailedRetries > 0) { // we had trouble a while back but just went a successful post now.
			int previousRetries = this.mConnectionFailedRetries;
			this.mConnectionFailedRetries = 0;
			
			if (previousRetries >= MAX_RETRIES_BEFORE_CONNECTIVITY_LOST && _listener != null ) {
				_listener.connectivityRestored();
			}
			start();
		}
	}
	
	public ZAuthenticationMethod getAuthenticationMethod() {
		return mAuthenticationMethod;
	}

	/**
	 * The stored method is overwritten by checkAuthenticationMethod at the next flush.
	 */
	public void setAuthenticationMethod(ZAuthenticationMethod authenticationMethod) {
		if (mAuthenticationMethod != authenticationMethod) {
			if (mAuthenticationMethod == ZAuthenticationMethod.None || authenticationMethod == ZAuthenticationMethod.None) {
				// log in or log out.
				this.addTransaction(null, false, false, true);
			}
			
			mAuthenticationMethod = authenticationMethod;
		}
	}

	/**
	 * Picks ZLive when signed params are stored, then SocialNetwork when both token and user id
	 * are present, else None.
	 */
	private void checkAuthenticationMethod() {
		if (mZyParams != null && mZyParams.length() > 0) {
			mAuthenticationMethod = ZAuthenticationMethod.ZLive;
			
		} else if (!TextUtils.isEmpty(mOauthToken) && !TextUtils.isEmpty(mOauthUserId)) {
			mAuthenticationMethod = ZAuthenticationMethod.SocialNetwork;
		} else {
			mAuthenticationMethod = ZAuthenticationMethod.None;
		}
	}

	/**
	 * With a non-zero set date, the stored params are cleared and null is returned.
	 */
	private JSONObject zyParams() {
		if (mZyParamsSetDate > 0) {
			setZyParams(null);
			return null;
		}
		return mZyParams;
	}
	
	/**
	 * Names are sorted and joined as name=value with no separator, so {"b":"2","a":"1"} gives
	 * "a=1b=2"; values that fail getString are skipped after logging.
	 */
	String zyParamsToString(JSONObject zyParams) {
		StringBuilder paramString = new StringBuilder();
		ArrayList<String> sortedParamNames = new ArrayList<String>();
		Iterator<String> keys = zyParams.keys();
		while (keys.hasNext()) {
			sortedParamNames.add(keys.next());
		}
		Collections.sort(sortedParamNames);
		
		for (String param: sortedParamNames) {
			try {
				paramString.append(param).append('=').append(zyParams.getString(param));
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return paramString.toString();
	}
	
	/**
	 * Null or empty input clears the params. JSONObject does not override equals, so any different
	 * object, even one with equal contents, replaces the stored one.
	 */
	void setZyParams(JSONObject zyParams) {
		if (zyParams == null || zyParams.length() <= 0) {
			mZyParams = null;
			mZyParamsSetDate = 0;
		} else if (!zyParams.equals(mZyParams)) {
		    
			mZyParams = zyParams;
			if (ZLIVE_PARAMS_TTL > 0) {
				mZyParamsSetDate = System.currentTimeMillis()/1000;
			} else {
				mZyParamsSetDate = 0;
			}
		} 
	}
	
	
	// without stored params and without an OAuth token, placeholder values of "0" are sent.
	private JSONObject storedOrInventedZYParams() {
		JSONObject params;
		if (mZyParams != null && mZyParams.length() > 0) {
			params = mZyParams;
		} else {
			// With a token but no stored params, an empty object is sent.
			if (!TextUtils.isEmpty(mOauthToken)) {
				params = new JSONObject();
			} else {
				params = new JSONObject();
				try {
					params.put(ZYUID, "0");
					params.put(ZYSNUID, "0");
					params.put(ZYSNID, "0");
					params.put(ZYSIG, "0");
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return params;
	}
	
	/**
	 * The query string is built from auth pairs, then manager=engine or manager=shared, then the
	 * entries of params; only the token is URL-encoded. With no credentials, no params and the
	 * game queue, the URL is base/prefix?authentication=none&manager=shared.
	 */
	private HttpRequestBase urlRequestWithBase(String baseURL, String prefix, JSONObject params, JSONObject bodyDict, String userKey, boolean isEngine) {
		if (params == null)
        {
            params = new JSONObject();
        }

        ArrayList<String> pairs = new ArrayList<String>(params.length());

        if (mAuthenticationMethod == ZAuthenticationMethod.SocialNetwork) {
            String escapedToken = null;
            try {
                // US-ASCII is a charset every Java platform supports, so the catch only logs.
                escapedToken = URLEncoder.encode(mOauthToken, ASCII);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage());
            }
            
            try {
                // Social-network credentials go into params, so they appear in the query after the
                // manager pair.
                params.put(ACCESS_TOKEN, escapedToken);
                params.put(FB_ID, mOauthUserId);
                params.put(EXPIRES, mOauthExpirationDate.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        } else if (mAuthenticationMethod == ZAuthenticationMethod.ZLive) {
            JSONObject jsonZyParams = storedOrInventedZYParams();
            if (jsonZyParams != null) {
                Iterator<String> keyIter = jsonZyParams.keys();
                while (keyIter != null && keyIter.hasNext()) {
                    String key = keyIter.next();
                    try {
                        pairs.add(key + "=" + mZyParams.get(key));
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        } else {
            pairs.add("authentication=none");
        }
        
        pairs.add("manager=" + (isEngine ? "engine" : "shared"));
        
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                pairs.add(key + "=" + params.get(key));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        
        StringBuilder urlString = new StringBuilder(baseURL);

        urlString.append("/");
        urlString.append(prefix);
        
        int count = pairs.size();

        if (count > 0) {
            urlString.append("?");
            for ( int i=0; i < count; i++)
            {
                urlString.append(pairs.get(i)+"&");
            }  
            // Drops the trailing "&" added after the last pair.
            urlString.setLength(urlString.length() - 1);
        }
        
        HttpRequestBase request = new HttpPost(urlString.toString());
        request.setHeader(X_USER_KEY, userKey);
        request.setHeader(X_UDID,     _userSettings.getDeviceId());
        request.setHeader(X_HAS_PERSISTENT_STORAGE, "true");
        request.setHeader(CONTENT_TYPE, APPLICATION_JSON);
        request.setHeader(USER_AGENT, ZME_USER_AGENT);
        try
        {
        	// The JSON body is sent as a UTF-8 string entity; a failure here leaves the POST
        	// without a body.
        	String bodyData = bodyDict.toString();
        	if (TextUtils.isEmpty(bodyData))
        	{
        		Log.e(TAG, "json body is empty");
        	}
            ((HttpPost) request).setEntity(new StringEntity(bodyData, "UTF-8"));
        }
        catch (Exception e)
        {
        	Log.e(TAG, "could not stringify json body", e);
        }
        return request;
	}
	
	private static final String ACCESS_TOKEN = "access_token";
	private static final String FB_ID = "fb_id";
	private static final String EXPIRES = "expires";
	private static final String ASCII = "US-ASCII";
	private static final String ZYUID = "zyUid";
	private static final String ZYSNID = "zySnid";
	private static final String ZYSIG = "zySig";

	
	private static final String OOSERROR = "OOSError";
	private static final String UPDATE_GAME_DATA = "update_game_data";

	private static final String ZY_PARAMS = "zy_params";

	private static final String REPEATED = "Repeated";

	private static final String STATUS = "Status";

	/**
	 * A non-None code under OOSError sets the error's domain to OOSError and its code to that
	 * value, reusing err or creating one. A JSONException, such as a missing code, leaves err as
	 * it was passed in.
	 */
	private ZMTransactionError checkForOutOfSynchError(JSONObject result, ZMTransactionError err) {
		try {
			if (result.has(OOSERROR)) {
				JSONObject oosError = (JSONObject) result.get(OOSERROR);
				if (oosError != null) {
					int oosCode = oosError.getInt(CODE);
					if (oosCode != OOSError.None.ordinal()) {
						Log.w(TAG, "detected out-of-sync (code = " + oosCode + ", error = " + oosError.optString(ERROR) + ")");
						if (err == null) {
							err = new ZMTransactionError();
						}
						err._domain = ZMTransactionManager.ZMTRANSACTION_ERROR_DOMAIN_OOS_ERROR;
						err._code = oosCode;
					}
				}
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return err;
	}

	/**
	 * Order matters: retry state is reset first; then, under the queue lock, the reply is applied
	 * and matched, the queue is saved, and out-of-sync handling or error notification runs last.
	 * The one caller passes a null respCodeError.
	 */
	private void processParsedResponse(final int statusCode, final JSONObject result, ZMTransactionError respCodeError, boolean isEngine) {
		// the response is a success -- otherwise we have been bouncing through send exceptions and never got here.
		resetConnectionFailRetries();
		
		
		
		TransactionQueue queue;
		if (isEngine)
		{
		    queue = _engineQueue;
		}
		else
		{
		    queue = _gameQueue;
		}
		
		synchronized(queue) {
			if (result != null)
			{
				ZMTransactionError err = checkForOutOfSynchError(result, respCodeError);
				respCodeError = err;
				
                if (result.has("promptSNLogin"))
                {
                    // the server asks for a social network login; not handled
                }
				
				// Out-of-sync replies skip all processing below, so their transactions stay queued
				// and waiting.
				if (err == null) {
					try {
						
						String currentUserKey = result.optString("current_user_key", null);
						if (!TextUtils.isEmpty(currentUserKey))
						{
						    _userSettings.setUserKey(currentUserKey, true);
						}
						
						if (result.optJSONObject(ZY_PARAMS) != null && result.optJSONObject(ZY_PARAMS).length() > 0) {
		                    setZyParams(result.optJSONObject(ZY_PARAMS));
		                }
						
						
						// optString returns "" for a missing key, which setZid turns into null.
						String zid = result.optString(CURRENT_USER_ZID);
						setZid(zid);
						
						
						if (result.has("server_time"))
						{
							int nowSeconds = (int)(System.currentTimeMillis()/1000);
							int serverTime = result.getInt("server_time");
							
							if (serverTime > 0)
							{
								_userSettings.setInt("server_time", serverTime);
								// The offset is server seconds minus device seconds; for example,
								// a server time of 5000 against a device time of 4990 stores 10.
								_userSettings.setInt("server_time_offset", serverTime - nowSeconds);
							}
							
						}
						
						// A JSONException here, such as a reply without "responses", skips the
						// game-update step but not the save below.
						handleResponse(result, isEngine);
						
						final JSONObject updatedGameData = (JSONObject) result.opt(UPDATE_GAME_DATA);
						if (updatedGameData != null)
						{
							Runnable _handleResponseRunnable = new Runnable() {
								public void run() {
									if (_listener != null) {
										_listener.handleGameUpdateData(updatedGameData);
									}
								}
							};
							this._callbackHandler.post(_handleResponseRunnable);

						}
					} catch (JSONException exception) {
						Log.e(TAG, "could not process response", exception);
					}
				}
			} 
			
			if (_config.getBoolean("ZMTransactionManagerSendSavedTransactionOnStartup")) {
		        // for simplicity. we just blast the entire list above and eliminate the records post response.
				saveQueuedTransactionsToDisk(isEngine);
		    }
			
			
			if (respCodeError != null) {
				if (OOSERROR.equals(respCodeError._domain)) {
					// The service responded telling us we are out of sync (e.g. sending some transaction requests over, with some sequence number that is not accepted by the service).
					performOOSOnDelegate(respCodeError, isEngine);
				} else {
					notifyListenerError(statusCode, respCodeError);
				}
			}
		}
	}

	
	
	/**
	 * An empty zid is stored as null, and settings are written only when the value differs.
	 */
	protected void setZid(String zid)
	{
		if (zid != null && zid.length() == 0)
		{
			zid = null;
		}
		if (!TextUtils.equals(_userSettings.getSocialZid(), zid))
		{
			_userSettings.setSocialZid(zid);
		}
	}
	
    /**
     * "responses" may be an array, keyed by index as a string, or an object keyed by sequence
     * number; with neither, getJSONObject throws.
     */
    private void handleResponse(JSONObject response, boolean isEngine) throws JSONException {
        Map<String, JSONObject> transactionResponses = new HashMap<String, JSONObject>();
        JSONArray respArray = response.optJSONArray("responses");
        if (respArray != null) {
            for (int i = 0, len = respArray.length(); i < len; i++) {
                transactionResponses.put(Integer.toString(i), respArray.getJSONObject(i));
            }
        } else {
            JSONObject respMap = response.getJSONObject("responses");
            Iterator<?> keys = respMap.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                transactionResponses.put(key, respMap.getJSONObject(key));
            }
        }

        handleResponse(transactionResponses, isEngine ? _engineQueue.getTransactionQueue() : _gameQueue.getTransactionQueue());
    }
    
    /**
     * Keys are sorted as strings, so "10" comes before "9". Matched transactions get the reply
     * without its authHash and are then removed from the queue; unmatched keys are only logged.
     */
    protected void handleResponse(final Map<String, JSONObject> transactionResponses, final List<ZMTransaction> queue) {
        if (transactionResponses == null || transactionResponses.size() == 0) return;
        if (queue == null || queue.size() == 0) return;
        
        Set<String> sortedKeys;
        if (transactionResponses.size() > 1) {
            sortedKeys = new TreeSet<String>();
            
            for (String key : transactionResponses.keySet())
            {
                sortedKeys.add(key);
            }
        } else {
            sortedKeys = transactionResponses.keySet();
        }
        
        for (String sequenceNum : sortedKeys) {
            JSONObject transactionResponse = transactionResponses.get(sequenceNum);
            ZMTransaction transaction = transactionWithSequenceNumber(Integer.parseInt(sequenceNum), queue, transactionResponse.optString(AUTH_HASH));

            if (transaction != null) {
                transactionResponse.remove(AUTH_HASH);
                processTransaction(transaction, transactionResponse);
                queue.remove(transaction); // processed
            } else {
                Log.w(TAG, "could not find transaction with sequence number " + sequenceNum);
            }
        }
    }

	
	
	
	/**
	 * The sequence number resets on every out-of-sync reply, but the listener is told only once
	 * until OOSHandlingComplete runs.
	 */
	void performOOSOnDelegate(ZMTransactionError err, boolean isEngine) {
		resetSequenceNumber(isEngine);
		
		if (_listener != null && !_processingOOSError) {
			_processingOOSError = true;
			_listener.handleOOSError(err._code, err._message);
		}
	}
	
	public void OOSHandlingComplete() {
		_processingOOSError = false;
	}
	
	/**
	 * Saves the engine queue, then the game queue, each under its own preference keys.
	 */
	public void cleanup() {
		this.saveQueuedTransactionsToDisk(true);
		this.saveQueuedTransactionsToDisk(false);
		killTimer();
	}

	/**
	 * Takes the charset parameter of the first Content-Type element, such as "UTF-8" from
	 * "application/json; charset=UTF-8", and falls back to ISO-8859-1 when there is none.
	 */
	private String getContentCharSet(HttpEntity entity)
	{
		if (entity == null)
		{
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		
		String charset = null;
		Header contentTypeHeader = entity.getContentType();
		if (contentTypeHeader != null)
		{
			HeaderElement[] elements = entity.getContentType().getElements();
			if (elements.length > 0)
			{
				NameValuePair charsetParam = elements[0].getParameterByName("charset");
				if (charsetParam != null)
				{
					charset = charsetParam.getValue();
				}
			}
		}
		
		// fall back to the HTTP default charset
		if (charset == null)
		{
			charset = "ISO-8859-1";
		}
		return charset;
	}

	/**
	 * Runs on the background thread with the body and user key captured when the flush was made,
	 * so later changes to the queue do not change this request.
	 */
	private class ExecuteRemoteCallRunnable implements Runnable
	{

	    private JSONObject _body;
	    private String _userKey;
		private boolean _isEngine;

	    public ExecuteRemoteCallRunnable(boolean isEngine, JSONObject body, String userKey)
	    {
	        this._isEngine = isEngine;
	        this._body = body;
	        this._userKey = userKey;
	    }
	    
	    
		public void run() {
			HttpRequestBase request = urlRequestWithBase(_config.getString("ZGameServerHostname"), _config.getString("ZMTransactionManagerDispatchAction"), null, _body, _userKey, _isEngine);
			
			HttpClient httpClient = buildHttpClient();
        	
            try {
                // Any exception, including a JSON parse error on an HTTP success, goes to the
                // failure and backoff path.
                connectionDidFinishLoading(httpClient.execute(request), _isEngine);
            } catch (Exception e) {
                Log.e(TAG, "could not read response", e);
				connectionDidFailWithError((byte) 3, _isEngine);
            } 
            
            if (_config.getBoolean("ZMTransactionManagerSendSavedTransactionOnStartup")) {
                // save so that subsequent transactions will only backup queued for dispatch transactions
                saveQueuedTransactionsToDisk(_isEngine);
            }
            
            // Must run last on every path, since it clears mBusy and lets the next batch start.
            remoteCallRunnableFinished(_isEngine);
		}
	}
    
    
    /**
     * Check if connecting with oauth token
     */
    public boolean hasOAuthToken()
    {
        // Checks only that a token is stored, not its expiry.
        return this.mOauthToken != null; 
    }
}
