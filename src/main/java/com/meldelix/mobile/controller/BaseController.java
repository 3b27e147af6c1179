/*
 * Central controller that builds the app-wide managers, opens two SQLite databases shipped as
 * assets, and forwards tracking calls to a transaction queue. onCreate constructs the stats,
 * transaction, asset, message, ad, promotion, location and survey managers, then calls
 * reInitDatabasesIfNecessary. That call copies each database from assets to device storage when it
 * is missing or the package version is newer than the one recorded in user settings, opens it, and
 * notifies a change hook. Subclasses supply the config, user settings, callback handler and push
 * manager. The stats methods turn their arguments into transactions through the stats manager and
 * hand them to the transaction manager, so onCreate must run before any of them.
 */
package com.meldelix.mobile.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.Handler;
import android.util.Log;

import com.meldelix.mobile.ads.ZMAdNetworkManager;
import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobile.config.IKeyValueChangeListener;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.location.ZMLocationRecordManager;
import com.meldelix.mobile.message.ZMSimpleMessageManager;
import com.meldelix.mobile.notification.ZMPushNotificationManager;
import com.meldelix.mobile.promo.ZMPromotionManager;
import com.meldelix.mobile.survey.ZMSurveyManager;
import com.meldelix.mobile.transport.ZMStatsManager;
import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionManager;
import com.meldelix.toybox.VersionUtil;
import com.meldelix.toybox.utils.CurrentDevice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;

public abstract class BaseController implements IKeyValueChangeListener {

  private final static String TAG = BaseController.class.getSimpleName();

  private static final boolean DEBUG_LOGGING = false;
  /**
   * Asset name and cache file name of the main database; loadProtoDatabase uses it for both.
   */
  private static String PROTO_DB_NAME = "proto.db.jet";

  public static final String ACTION_SHOW_SIMPLE_MESSAGES          = "com.meldelix.zooville.SHOW_SIMPLE_MSG";
  public static final String ACTION_SHOW_SURVEY                   = "com.meldelix.zooville.SHOW_SURVEY";

  public static final String ACTION_SHOW_SERVER_DOWN_ERROR        = "com.meldelix.zooville.ACTION_SHOW_SERVER_DOWN_ERROR";
  public static final String ACTION_SHOW_TOO_MANY_SERVER_ERRORS    = "com.meldelix.zooville.ACTION_SHOW_TOO_MANY_SERVER_ERRORS";
  public static final String ACTION_SHOW_APP_START_ERROR            = "com.meldelix.zooville.ACTION_SHOW_APP_START_ERROR";
  public static final String ACTION_SHOW_NETWORK_AUTH_ERROR       = "com.meldelix.zooville.ACTION_SHOW_NETWORK_AUTH_ERROR";
  public static final String ACTION_SHOW_FORCED_UPGRADE        = "com.meldelix.zooville.ACTION_SHOW_FORCED_UPGRADE";
  public static final String ACTION_SHOW_NETWORK_CONNECT_ERROR        = "com.meldelix.zooville.ACTION_SHOW_NETWORK_CONNECT_ERROR";


  /**
   * Main database; null until loadProtoDatabase runs, and still null if copying or opening failed.
   */
  private SQLiteDatabase _db;
  private SQLiteDatabase _localizationDb;

  protected final Context _context; 
  
  private ZMStatsManager _statsManager;
  
  private ZMTransactionManager _transactionService;

  protected long _timeLoadingInit;
  
  private ZMAssetsManager _assetManager;
  
  private ZMSimpleMessageManager _messageManager;

  private ZMAdNetworkManager _adNetworkManager;

  private ZMPromotionManager    _promoManager;

  private ZMLocationRecordManager _locationRecordManager;

  private ZMSurveyManager    _surveyManager;

  /**
   * Built only by onLocalizationDatabaseChanged, so isControllerOk stays false until the
   * localization database has been loaded at least once.
   */
  private ZMLocalization _locManager = null;

  /**
   * Filled by logSQLiteQuery with each distinct query text (bind values substituted) while SQL
   * dumping is enabled; as a set it keeps one entry per identical query.
   */
  private HashSet<String> uniqueSqlQueries = new HashSet<String>();

  public BaseController(Context context)
  {
    super();
    _context = context;
  }

  public void onCreate()
  {
    // The stats manager is built first because the transaction manager keeps it, and the
    // transaction manager comes next because the promotion and location managers below fetch it
    // through getTransactionManager(), and they would get null if this ran later.
    _statsManager = new ZMStatsManager(_context);
    _transactionService = new ZMTransactionManager(_context, getConfig(), 
        _statsManager, getUserSettings(), getTransactionListenerCallbackHandler());

    _assetManager = new ZMAssetsManager(_context);
    // Runs right after the asset manager is built, before any database copy below.
    _assetManager.cleanUpStaleVersionedFiles();
    _messageManager = new ZMSimpleMessageManager();
    _adNetworkManager = new ZMAdNetworkManager(_context);
    _promoManager = new ZMPromotionManager(getTransactionManager());
    _locationRecordManager = new ZMLocationRecordManager(_context,getTransactionManager());
    _surveyManager = new ZMSurveyManager();
  
    // Last step, so the change hooks it triggers run after every manager above exists.
    reInitDatabasesIfNecessary();
  }
  
  public abstract Handler getTransactionListenerCallbackHandler();

  /**
   * Get the base config
   */
  public abstract BaseConfig getConfig();
  
  public abstract BaseUserSettings getUserSettings();
  
  public void onMainActivityDestroyed(Activity instance)
  {
  }

  /**
   * Ends the whole process with exit code 0 rather than resetting any state in place.
   */
  public void resetGame()
  {
    System.exit(0);
  }

  /**
   * Both handles must be non-null and open; a failed copy or open leaves a handle null, which
   * makes this false.
   */
  public boolean areDatabasesOk()
  {
    return _db != null && _localizationDb != null && _db.isOpen() && _localizationDb.isOpen();
  }
  
  protected boolean isControllerOk()
  {
	  return _locManager != null;
  }

  public boolean isEverythingOk()
  {
	  return areDatabasesOk() && isControllerOk();
  }
  
  /**
   * The localization database is handled before the main one, and each reload is followed by its
   * change hook so dependents see the new handle; a database that is already open is left
   * untouched. The result is false if either database still failed to open.
   */
  public boolean reInitDatabasesIfNecessary()
  {
    if (_localizationDb == null || !_localizationDb.isOpen())
    {
      loadLocalizationDatabase();
      onLocalizationDatabaseChanged(_localizationDb);
    }
        
    
    if (_db == null || !_db.isOpen())
    {
      loadProtoDatabase();
      onProtoDatabaseChanged(_db);
    }
    
    return areDatabasesOk();
  }

  protected void onProtoDatabaseChanged(SQLiteDatabase dbWriteDb)
  {
  }
  
  protected void onLocalizationDatabaseChanged(SQLiteDatabase localizationDb)
  {
    _locManager = new ZMLocalization(localizationDb);
    _locManager.initializeLocalization(Locale.getDefault().getLanguage());
  }

  protected void loadProtoDatabase()
  {
    // SQL dumping needs developer mode, a DumpSql entry in the config, and that entry being true;
    // hasConfig is checked first so getBoolean is only asked for a key that exists.
    _db = loadDatabase(PROTO_DB_NAME, 
        getConfig().isDeveloperMode()
          && getConfig().hasConfig("DumpSql")
          && getConfig().getBoolean("DumpSql"));
  }
  
  /**
   * Picks the asset for the device language but always caches under the language-specific name.
   * For example, with language "fr" and a localization_fr.db.jet asset smaller than 16384 bytes or
   * missing, the fallback asset (for example localization_en.db.jet) is copied to a cache file
   * named localization_fr.db.jet.
   */
  protected void loadLocalizationDatabase()
  {
    String assetDbFileName = "localization_" + Locale.getDefault().getLanguage() + ".db.jet";
    String cacheDbFileName = assetDbFileName;
    try
    {
      AssetFileDescriptor afd = _context.getAssets().openFd(assetDbFileName);
      // fall back to a default database if the asset is too small
      if (afd.getLength() < 16384)
      {
    	  assetDbFileName = getDefaultLocalizationDatabaseFileName();
      }
    }
    catch (IOException e)
    {
    	assetDbFileName = getDefaultLocalizationDatabaseFileName();
    }

    _localizationDb = loadDatabase(assetDbFileName, cacheDbFileName, false);
  }

  /**
   * Returns "localization_en.db.jet" when the asset list cannot be read or is empty; otherwise
   * scans the root asset names from last to first and returns the first that matches the pattern,
   * or null if none does. In the pattern the dots are regex wildcards, not literal periods.
   */
  private String getDefaultLocalizationDatabaseFileName()
  {
      String defaultFileName = "localization_en.db.jet";
      String[] list;
      try
      {
        list = _context.getAssets().list("");
      }
      catch (IOException ex)
      {
    	list = null;
      }

      if ((list == null) || (list.length == 0))
      {
      	return "localization_en.db.jet";
      }

      for (int i=list.length-1; i>=0; --i)
      {
    	defaultFileName = list[i];
        if (defaultFileName.matches("localization.*.db.jet"))
        {
          return defaultFileName;
        }
      }

      return null;
    }
  
  //Open database file. If the file doesn't exist already, copy from assets and open.
  private SQLiteDatabase loadDatabase(String oldFileName, boolean debugQueries)
  {
    return loadDatabase(oldFileName, oldFileName, debugQueries);
  }

  //Open database file. If the file doesn't exist already, copy from assets and open.
  private SQLiteDatabase loadDatabase(String oldFileNameInAssets, String newFileName, boolean debugQueries)
  {
    // A null result is treated as "no usable cached copy" and triggers a copy from assets.
    File databaseFile = CurrentDevice.getExistingCacheFile(_context, newFileName, 16384L);
  
    // The version key is built from the asset name, not the cache name, so in the fallback case
    // the recorded version belongs to the fallback asset; the default "0" applies when nothing was
    // recorded yet.
    String currentVersion = getUserSettings().getString(oldFileNameInAssets + ".VERSION", "0");
    String latestVersion = CurrentDevice.getPackageVersionName(_context);
    
    // If we don't have the database, copy it. If we have it and we're upgrading, copy it
    if (databaseFile == null || VersionUtil.compareVersion(latestVersion, currentVersion) == 1)
    {
      databaseFile = copyDatabaseFromAssets(oldFileNameInAssets, newFileName);
      if (databaseFile != null)
      {
        // The version is recorded only after a successful copy, so a failed copy is attempted
        // again on the next load.
        getUserSettings().setString(oldFileNameInAssets + ".VERSION", latestVersion);
      }
    }
    SQLiteDatabase.CursorFactory factory = null;
    // When dumping is on, every cursor creation logs the query with its values and the current
    // call stack, then builds the same SQLiteCursor a null factory would give.
    if (debugQueries)
    {
      factory = new SQLiteDatabase.CursorFactory()
      {
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query)
        {
          logSQLiteQuery(query);
          Log.v("SQLQuery", showCallStack());
          return new SQLiteCursor(db, masterQuery, editTable, query);
        }
      };
    }
    
    SQLiteDatabase db = null;
    if (databaseFile != null && databaseFile.exists())
    {
      try
      {
        // Opened read-write; any failure is logged and the method returns null instead of
        // throwing.
        db = SQLiteDatabase.openDatabase(databaseFile.getPath(), factory, SQLiteDatabase.OPEN_READWRITE);
      }
      catch (Exception e)
      {
        Log.e(TAG, "Could not open database", e);
      }
    }
    
    return db;
  }
  
  /**
   * Builds one line of "class.method:line, " entries for the current thread, skipping the first
   * two entries of the trace.
   */
  public String showCallStack()
  {
    StringBuilder sb = new StringBuilder();
    StackTraceElement[] ste = Thread.currentThread().getStackTrace();
    for (int i = 2; i < ste.length; i++)
    {
      StackTraceElement e = ste[i];
      String classname = e.getClassName();
      String methodName = e.getMethodName();
      int location = e.getLineNumber();
      sb.append("\t"+classname+"."+methodName+":"+location+", ");
    }
    return sb.toString();
  }
  
  /**
   * Reads the private mBindArgs field of SQLiteQuery through reflection, replaces each "?" in
   * order with the matching value, strips the leading "SQLiteQuery: " text and stores the result;
   * any exception, such as the field being absent, is ignored and nothing is stored.
   */
  private void logSQLiteQuery(SQLiteQuery query)
  {
    try
    {
      Field field = SQLiteQuery.class.getDeclaredField("mBindArgs");
      field.setAccessible(true);
      StringBuilder builder = new StringBuilder(query.toString());
      Object obj = field.get(query);
      if (obj != null)
      {
        String[] arr = (String[]) obj;
        for (int i = 0; i < arr.length; i++)
        {
          int index = builder.indexOf("?");
          builder.replace(index, index+1, arr[i]);
        }
      }
      builder.delete(0, "SQLiteQuery: ".length());
      String sql = builder.toString();
      uniqueSqlQueries.add(sql);
    }
    catch (Exception e)
    {
    }
  }
  
  /**
   * 
   * @param oldFileName
   * @param newFileName if you're copying from oldFileName to newFileName
   * @return the copied file, or null on failure
   */
  protected File copyDatabaseFromAssets(String oldFileName, String newFileName)
  {
    File file = copyDatabaseFromAssets(oldFileName, newFileName, false);
    if (file == null)
      file = copyDatabaseFromAssets(oldFileName, newFileName, true);

    return file;
  }
  
  /**
   * 
   * 
   * @param oldFileName
   * @param newFileName if you're copying from oldFileName to newFileName
   * @param preferInternal
   * @return the copied file, or null on failure
   */
  protected File copyDatabaseFromAssets(String oldFileName, String newFileName, boolean preferInternal)
  {
    boolean success = false;
    InputStream input = null;
    OutputStream output = null;
    File file = null;
    try
    {
      String location = CurrentDevice.getSpecificDefaultStorageLocation(_context, preferInternal);
      if (location == null)
      {
        return null;
      }
      input = _context.getAssets().open(oldFileName);
      
      file = new File(location, newFileName);
      output = CurrentDevice.getCacheFileOutputStream(file);
      // A null stream from getCacheFileOutputStream counts as failure and is logged, not thrown.
      if (output != null)
      {
        byte[] buffer = new byte[1024 * 8];// 8k
        int size;
        while ((size = input.read(buffer)) > 0)
        {
          output.write(buffer, 0, size);
        }

        output.flush();

        success = true;
      }
      else
      {
        Log.e(TAG, "could not copy database " + oldFileName + " to " + (preferInternal ? "internal" : "external") + " storage");
      }
    }
    catch (IOException e)
    {
      Log.e(TAG, "could not copy database " + oldFileName + " to " + (preferInternal ? "internal" : "external") + " storage", e);
      success = false;
    }
    finally
    {
      try
      {
        if (output != null)
        {
          output.close();
        }
      }
      catch (Throwable e)
      {
      }
      try
      {
        if (input != null)
        {
          input.close();
        }
      }
      catch (Throwable e)
      {
      }
    }

    // On failure any partly written file is deleted, so callers only ever get a complete copy or
    // null.
    if (!success)
    {
      if (file != null)
      {
        file.delete();
      }
      file = null;
    }

    return file;
  }


  public void visit(String... pParams)
  {
    sendTransaction(_statsManager.visit(pParams), true);
  }
  
  public void count(String... pParams)
  {
    sendTransaction(_statsManager.count(pParams), true);
  }
  
  /**
   * Sends nothing when called with no arguments. Otherwise the debug counter name goes first and
   * the stats transaction is sent immediately: countDebug("a", "b") counts
   * {"dreamzoo_android_debug", "a", "b"}.
   */
  public void countDebug(String... pParams)
  {
    if (pParams.length < 1)
      return;
    
    String[] realParams = pParams.clone();
    String[] debugParams = new String[realParams.length + 1];
    debugParams[0] = "dreamzoo_android_debug";
    for (int i = 0; i < realParams.length; i++)
    {
      debugParams[i + 1] = realParams[i];
    }
    
    sendTransactionImmediately(_statsManager.count(debugParams), true);
  }

  
  public void countImmediately(String... pParams)
  {
    sendTransactionImmediately(_statsManager.count(pParams), true);
  }
  public void countSample(int pRate, String[] pCounter)
  {
    sendTransaction(_statsManager.countSample(pRate, pCounter), true);
  }
  public void countDtlSampleWithParams(String... pParams)
  {
    sendTransaction(_statsManager.countDtlSampleWithParams(pParams), true);
  }

  public void demographic(String... pParams)
  {
    sendTransaction(_statsManager.demographic(pParams), true);
  }
  
  public void associate(String... pKey)
  {
    sendTransaction(_statsManager.associate(pKey), true);
  }
  
  public void perf(String... pMetric)
  {
    sendTransaction(_statsManager.perf(pMetric), true);
  }
  
  public void setUserExperiment(String pTestName, String pVariant)
  {
    sendTransaction(_statsManager.setUserExperiment(pTestName, pVariant), true);
  }

  public void experimentGoal(String pTestName, String pGoalName, String pExtraValue)
  {
    sendTransaction(_statsManager.experimentGoal(pTestName, pGoalName, pExtraValue), true);
  }
  
  public void milestone(String pMilestone, String pValue, String pZid)
  {
    sendTransaction(_statsManager.milestone(pMilestone, pValue, pZid), true);
  }
  
  public void social(String[] pVerb)
  {
    sendTransaction(_statsManager.social(pVerb), true);
  }
  
  public void economy(String... pParams)
  {
    sendTransaction(_statsManager.economy(pParams), true);
  }
  public void ztrackMessageFromTo(String... pTo)
  {
    sendTransaction(_statsManager.ztrackMessageFromTo(pTo), true);
  }
  public void ztrackMessageClick(String... pFromUid)
  {
    sendTransaction(_statsManager.ztrackMessageClick(pFromUid), true);
  }
  public void ztrackLevel(String[] pLevel)
  {
    sendTransaction(_statsManager.ztrackLevel(pLevel), true);
  }
  public void countStartupEvent(int event)
  {
    sendTransaction(_statsManager.countStartupEvent(event), true);
  }
  
  /**
   * Returns null until onCreate has run.
   */
  public ZMTransactionManager getTransactionManager()
  {
    return _transactionService;
  }
  
  /** Add any transaction to the queue.
   *
   * @param trans The ZMTransaction object that this request will have
   * @param stats true if this is a stats transaction
   */
  public synchronized void sendTransaction(ZMTransaction trans, boolean stats)
  {
    getTransactionManager().addTransaction(trans, false, stats);
  }
  public synchronized void sendAllTransactions(ZMTransaction[] transactions, boolean stats)
  {
    getTransactionManager().addAllTransactions(transactions, false, stats);
  }
  
  /**
   * Overloads without a stats argument mark the transaction as non-stats.
   */
  public synchronized void sendTransaction(ZMTransaction trans)
  {
    sendTransaction(trans, false);
  }
  public synchronized void sendAllTransactions(ZMTransaction[] transactions)
  {
    sendAllTransactions(transactions, false);
  }
  
  /** Add any transaction to the queue, flagged to be sent immediately.
   *
   * @param trans The ZMTransaction object that this request will have
   */
  public synchronized void sendTransactionImmediately(ZMTransaction trans)
  {
    getTransactionManager().addTransaction(trans, true, false);
  }
  
  /** Add any transaction to the queue, flagged to be sent immediately.
   *
   * @param trans The ZMTransaction object that this request will have
   * @param stats true if this is a stats transaction
   */
  public synchronized void sendTransactionImmediately(ZMTransaction trans, boolean stats)
  {
    BaseController.this.getTransactionManager().addTransaction(trans, true, stats);
  }

  public long getTimeLoadingInit()
  {
    return _timeLoadingInit;
  }

  public void setTimeLoadingInit(long timeLoadingInit)
  {
    _timeLoadingInit = timeLoadingInit;
  }

  /**
   * Does nothing here.
   */
  @Override
  public void keyChanged(String scope, String key, Object newVal, Object oldVal)
  {
  }
  
  public abstract ZMPushNotificationManager getPushNotificationManager();

  /////////////////////////////////////////////////////////////////////////
  // getter setters
  /////////////////////////////////////////////////////////////////////////

  public ZMAssetsManager getAssetManager()
  {
    return _assetManager;
  }
  /**
   * @return the _promoManager
   */
  public ZMPromotionManager getPromotionManager()
  {
    return _promoManager;
  }
  /**
   * @return the _surveyManager
   */
  public ZMSurveyManager getSurveyManager()
  {
    return _surveyManager;
  }
  public ZMLocalization getLocalizationManager()
  {
    return _locManager;
  }

  public ZMLocationRecordManager getLocationRecordManager()
  {
    return _locationRecordManager;
  }

  public ZMSimpleMessageManager getMessageManager()
  {
    return _messageManager;
  }

  public SQLiteDatabase getSQLProtoDatabase()
  {
    return _db;
  }

  public SQLiteDatabase getSQLLocalizationDatabase()
  {
    return _localizationDb;
  }

  public ZMAdNetworkManager getAdNetworkManager()
  {
    return _adNetworkManager;
  }

  /** Resets the transaction manager and empties its queue.
   */
  public void retryAfterNetworkError()
  {
    getTransactionManager().resetAndEmptyQueue();
  }
}
