/*
 * Manager-wide callbacks for out-of-sync errors, server errors, game data updates, and loss and
 * return of connectivity.
 */
package com.meldelix.mobile.transport;

import org.json.JSONObject;

public interface ZMTransactionManagerListener {
    void handleOOSError(int code, String message);

    void handleServerError(int httpStatus, ZMTransactionError error);

    void handleGameUpdateData(JSONObject updateGameData);

    void connectivityLost();

    void connectivityRestored();
}
