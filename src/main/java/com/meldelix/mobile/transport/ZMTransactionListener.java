/*
 * Per-transaction callbacks: success or failure with the server's result, or giving up once the
 * retry limit is reached.
 */
package com.meldelix.mobile.transport;

import org.json.JSONObject;

public interface ZMTransactionListener {
    void succeededWithResult(JSONObject result, ZMTransaction transaction);

    void failedWithResult(JSONObject result, ZMTransaction transaction);

    void maxRetriesReached(ZMTransaction transaction);
}
