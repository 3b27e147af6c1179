package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

/**
 * Sends a heartbeat pulse to the server to say we're still alive.
 */
public class HeartbeatTransaction extends ZMTransaction {

    /**
     * No controller name is passed, so the base class decides where this is routed.
     */
    public HeartbeatTransaction(JSONObject pParameters) {
        super(pParameters);
    }

    public HeartbeatTransaction(JSONObject pParameters,
                                ZMTransactionListener pListener) {
        super(pParameters, pListener);
    }

}
