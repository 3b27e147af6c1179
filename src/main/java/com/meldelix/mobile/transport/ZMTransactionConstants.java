/*
 * Builds, once at class load, two read-only lookup tables from a tracking function name to Android
 * string-array resource ids. One table gives the array naming the function's positional parameters
 * and the other gives their defaults. The static block fills both through one helper, so every
 * name appears in both maps.
 */
package com.meldelix.mobile.transport;

import com.meldelix.mobile.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * For each ztrack stats function: the string array naming its positional parameters, and the
 * string array of their defaults.
 */
public class ZMTransactionConstants {
    /**
     * Values are resource ids, not the arrays, so they must be resolved through Resources; an
     * unknown function name gives null.
     */
    public static final Map<String, Integer> sZTrackArrayKeyMap;
    public static final Map<String, Integer> sZTrackArrayDefaultsMap;

    static {
        HashMap<String, Integer> keys = new HashMap<String, Integer>();
        HashMap<String, Integer> defaults = new HashMap<String, Integer>();
        put(keys, defaults, "associate", R.array.associate, R.array.associate_defaults);
        put(keys, defaults, "visit", R.array.visit, R.array.visit_defaults);
        put(keys, defaults, "count", R.array.count, R.array.count_defaults);
        put(keys, defaults, "countDtlSample", R.array.countDtlSample, R.array.countDtlSample_defaults);
        put(keys, defaults, "countSample", R.array.countSample, R.array.countSample_defaults);
        // This entry's defaults array is named demographic_default, without the trailing s the
        // others have.
        put(keys, defaults, "demographic", R.array.demographic, R.array.demographic_default);
        put(keys, defaults, "economy", R.array.economy, R.array.economy_defaults);
        put(keys, defaults, "milestone", R.array.milestone, R.array.milestone_defaults);
        put(keys, defaults, "level", R.array.level, R.array.level_defaults);
        put(keys, defaults, "perf", R.array.perf, R.array.perf_defaults);
        put(keys, defaults, "social", R.array.social, R.array.social_defaults);
        put(keys, defaults, "ztrackMessageClick", R.array.ztrackMessageClick, R.array.ztrackMessageClick_defaults);
        put(keys, defaults, "ztrackMessageFromTo", R.array.ztrackMessageFromTo, R.array.ztrackMessageFromTo_defaults);
        // The maps are wrapped read-only, so a later put throws UnsupportedOperationException.
        sZTrackArrayKeyMap = Collections.unmodifiableMap(keys);
        sZTrackArrayDefaultsMap = Collections.unmodifiableMap(defaults);
    }

    /**
     * Adding both entries in one call keeps the two maps' key sets identical.
     */
    private static void put(Map<String, Integer> keys, Map<String, Integer> defaults, String function, int keyArray, int defaultsArray) {
        keys.put(function, Integer.valueOf(keyArray));
        defaults.put(function, Integer.valueOf(defaultsArray));
    }

    private ZMTransactionConstants() {
    }
}
