// Stand-in for the Facebook Android SDK (com.facebook.android.Util): JSON answers of the stand-in graph
// (Facebook.java) and URL query parsing, including the two-argument parseUrl(url, scheme) the game's
// internal URL router calls.
package com.facebook.android;

import android.os.Bundle;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    private Util() {
    }

    /** Parses a graph answer; "true"/"false" and error objects are turned into a value or a FacebookError. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        if (response == null || response.equals("false")) {
            throw new FacebookError("request failed");
        }
        if (response.equals("true")) {
            response = "{value : true}";
        }
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                throw new FacebookError(error.optString("message"), error.optString("type"), 0);
            }
            throw new FacebookError(json.optString("error"));
        }
        if (json.has("error_code")) {
            throw new FacebookError(json.optString("error_msg"), null, json.optInt("error_code"));
        }
        return json;
    }

    /** Decodes "a=1&b=2" into a Bundle. */
    public static Bundle decodeUrl(String query) {
        Bundle params = new Bundle();
        if (query == null || query.length() == 0) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.putString(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                params.putString(key, value);
            }
        }
        return params;
    }

    /** Query (and fragment) parameters of a URL of the given scheme; null for a null URL or another scheme. */
    public static Bundle parseUrl(String url, String scheme) {
        // The public SDK's Util.parseUrl takes only the URL. This two-argument form has no
        // counterpart there: it checks the scheme case-insensitively itself and merges fragment
        // and query parameters, with the query winning on a shared key.
        if (url == null) {
            return null;
        }
        String prefix = scheme + "://";
        if (!url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return null;
        }
        String rest = url.substring(prefix.length());
        Bundle b = new Bundle();
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            b.putAll(decodeUrl(rest.substring(hash + 1)));
            rest = rest.substring(0, hash);
        }
        int q = rest.indexOf('?');
        if (q >= 0) {
            b.putAll(decodeUrl(rest.substring(q + 1)));
        }
        return b;
    }
}
