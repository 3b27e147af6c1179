/*
 * A transaction that always addresses "RecordStatsController.default". Rather than sending its
 * stored parameters as they are, it rebuilds them in getParameters into a positional stats
 * payload. mStatsFunctionName must be set before getParameters runs, because it selects both the
 * key array and the defaults array from the resources reached through the stored Context.
 * ZMStatsManager sets the name right after construction.
 */
package com.meldelix.mobile.transport;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZMStatsTransaction extends ZMTransaction {


    public static final String RECORD_STATS_CONTROLLER_DEFAULT = "RecordStatsController.default";

    private static final String TAG = ZMStatsTransaction.class.getSimpleName();

    public static final String SIGNED_PARAMS = "signedParams";

    protected Context mContext;

    /**
     * Only its getter and setter touch this field; getParameters does not read it.
     */
    private JSONObject mRequestParams;

    private String mStatsFunctionName;

    public JSONObject getRequestParams() {
        return mRequestParams;
    }

    public String getStatsFunctionName() {
        return mStatsFunctionName;
    }

    public void setRequestParams(JSONObject pRequestParams) {
        mRequestParams = pRequestParams;
    }

    public void setStatsFunctionName(String pStatsFunctionName) {
        mStatsFunctionName = pStatsFunctionName;
    }

    //=============================================================================================
    // methods
    //=============================================================================================

    //---------------------------------------------------------------------------------------------
    // lifecycle
    //---------------------------------------------------------------------------------------------

    public ZMStatsTransaction(Context ctx, JSONObject parameters, ZMTransactionListener listener) {
        super(parameters, listener);
        mContext = ctx;
    }

    //---------------------------------------------------------------------------------------------
    // other
    //---------------------------------------------------------------------------------------------

    @Override
    public String getControllerFunctionName() {
        // Overrides the base "controller.function" join, so the stats function name never appears
        // in the controller path.
        return RECORD_STATS_CONTROLLER_DEFAULT;
    }

    @Override
    public JSONObject getParameters() {


        // Both arrays come from resources keyed by the stats function name, and they are read by
        // the same index i.
        String[] paramarray = mContext.getResources().getStringArray(ZMTransactionConstants.sZTrackArrayKeyMap.get(mStatsFunctionName));
        String[] defArray = mContext.getResources().getStringArray(ZMTransactionConstants.sZTrackArrayDefaultsMap.get(mStatsFunctionName));
        int l = paramarray.length;
        int i = 0;
        JSONArray innerJData = new JSONArray();
        if (defArray == null) {
            Log.d(TAG, "Parameters in StatsFunctions.plist should be mentioned in an array and have a default value.");
        }
        for (i = 0; i < l; i++) {
            try {
                // Keys are walked in resource order. A present key adds its value as a string. A
                // missing key adds "" unless its default is "uid", in which case it is left out
                // and later values shift left. Example: keys ["a","b","c"], defaults
                // ["x","uid","y"], params {"a":"1"} give data ["1","",0].
                if (_parameters.has(paramarray[i])) {
                    innerJData.put(_parameters.getString(paramarray[i]));
                } else if (!"uid".equals(defArray[i])) {
                    innerJData.put("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A trailing 0 is always appended after the positional values.
        innerJData.put(0);
        //--Add stats.
        JSONObject statItem = new JSONObject();
        // The result has the shape {"stats":[{"statfunction":name,"data":[...]}]} and holds one
        // stat item per transaction.
        JSONObject statsData = new JSONObject();
        try {
            statItem.put("statfunction", mStatsFunctionName);
            statItem.put("data", innerJData);
            JSONArray statsArray = new JSONArray();
            statsArray.put(statItem);
            statsData.put("stats", statsArray);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON Exception in getParameters", e);
        }
        return statsData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + mStatsFunctionName + ", #" + getSequenceNumber();
    }
}
