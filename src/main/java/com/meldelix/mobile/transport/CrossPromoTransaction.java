/*
 * Builds a transaction for the "CrossPromoController" controller. Each promo method sets the
 * function name and writes promoID into the shared parameters object. Calling more than one method
 * on the same instance overwrites both values, so the last call decides what is sent.
 */
package com.meldelix.mobile.transport;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromoTransaction extends ZMTransaction {
    private static final String TAG = CrossPromoTransaction.class.getSimpleName();

    private static final String CONTROLLER_NAME = "CrossPromoController";

    public static final String TX_ACCEPT = "acceptPromo";
    public static final String TX_DECLINE = "declinePromo";
    public static final String TX_VIEWED = "viewedPromo";

    public CrossPromoTransaction(JSONObject parameters, ZMTransactionListener listener) {
        super(parameters, listener, CONTROLLER_NAME);
    }

    public CrossPromoTransaction(JSONObject parameters) {
        super(parameters, CONTROLLER_NAME);
    }

    /**
     * promoID replaces any earlier value under the same key. A JSONException is only logged, and
     * the function name is already set by then.
     */
    public void acceptPromo(int promoID) {
        _functionName = TX_ACCEPT;

        try {
            _parameters.put("promoID", promoID);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void declinePromo(int promoID) {
        _functionName = TX_DECLINE;

        try {
            _parameters.put("promoID", promoID);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void viewedPromo(int promoID) {
        _functionName = TX_VIEWED;

        try {
            _parameters.put("promoID", promoID);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
