/*
 * Requests potential neighbors from GameSocialGraphController; the constructor fixes the function
 * name getPotentialNeighbors, and KEY_POTENTIAL_NEIGHBORS exposes the key name potentialNeighbors
 * to callers.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

public class GameGetPotentialNeighborsTransaction extends ZMTransaction {
    private static final String CONTROLLER_NAME = "GameSocialGraphController";
    public static final String KEY_POTENTIAL_NEIGHBORS = "potentialNeighbors";

    public GameGetPotentialNeighborsTransaction(final JSONObject params,
            final ZMTransactionListener transactionListener) {
        super(params, transactionListener, CONTROLLER_NAME);
        _functionName = "getPotentialNeighbors";
    }

}
