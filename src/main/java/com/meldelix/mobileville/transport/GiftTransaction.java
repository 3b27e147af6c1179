/*
 * Builds gift requests for the gifts controller. Each method picks the server function and adds
 * its fields to the shared _parameters object, so calling a second method on the same instance
 * replaces the function name and overwrites keys they share, such as "ts". sendGift, requestGift
 * and acceptGift all stamp "ts" with the current clock in milliseconds. A JSONException during any
 * put is logged, and the remaining fields of that call are skipped, leaving the parameters partly
 * filled.
 */
package com.meldelix.mobileville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftTransaction extends ZMTransaction {

	private static final String CONTROLLER_NAME = "GiftsController";
	private static final String TAG = GiftTransaction.class.getSimpleName();

    public GiftTransaction(JSONObject pParameters) {
        super(pParameters, CONTROLLER_NAME);
    }

    public GiftTransaction(JSONObject pParameters,
			ZMTransactionListener pListener) {
    	  super(pParameters, pListener,CONTROLLER_NAME);
	}

	public void sendGift(int param_Gift, long[] param_multipleGiftRecipients, String cooldownClassName) {
        this._functionName = "sent";
        JSONArray giftRecipiants = new JSONArray();
        // Recipients are copied back to front, so ids [5, 7, 9] are put as [9, 7, 5]; a null array
        // throws NullPointerException here, before any parameter is set.
        for(int i=param_multipleGiftRecipients.length-1; i>=0; i--)
        {
        	long user = param_multipleGiftRecipients[i];
        	giftRecipiants.put(user);
        }
        try {
            this._parameters.put("gift", param_Gift);
            this._parameters.put("multipleGiftRecipients", giftRecipiants);
            // "ts" records when the request was built, in epoch milliseconds.
            this._parameters.put("ts", System.currentTimeMillis());
            this._parameters.put("cooldownGroup", cooldownClassName);
        } catch (JSONException e) {
            Log.e(TAG,e.getMessage());
        }
    }
	
	/**
	 * Unlike sendGift, the recipient list is copied into a JSONArray in its given order,
	 * and the gift is a String, not an int.
	 */
	public void requestGift(String param_Gift, ArrayList<Long> param_multipleGiftRecipients, String cooldownClassName)
	{
        this._functionName = "requested";
        try {
            this._parameters.put("gift", param_Gift);
            // The JSONArray constructor copies the list in iteration order, so [5, 7, 9] stays [5,
            // 7, 9].
            this._parameters.put("multipleGiftRecipients", new JSONArray(param_multipleGiftRecipients));
            this._parameters.put("ts", System.currentTimeMillis());
            this._parameters.put("cooldownGroup", cooldownClassName);
        } catch (JSONException e) {
        	Log.e(TAG,e.getMessage());
        }
	}
	
	public void acceptGift(String eventId, int giftId,long timeStamp, String senderZid)
	{
        // eventId and senderZid go in as JSON strings and giftId as a number; "ts" is taken from
        // the clock at call time.
        this._functionName = "giftAccept";
        try {
            this._parameters.put("eventId", eventId);
            this._parameters.put("giftId", giftId);
            this._parameters.put("ts", System.currentTimeMillis());
            this._parameters.put("senderZid", senderZid);
        } catch (JSONException e) {
        	Log.e(TAG,e.getMessage());
        }
	}
}
