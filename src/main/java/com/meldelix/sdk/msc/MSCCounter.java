package com.meldelix.sdk.msc;

import com.meldelix.sdk.util.ConnectionListener;
import com.meldelix.sdk.util.ConnectionManager;
import com.meldelix.sdk.util.DAPIEncoder;
import com.meldelix.sdk.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The MSC Counter is responsible for notifying clients of pending cross promo messages
 */
public class MSCCounter
{
    /* PRIVATE STATIC DATA */

    private static final String TAG = MSCCounter.class.getSimpleName();
    
    private static final boolean DEBUG_LOGGING = false;
    
    private static final String SNID_FB = "1";
    private static final String SNID_MELDELIX = "18";
    private static final String ANDROID_CLIENT_ID = "3";

    /* PUBLIC METHODS */

    /**
     * Gets the number of pending messages in the xpromo inbox for the app user
     * @param gameId the gameId of the parent game
     * @param fbUid, the Facebook uid of the player
     * @param fbAccessToken the FB accessToken of the player
     * @param fbExpires the expiration date of the FB token
     * @param zid the zid of the player
     * @param masterZid the master zid of the player
     * @param lastViewed the start time filter for counted messages
     * @param callback to update count when a response comes back
     */
    public void getInboxCount(String gameId, String fbUid, String fbAccessToken, String fbExpires, String zid, String masterZid,
    		String lastViewed, XPromoCountListener callback) throws Exception
    {
        // The header list stays empty; it is passed so ConnectionManager receives a non-null list.
        ArrayList<Header> headers = new ArrayList<Header>();

        // The current time in milliseconds, as a decimal string, is sent as the request's tps
        // value, e.g. 1700000000000 becomes "1700000000000".
        long id = System.currentTimeMillis();
        String dataTps = Long.toString(id);

        /*
         * Parameter payload
         */
        JSONObject params = new JSONObject();
        params.put("snId", SNID_FB);
        params.put("snuId", fbUid);
        params.put("displaySnid", SNID_FB);

        params.put("clientId", ANDROID_CLIENT_ID);
        params.put("caller_gameId", gameId);
        params.put("masterZid", masterZid);

        // The server expects a list of game ids even though only the caller's own game is queried,
        // so the list always holds exactly one entry.
        JSONArray gameIds = new JSONArray();
        gameIds.put(0, gameId);
        params.put("gameIDs", gameIds);

        JSONObject filters = new JSONObject();
        // An empty or null lastViewed leaves the filters object empty, so all pending messages are
        // counted rather than filtering on an empty start time.
        if (lastViewed != null && lastViewed.length() > 0) {
            filters.put("startTime", lastViewed);
        }
        params.put("filters", filters);

        /*
         * Session object
         */
        JSONObject session = new JSONObject();
        // Session fields identify the Facebook user; oauth is sent as a boolean true, not a
        // string.
        session.put("access_token", fbAccessToken);
        session.put("oauth", true);
        session.put("user_id", fbUid);
        /*
         * Misc calculated parameters
         */
        String appId = gameId;
        // The user key joins the network id and uid with a colon, e.g. fbUid "12345" gives
        // "1:12345".
        String userKey = SNID_FB + ":" + fbUid;

        // fbExpires and zid are accepted but never placed in the request.
        String dataJson = DAPIEncoder.encode("sgs.getRequestCount", params.toString(), dataTps, appId, SNID_FB, session.toString(), userKey, null);

        ConnectionManager mgr = ConnectionManager.getInstance();
        mgr.httpPost(dataJson, headers, null, new InboxResponseHandler(callback));
    }
    
    /**
     * Gets the number of pending messages in the xpromo inbox for a Meldelix-network user
     */
    public void getInboxCount(String gameId, String zid, String masterZid, String lastViewed,
    		XPromoCountListener callback) throws Exception
    {
    	// This overload sends no session object or user key, and no snuId, so the request is tied
    	// to the player only through masterZid.
    	ArrayList<Header> headers = new ArrayList<Header>();
    	
    	long id = System.currentTimeMillis();
    	String dataTps = Long.toString( id );
    	
    	/*
    	 * Parameter payload
    	 */
    	JSONObject params = new JSONObject();
    	params.put("snId", SNID_MELDELIX);
        params.put("displaySnid", SNID_MELDELIX);
    	params.put("clientId", ANDROID_CLIENT_ID);
    	params.put("caller_gameId", gameId);
    	params.put("masterZid", masterZid);

    	JSONArray gameIds = new JSONArray();
        gameIds.put(0, gameId);
        params.put("gameIDs", gameIds);
    	
    	JSONObject filters = new JSONObject();
    	if(lastViewed != null && lastViewed.length() > 0)
    	{
    		filters.put("startTime", lastViewed);
    	}
    	params.put("filters", filters);
    	
    	/*
    	 * Misc calculated parameters
    	 */
    	String appId = gameId;

    	// The session and user key arguments are null here, unlike the Facebook overload.
    	String dataJson = DAPIEncoder.encode("sgs.getRequestCount", params.toString(),
                dataTps, appId, SNID_MELDELIX, null, null, null);
    	ConnectionManager mgr = ConnectionManager.getInstance();
    	mgr.httpPost(dataJson, headers, null, new InboxResponseHandler(callback));
    }

    /* PRIVATE METHODS & INNER CLASSES */

    class InboxResponseHandler implements ConnectionListener
    {
        /**
         * Receives the count only on a fully successful parse; on any error nothing is delivered,
         * so callers must not wait on it.
         */
        private final XPromoCountListener mListener;

        public InboxResponseHandler(XPromoCountListener listener)
        {
            mListener = listener;
        }

        @Override
        public void onConnection(int statusCode, InputStream content, HttpMessage msg)
        {
            /**
             * Read the result of the request from the server
             */
            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
            // Lines are rejoined with a newline after each, so the string differs from the raw
            // body only in line endings.
            StringBuilder result = new StringBuilder();

            String nextLine = null;
            try
            {
                while((nextLine = reader.readLine()) != null)
                {
                    result.append(nextLine + "\n");
                }
            }
            catch(IOException e)
            {
                // A read failure is only printed; parsing then runs on whatever was read so far
                // and usually fails into the catch below.
                e.printStackTrace();
            }

            String resultStr = result.toString();

            /**
             * Parse the JSON response
             * The JSON response should have this hierarchy:
             * {
             *   result: "success",
             *   data: {
             *     res: {
             *       t: 5
             *     }
             *   }
             * }
             */
            try
            {
                JSONObject resultJSON = new JSONObject(resultStr);
                if(resultJSON != null)
                {
                    // Only the exact string "success" counts; any other result logs the whole
                    // response body.
                    if(resultJSON.has("result") && resultJSON.getString("result").equals("success"))
                    {
                        if(resultJSON.has("data"))
                        {
                            JSONObject dataJSON = resultJSON.getJSONObject("data");
                            if(dataJSON != null && dataJSON.has("res"))
                            {
                                JSONObject resJSON = dataJSON.getJSONObject("res");
                                if(resJSON != null && resJSON.has("t"))
                                {
                                    // resJSON.optInt method already handles numbers sent as strings ("5" works the same as 5)
                                    int xpromoCount = resJSON.optInt("t", 0);
                                    mListener.updateCount(xpromoCount);
                                }
                                else
                                {
                                    Log.e(TAG, "res unparseable or missing res:t");
                                }
                            }
                            else
                            {
                                Log.e(TAG, "Data unparseable or missing data:res");
                            }
                        }
                        else
                        {
                            Log.e(TAG, "Missing data element from DAPI response");
                        }
                    }
                    else
                    {
                        Log.e(TAG, "Bad result from DAPI badge count: " + resultStr);
                    }
                }
            }
            catch(Throwable e)
            {
                // Throwable is caught so malformed JSON or a missing listener never escapes into
                // the connection thread.
                Log.e(TAG, "Could not parse badge count response: " + e);
            }
        }

        @Override
        public void onConnectionException(Exception e)
        {
            // Connection failures only log; the listener is not told.
            Log.e(TAG, "Error Connecting to DAPI in MSCCounter", e);
        }

    }
}
