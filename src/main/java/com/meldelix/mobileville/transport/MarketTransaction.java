/*
 * Prepares a market-controller request to buy a consumable, with a flag asking for it to be
 * consumed at once. The function is chosen through setFunctionName rather than by writing
 * _functionName directly.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketTransaction extends ZMTransaction {
    private static final String CONTROLLER_NAME = "MarketController";

    public MarketTransaction(JSONObject pParameters) {
        super(pParameters, CONTROLLER_NAME);
    }

    public MarketTransaction(JSONObject pParameters, ZMTransactionListener pListener) {
        super(pParameters, pListener, CONTROLLER_NAME);
    }

    public void buyConsumable(int pConsumableId, boolean pInstantConsume) {
        this.setFunctionName("buy");
        try {
			this._parameters.put("consumableId", pConsumableId);
			this._parameters.put("consumeInstantly", pInstantConsume);
		} catch (JSONException e) {
			// Errors are only printed; keys already put remain.
			e.printStackTrace();
		}
    }
}
