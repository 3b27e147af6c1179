/*
 * A single-callback hook that is handed a response's request-update object.
 */
package com.meldelix.mobile.transport;

import org.json.JSONObject;

public interface SgsRequestUpdatesListener {
    /** updates: the response's "sgsRequestUpdates" object, or null. */
    void onSgsRequestUpdateOccurred(JSONObject updates);
}
