/*
 * Builds FriendController requests; moveFriendIn sets the function name and puts the friend's
 * proto entity id, entity id and target slot into the inherited parameters.
 */
package com.meldelix.mobileville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendTransaction extends ZMTransaction {

    private static final String TAG = FriendTransaction.class.getSimpleName();
    private static final String CONTROLLER_NAME = "FriendController";

    /**
     * These constructors set no function name; moveFriendIn is the method here that sets one.
     */
    public FriendTransaction(final JSONObject params) {
        super(params, CONTROLLER_NAME);
    }

    public FriendTransaction(final JSONObject params, final ZMTransactionListener transactionListener) {
        super(params, transactionListener, CONTROLLER_NAME);
    }

    /**
     * Move a friend into the given slot
     *
     * @param protoEntityId
     * @param entityId
     * @param slot
     */
    public void moveFriendIn(final int protoEntityId, final int entityId, final int slot) {
        _functionName = "moveFriendIn";

        try {
            _parameters.put("protoEntityId", protoEntityId);
            _parameters.put("entityId", entityId);
            _parameters.put("slot", slot);
        } catch (final JSONException e) {
            // On a failed put only the message is logged, without the stack trace, and the call
            // returns normally.
            Log.e(TAG, e.getMessage());
        }
    }

}
