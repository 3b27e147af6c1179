/*
 * Builds a DAPI request body: one JSON object holding a one-element calls array, where the single
 * call has the method name and a params array, plus optional top-level fields. paramsJson and
 * sessionJson are JSON object texts that are parsed and nested, while the other strings are stored
 * as plain string values. A parse failure makes encode log and return null.
 */
package com.meldelix.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a DAPI call: one method call with its parameters, plus the caller's
 * app, network, session and user key. Null arguments are left out.
 */
public final class DAPIEncoder {
    private DAPIEncoder() {
    }

    public static String encode(String method, String paramsJson, String tps, String appId, String snId,
                                String sessionJson, String userKey, String extra) {
        try {
            JSONObject call = new JSONObject();
            call.put("method", method);
            JSONArray params = new JSONArray();
            // Null or empty paramsJson gives a call whose params is an empty array.
            if (paramsJson != null && paramsJson.length() > 0) {
                // The text must be a JSON object, not an array; otherwise the JSONException ends
                // the whole encode with null.
                params.put(new JSONObject(paramsJson));
            }
            call.put("params", params);

            JSONObject body = new JSONObject();
            JSONArray calls = new JSONArray();
            calls.put(call);
            body.put("calls", calls);
            putIfNotNull(body, "tps", tps);
            putIfNotNull(body, "appId", appId);
            putIfNotNull(body, "snId", snId);
            if (sessionJson != null && sessionJson.length() > 0) {
                body.put("session", new JSONObject(sessionJson));
            }
            putIfNotNull(body, "userKey", userKey);
            putIfNotNull(body, "extra", extra);
            return body.toString();
        } catch (JSONException e) {
            Log.e("DAPIEncoder", "could not encode " + method, e);
            // Callers get null on bad input and must check before sending;
            // ConnectionManager.httpPost turns a null body into an empty one.
            return null;
        }
    }

    private static void putIfNotNull(JSONObject o, String key, String value) throws JSONException {
        if (value != null) {
            o.put(key, value);
        }
    }
}
