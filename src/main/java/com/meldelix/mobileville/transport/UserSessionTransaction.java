/*
 * Gives the user-session transaction its server controller and function name, and reads fields out
 * of a returned session JSON object. Every constructor passes the fixed controller name up to
 * ZMTransaction and sets the function to "create". The caller may then switch the function with
 * applicationCameToForeground or refreshHaloPositions. The static extract helpers never throw: a
 * missing input, a missing key or a wrong type gives a fixed default (null, -1, 0 or "").
 */
package com.meldelix.mobileville.transport;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSessionTransaction extends ZMTransaction {
	private static final String				TAG							= UserSessionTransaction.class.getSimpleName();

	private static final String				CONTROLLER_NAME				= "UserSessionController";
	private static final String				FUNCTION_NAME				= "create";

	public UserSessionTransaction(JSONObject parameters, ZMTransactionListener listener) {

		super(parameters, listener, CONTROLLER_NAME);
		this.initUserSessionTransaction();
	}

	public UserSessionTransaction(JSONObject parameters) {
		super(parameters, CONTROLLER_NAME);
		this.initUserSessionTransaction();
	}

	/**
	 * This constructor passes no parameters, so the listener is attached after the function name
	 * is set, through setListener.
	 */
	public UserSessionTransaction(ZMTransactionListener listener) {
		super(CONTROLLER_NAME);
		this.initUserSessionTransaction();
		this.setListener(listener);
	}

	/**
	 * Overwrites the "create" name set during construction, so it must be called after the
	 * constructor and before the transaction is sent.
	 */
	public void applicationCameToForeground() {
		_functionName = "applicationCameToForeground";
	}

	/**
	 * Forwards the retry limit to the listener only when one is attached; with no listener the
	 * event is dropped.
	 */
	@Override
	public void maxRetriesReached() {
		ZMTransactionListener lListener = this.getListener();
		if (lListener != null) {
			lListener.maxRetriesReached(this);
		}
	}

	void refreshHaloPositions() {
		_functionName = "updateHaloPositions";
	}

    /**
     * Returns null for a null input or an absent key; a non-array value makes getJSONArray throw,
     * which is logged and also yields null.
     */
    public static JSONArray extractConfigs(JSONObject sessionJsonObject) {
        JSONArray configs = null;
        if (sessionJsonObject != null) {
            try {
                if (sessionJsonObject.has("configs")) {
                    configs = sessionJsonObject.getJSONArray("configs");
                }
            } catch (Exception ex) {
                Log.e(TAG, "could not extract configs from result", ex);
            }
        }
        return configs;
    }

    /**
     * A value that is not an object is dropped silently as null; only other exceptions are logged.
     */
    public static JSONObject extractProtoDatabase(JSONObject sessionJsonObject) {
        JSONObject protoData = null;
        if (sessionJsonObject != null) {
            try {
                if (sessionJsonObject.has("protoDatabase")) {
                    protoData = sessionJsonObject.getJSONObject("protoDatabase");
                }
            } catch (JSONException ignore) {
                // not an object, leave it null
            } catch (Exception ex) {
                Log.e(TAG, "could not extract protoDatabase from result", ex);
            }
        }
        return protoData;
    }

    public static JSONObject extractKingdomData(JSONObject sessionJsonObject) {
        JSONObject kingdomData = null;
        if (sessionJsonObject != null) {
            try {
                if (sessionJsonObject.has("kingdom")) {
                    kingdomData = sessionJsonObject.getJSONObject("kingdom");
                }
            } catch (JSONException ignore) {
                // not an object, leave it null
            } catch (Exception ex) {
                Log.e(TAG, "could not extract configs from result", ex);
            }
        }
        return kingdomData;
    }

    /**
     * Other exceptions are logged at debug level, not as errors.
     */
    public static JSONObject extractProtoDatabaseVersions(JSONObject sessionJsonObject) {
        JSONObject protoData = null;
        if (sessionJsonObject != null) {
            try {
                if (sessionJsonObject.has("protoDatabaseVersions")) {
                    protoData = sessionJsonObject.getJSONObject("protoDatabaseVersions");
                }
            } catch (JSONException ignore) {
                // not an object, leave it null
            } catch (Exception ex) {
                Log.d(TAG, "could not extract protoDatabaseVersions from result", ex);
            }
        }
        return protoData;
    }

    /**
     * Reads the value nested under "kingdom", so a "kingdom" that is not an object, or that lacks
     * an integer "minAssetVersion", also leaves -1.
     */
    public static int extractMinAssetVersion(JSONObject sessionJsonObject) {
        // -1 when not present
        int minAssetVersion = -1;
        if (sessionJsonObject != null) {
            try {
                if (sessionJsonObject.has("kingdom")) {
                    minAssetVersion = sessionJsonObject.getJSONObject("kingdom").getInt("minAssetVersion");
                }
            } catch (Exception ex) {
                Log.d(TAG, "could not extract minAssetVersion from result", ex);
            }
        }
        return minAssetVersion;
    }

    /**
     * Reads "userName" from inside "kingdom"; a non-object kingdom or a missing name is logged and
     * returns null.
     */
    public static String extractUserName(JSONObject sessionJsonObject) {
        String userName = null;
        if (sessionJsonObject != null) {
            try {
                if (sessionJsonObject.has("kingdom")) {
                    userName = sessionJsonObject.getJSONObject("kingdom").getString("userName");
                }
            } catch (Exception ex) {
                Log.d(TAG, "could not extract userName from result", ex);
            }
        }
        return userName;
    }

    /**
     * Works in two separately guarded steps, reading "user.id" as a string and then parsing it, so
     * either failure gives 0; for example "123" gives 123 and "abc" gives 0.
     */
    public static long extractZid(JSONObject sessionJsonObject) {
        String stringId = null;
        long id = 0;

        try {
            if (sessionJsonObject != null) {
                if (sessionJsonObject.has("user")) {
                    stringId = sessionJsonObject.getJSONObject("user").getString("id");
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "could not extract zid from result", ex);
        }

        try {
            if (stringId != null) {
                id = Long.parseLong(stringId);
            }
        } catch (Exception ex) {
            Log.d(TAG, "could not extract zid from result", ex);
        }

        return id;
    }

    /**
     * Uses the opt accessors, so a missing "sessionInfo" gives null, and a missing "sgsZid" gives
     * an empty string that is then turned into null.
     */
    public static String extractSgsZid(JSONObject sessionJsonObject) {
        String zid = null;
        try {
            JSONObject sessionInfo = sessionJsonObject != null ? sessionJsonObject.optJSONObject("sessionInfo") : null;
            zid = sessionInfo != null ? sessionInfo.optString("sgsZid") : null;
            if (TextUtils.isEmpty(zid)) {
                // an empty zid is treated as none
                zid = null;
            }
        } catch (Exception ex) {
            Log.d(TAG, "could not extract sgs zid from result", ex);
        }

        return zid;
    }

    /**
     * Returns 0 when the input, "user" or "zoo_code" is missing.
     */
    public static long extractZooCode(JSONObject sessionJsonObject) {
        if (sessionJsonObject != null && sessionJsonObject.optJSONObject("user") != null) {
            return sessionJsonObject.optJSONObject("user").optLong("zoo_code",0);
        }
        else{
            return 0;
        }
    }

    /**
     * Reads a top-level flag that defaults to false when it is absent.
     */
    public static boolean extractHasFBConnected(JSONObject sessionJsonObject) {
    	return sessionJsonObject.optBoolean("has_fbConnected",false);
    }

    public static long extractServerSideFacebookId(JSONObject sessionJsonObject) {
    	return sessionJsonObject.optLong("facebookId",0);
    }

    /**
     * Unlike most of the extract helpers, this returns an empty string rather than null when
     * "kingdom" or "trackingID" is absent.
     */
    public static String extractZooTrackingId(JSONObject sessionJsonObject) {
        if (sessionJsonObject != null && sessionJsonObject.optJSONObject("kingdom") != null) {
            return sessionJsonObject.optJSONObject("kingdom").optString("trackingID", "");
        }
        else{
            return "";
        }
    }

	/**
	 * Every constructor calls this, so each new transaction starts with the function name
	 * "create".
	 */
	private void initUserSessionTransaction() {
		_functionName = FUNCTION_NAME;
	}
}
