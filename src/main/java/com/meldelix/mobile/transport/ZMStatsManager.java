/*
 * Factory for ZMStatsTransaction objects. It only builds and returns them and never sends them.
 * Most methods pass a stats function name and a positional string array to buildStatsTransaction.
 * That method maps each argument to a key taken from a string-array resource whose id comes from
 * ZMTransactionConstants.sZTrackArrayKeyMap. setUserExperiment, experimentGoal and milestone
 * instead fill fixed keys by hand and call buildTransactionWithParams directly. The Context given
 * to the constructor serves those resource lookups and is handed to every transaction built.
 */
package com.meldelix.mobile.transport;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMStatsManager {

    private static final String TAG = ZMStatsManager.class.getSimpleName();

    public static final String ZSTATS_FUNCTION_SET_USER_EXPERIMENT_VARIANT = "setUserExperimentVariant";
    public static final String ZSTATS_FUNCTION_EXPERIMENT_GOAL = "experimentGoal";
    public static final String ZSTATS_FUNCTION_MILESTONE = "milestone";

    public static final String TEST_NAME = "testName";
    public static final String MILESTONE = "milestone";
    public static final String VALUE = "value";
    public static final String VARIANT = "variant";
    public static final String GOALNAME = "goalName";
    public static final String EXTRA_VALUE = "extraValue";
    public static final String RATE = "rate";
    public static final String UID = "uid";

    public static class ZStatsCountArg
    {
        public static int kCountArgCounter = 0;
    }


    public static class ZAppStartupEvent
    {
        /**
         * Event codes run from 0 to 4, and kZAppMAX_EVENT equals their count.
         */
        public static final int kZAppStartupEventLaunch = 0;
        public static final int kZAppStartupEventLogin = 1;
        public static final int kZAppStartupEventLoginClick = 2;
        public static final int kZAppStartupEventSession = 3;
        public static final int kZAppStartupEventStart = 4;
        public static final int kZAppMAX_EVENT = 5;
    }


    public ZMStatsTransaction visit(String[] pCounter) {
        return buildStatsTransaction("visit", pCounter, null);
    }

    public ZMStatsTransaction count(String[] pCounter) {
        return buildStatsTransaction("count", pCounter, null);
    }

    public ZMStatsTransaction countSample(int pRate, String[] pCounter) {
        JSONObject params = new JSONObject();
        try {
            // The rate is stored as a string under "rate" before the counter arguments are added
            // to the same object, so an argument whose resource key is also "rate" would replace
            // it.
            params.put(RATE, java.lang.Integer.toString(pRate));
        } catch (JSONException e) {
            Log.e(TAG, "could not construct countSample stats tx", e);
        }
        return buildStatsTransaction("countSample", pCounter, params);
    }

    public ZMStatsTransaction countDtlSampleWithParams(String[] pCounter) {
        // The function name sent is "countDtlSample", which also selects the key array.
        return buildStatsTransaction("countDtlSample", pCounter, null);
    }

    public ZMStatsTransaction demographic(String[] pId) {
        return buildStatsTransaction("demographic", pId, null);
    }

    public ZMStatsTransaction associate(String[] pKey) {
        return buildStatsTransaction("associate", pKey, null);
    }

    public ZMStatsTransaction perf(String[] pMetric) {
        return buildStatsTransaction("perf", pMetric, null);
    }

    public ZMStatsTransaction setUserExperiment(String pTestName, String pVariant) {
        JSONObject params = new JSONObject();
        try {
            params.put(TEST_NAME, pTestName);
            params.put(VARIANT, pVariant);
        } catch (JSONException e) {
            Log.e(TAG, "could not construct setUserExperiment stats tx", e);
        }
        // These keys do not go through the resource key array. They must still match what
        // ZMStatsTransaction.getParameters looks up for this function name.
        return buildTransactionWithParams(params, ZSTATS_FUNCTION_SET_USER_EXPERIMENT_VARIANT);
    }

    public ZMStatsTransaction experimentGoal(String pTestName, String pGoalName, String pExtraValue) {

        JSONObject params = new JSONObject();
        try {
            params.put(TEST_NAME, pTestName);
            params.put(GOALNAME, pGoalName);
            params.put(EXTRA_VALUE, pExtraValue);
        } catch (JSONException e) {
            Log.e(TAG, "could not construct experiment goal stats tx", e);
        }
        return buildTransactionWithParams(params, ZSTATS_FUNCTION_EXPERIMENT_GOAL);
    }

    public ZMStatsTransaction milestone(String pMilestone, String pValue, String pZid) {
        JSONObject params = new JSONObject();
        try {
            params.put(MILESTONE, pMilestone);
            params.put(VALUE, pValue);
            params.put(UID, pZid);
        } catch (JSONException e) {
            Log.e(TAG, "could not construct milestone stats tx", e);
        }

        return buildTransactionWithParams(params, ZSTATS_FUNCTION_MILESTONE);
    }

    public ZMStatsTransaction social(String[] pVerb) {
        return buildStatsTransaction("social", pVerb, null);
    }

    public ZMStatsTransaction economy(String[] pCurrency) {
        return buildStatsTransaction("economy", pCurrency, null);
    }

    public ZMStatsTransaction ztrackMessageFromTo(String[] pTo) {
        return buildStatsTransaction("ztrackMessageFromTo", pTo, null);
    }

    public ZMStatsTransaction ztrackMessageClick(String[] pFromUid) {
        return buildStatsTransaction("ztrackMessageClick", pFromUid, null);
    }

    public ZMStatsTransaction ztrackLevel(String[] pLevel) {
        // The function name used for both lookup and sending is "level".
        return buildStatsTransaction("level", pLevel, null);
    }

    public ZMStatsTransaction countStartupEvent(int event) {
        // Every case, including default, returns associate(null) and ignores the event. With null
        // arguments, buildStatsTransaction adds no keys, giving an "associate" transaction with an
        // empty parameters object.
        switch (event) {
            case ZAppStartupEvent.kZAppStartupEventLogin:
            case ZAppStartupEvent.kZAppStartupEventLoginClick:
            case ZAppStartupEvent.kZAppStartupEventSession:
            case ZAppStartupEvent.kZAppStartupEventStart:
            case ZAppStartupEvent.kZAppStartupEventLaunch:
            default:
                return associate(null);
        }
    }

    //=============================================================================================
    // private field declarations
    //=============================================================================================

    private Context mContext;

    //=============================================================================================
    // methods
    //=============================================================================================

    //---------------------------------------------------------------------------------------------
    // lifecycle
    //---------------------------------------------------------------------------------------------

    public ZMStatsManager(Context ctx) {
        // The context must be non-null before any builder runs, since each builder reads resources
        // through it or passes it on.
        mContext = ctx;
    }

    //---------------------------------------------------------------------------------------------
    // overridable hooks
    //---------------------------------------------------------------------------------------------

    protected void flushQueue() {
    }

    protected String currentUserIDAsNSString() {
        // Returns null in this class; subclasses can override it.
        return null;
    }

    //---------------------------------------------------------------------------------------------
    // other
    //---------------------------------------------------------------------------------------------

    protected ZMStatsTransaction buildTransactionWithParams(JSONObject pParams, String pFunctionName) {
        // This only builds the transaction and never queues or sends it; the caller must do that.
        ZMStatsTransaction stx = new ZMStatsTransaction(mContext, pParams, null);
        stx.setStatsFunctionName(pFunctionName);

        return stx;
    }

    /**
     * A non-null pOpt is filled in place and becomes the transaction's parameters object.
     */
    protected ZMStatsTransaction buildStatsTransaction(String pFunctionName, String[] pArgs, JSONObject pOpt) {
        JSONObject params;
        if (pOpt != null) {
            params = pOpt;
        } else {
            params = new JSONObject();
        }
        // The map yields the id of a string-array resource listing this function's parameter keys
        // in argument order.
        String[] paramarray = mContext.getResources().getStringArray(ZMTransactionConstants.sZTrackArrayKeyMap.get(pFunctionName));
        try {
            // Null arguments add no keys. Otherwise pArgs must not be longer than the key array,
            // because index i reads both arrays.
            int l = pArgs == null ? 0 : pArgs.length;
            for (int i = 0; i < l; i++) {
                if ((pArgs.length - 1) < i) {//If less than 'i', put dummy "".
                    params.put(paramarray[i], "");
                } else {
                    // Example: keys ["a","b","c"] with args ["x","y"] give {"a":"x","b":"y"}. Key
                    // "c" stays absent, and getParameters later fills it by position.
                    params.put(paramarray[i], pArgs[i]);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception for buildStatsTransaction", e);
        }
        // Function names are stored as given, so getParameters can look up the same resource
        // arrays again.
        return buildTransactionWithParams(params, pFunctionName);
    }

}
