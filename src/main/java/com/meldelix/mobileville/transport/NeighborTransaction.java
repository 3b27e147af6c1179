/*
 * Builds neighbour-controller requests on top of TimedTransaction, so each can also be given a
 * timeout. Most methods set _functionName and add keys to the inherited _parameters; the two
 * neighbour-request variants share setupAddNeighbourRequest, which adds the id list, a timestamp
 * and the notification channel. performVisitorActionOnEntity and accelerateLandExpansion instead
 * replace _parameters with a fresh object, dropping anything set earlier, and both call the same
 * "performVisitorAction" function.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.proto.ProtoNpc;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeighborTransaction extends TimedTransaction {
    private static final String CONTROLLER_NAME = "NeighborController";
    /**
     * Channel value passed by both neighbour-request methods and sent as "channels".
     */
    private static final int PUSH_NOTIFICATION_CHANNEL = 2;

    public NeighborTransaction(JSONObject pParameters) {
        super(pParameters, CONTROLLER_NAME);
    }

    public NeighborTransaction(JSONObject pParameters,
                               ZMTransactionListener pListener) {
        super(pParameters, pListener, CONTROLLER_NAME);

    }

    public NeighborTransaction(ZMTransactionListener pListener) {
        super(null, pListener, CONTROLLER_NAME);
    }

    public void retrieveNeighborInfo(String pNeighborId) {
        _functionName = "retrieveNeighborInfo";
		try {
			_parameters.put("neighborId", pNeighborId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void sendTourist(String pNeighborId ) {
        _functionName = "sendTourist";
		try {
			this._parameters.put("neighborId", pNeighborId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void collectTouristBonuses(List<ProtoNpc> pSelectedNPCs) {
		_functionName = "collectTouristBonuses";
		try {
			// The list object itself is put as the value, not copied element by element the way
			// neighbour ids are below.
			this._parameters.put("tourists", pSelectedNPCs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void addAnonymousNeighborRequest(long pNeighborZooCodeNumeric) {
        _functionName = "anonymousNeighborRequest";
        // The single numeric code is wrapped in a one-element array so it takes the same path as
        // addNeighborRequest, giving a "neighborIds" array of length one.
        long[] ids = {pNeighborZooCodeNumeric};
        setupAddNeighbourRequest(ids, PUSH_NOTIFICATION_CHANNEL);
    }

    public void addNeighborRequest(final long[] pNeighborIds) {
        _functionName = "neighborRequest";

        setupAddNeighbourRequest(pNeighborIds, PUSH_NOTIFICATION_CHANNEL);
    }

    /**
     * Fills the fields shared by both neighbour-request functions; the caller sets _functionName
     * beforehand. A null array throws NullPointerException at the length read, before any field is
     * put.
     */
    private void setupAddNeighbourRequest(final long[] pNeighborIds, final int pNotificationChannel) {
        long ts = System.currentTimeMillis();
        JSONArray neighborIds = new JSONArray();
        int total =  pNeighborIds.length;
        // Ids are copied in order, so {11, 22} becomes [11, 22]; an empty array yields an empty
        // "neighborIds".
        for (int i = 0; i < total; i++) {
            final long currentNeighbor = pNeighborIds[i];
            neighborIds.put(currentNeighbor);
        }

        try {
            this._parameters.put("ts", ts);
            this._parameters.put("neighborIds", neighborIds);
            this._parameters.put("channels", pNotificationChannel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    public void acceptNeighborRequest(long pNeighborId, String pEventKey) {
        _functionName = "acceptNeighborRequest";
        try {
			this._parameters.put("neighborId", pNeighborId);
			this._parameters.put("eventKey", pEventKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void collectBonus(final int pStep) {
        _functionName = "collectBonus";
        try {
			this._parameters.put("step", pStep);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	public void performVisitorActionOnEntity(int pEntityId, int pProtoVisitorActionId, long pVisitedUserId)
	{
		// Delegates with null metadata, which the four-argument overload turns into an empty
		// object.
		performVisitorActionOnEntity(pEntityId, pProtoVisitorActionId, pVisitedUserId, null);
	}
	
	public void performVisitorActionOnEntity(int pEntityId, int pProtoVisitorActionId, long pVisitedUserId, JSONObject pMetaData)
	{
		_functionName = "performVisitorAction";
		try {
			// Starting from a new JSONObject discards parameters given to the constructor or set
			// earlier, so the request carries exactly these four keys.
			this._parameters = new JSONObject();
			this._parameters.put("entityId", pEntityId);
			this._parameters.put("protoVisitorActionId", pProtoVisitorActionId);
			this._parameters.put("visitedUserId", pVisitedUserId);
		    this._parameters.put("metaData", pMetaData == null ? new JSONObject() : pMetaData );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void accelerateLandExpansion(int pExpansionBlock, long pVisitedUserId)
	{
		// Shares the visitor-action function but sends no entity or action id; the expansion block
		// is nested inside "metaData".
		_functionName = "performVisitorAction";
		try {
			this._parameters = new JSONObject();  // replaces any previously set parameters
			this._parameters.put("visitedUserId", pVisitedUserId);

			JSONObject metaDataObj = new JSONObject();
			metaDataObj.put("expansionBlock", pExpansionBlock);

			this._parameters.put("metaData", metaDataObj);
		}
		catch (JSONException e)
		{
		    e.printStackTrace();
		}		
	}
	
	/**
	 * Answers true for any map, including null or empty.
	 */
	protected boolean failedWithResult(Map<String, Object> pResult) {
		return true;
	}
}
