/*
 * Prepares expansion requests for the ExpansionsController: a caller constructs the transaction
 * with a listener, then calls one request method, which sets the inherited function name and puts
 * that request's fields into the inherited parameter object.
 */
package com.meldelix.mobileville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONException;

public class ExpansionTransaction extends ZMTransaction {

    private static final String TAG = ExpansionTransaction.class.getSimpleName();
    private static final String CONTROLLER_NAME = "ExpansionsController";

    public ExpansionTransaction(final ZMTransactionListener transactionListener) {
        super(transactionListener, CONTROLLER_NAME);
    }

    /**
     * Sends the upgrade id with the block coordinates, where x goes out under blockX and y under
     * blockY.
     */
    public void buyExpansion(final int protoUpgradeId, final int x, final int y) {
        _functionName = "expansion";

        try {
            _parameters.put("protoUpgradeId", protoUpgradeId);
            _parameters.put("blockX", x);
            _parameters.put("blockY", y);
        } catch (final JSONException e) {
            Log.e(TAG, "Unable to add parameters for buyExpansion");
        }
    }

    /**
     * The block number is sent under the key expansionBlockNumber; the cost, currency type string
     * and cooldown period are passed through unchanged under their own names.
     */
    public void expediteExpansionPurchase(final int blockNumber, final int cashCost, final String currencyType,
            final int cooldownPeriod) {
        _functionName = "expediteExpansion";

        try {
            _parameters.put("cashCost", cashCost);
            _parameters.put("expansionBlockNumber", blockNumber);
            _parameters.put("currencyType", currencyType);
            _parameters.put("cooldownPeriod", cooldownPeriod);
        } catch (final JSONException e) {
            Log.e(TAG, "Unable to add parameters for expediteExpansionPurchase");
        }
    }
}
