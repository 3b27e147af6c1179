/*
 * Builds the session-opening server call, filling its own parameter object with the platform and
 * the client clock.
 */
package com.meldelix.mobile.transport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "UserSessionController.init": opens the session before the other start-up transactions.
 * Not saved to disk (a restart sends a fresh one).
 */
public class InitTransaction extends ZMTransaction {
    public static final String CONTROLLER_NAME = "UserSessionController";
    public static final String FUNCTION_NAME = "init";

    public InitTransaction(ZMTransactionListener listener) {
        super(new JSONObject(), listener, CONTROLLER_NAME, FUNCTION_NAME);
        try {
            _parameters.put("platform", "android");
            // Integer division turns milliseconds into whole seconds and drops the remainder: 1999
            // ms gives 1.
            _parameters.put("clientTime", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            // keys are literals, cannot fail
        }
        setPersistentTransaction(false);
    }
}
