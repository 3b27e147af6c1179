/*
 * Creates transactions addressed to the BuildUpsController name; no function name or parameter
 * setters are defined here, so callers pass all request data in the JSON object given at
 * construction.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

public class BuildUpTransaction extends ZMTransaction {

    private static final String CONTROLLER_NAME = "BuildUpsController";

    public BuildUpTransaction(final JSONObject params) {
        super(params, CONTROLLER_NAME);
    }

    public BuildUpTransaction(final JSONObject params, final ZMTransactionListener transactionListener) {
        super(params, transactionListener, CONTROLLER_NAME);
    }

}
