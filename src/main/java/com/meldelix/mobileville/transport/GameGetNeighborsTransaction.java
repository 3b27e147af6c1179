/*
 * Requests the neighbor list from UserController under the fixed function getNeighbors; the class
 * also declares four public key names: neighbors, invitedFBUsers, pendingNeighbors and webFriends.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

public class GameGetNeighborsTransaction extends ZMTransaction {
    public static final String KEY_NEIGHBORS = "neighbors";
    public static final String KEY_INVITED_FB_NEIGHBORS = "invitedFBUsers";
    public static final String KEY_PENDING_NEIGHBORS = "pendingNeighbors";
    public static final String KEY_WEB_FRIENDS = "webFriends";

    public GameGetNeighborsTransaction(final JSONObject params) {
        // Delegates with a null listener, so the function name is still set by the two-argument
        // constructor.
        this(params, null);
    }

    public GameGetNeighborsTransaction(final JSONObject params, final ZMTransactionListener transactionListener) {
        super(params, transactionListener, "UserController");
        _functionName = "getNeighbors";
    }
}
