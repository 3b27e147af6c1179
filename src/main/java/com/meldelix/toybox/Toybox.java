/*
 * Holds three process-wide managers created when the class loads and returned by the static
 * getters, so every caller shares the same count sink, problem log and feature set.
 * AnalyticsManager forwards seven-part counts to an optional sink. LogManager keeps the last
 * hundred warning messages in a bounded list. FeatureManager keeps a set of active feature names.
 * Each manager guards its own state with its own monitor, so each can be used from any thread.
 */
package com.meldelix.toybox;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static entry to the toybox library's shared managers: analytics counts, a log of non-fatal
 * problems and feature switches.
 */
public class Toybox {
    private static final String TAG = "Toybox";

    /**
     * Final and eager: made once at class load and never replaced.
     */
    private static final AnalyticsManager sAnalyticsManager = new AnalyticsManager();
    private static final LogManager sLogManager = new LogManager();
    private static final FeatureManager sFeatureManager = new FeatureManager();

    public static AnalyticsManager getAnalyticsManager() {
        return sAnalyticsManager;
    }

    public static LogManager getLogManager() {
        return sLogManager;
    }

    public static FeatureManager getFeatureManager() {
        return sFeatureManager;
    }

    /** Receives ztrack-style counts; the game may set a sink that sends them on. */
    public interface CountSink {
        void count(String... params);
    }

    /** Counts in the ztrack shape (counter, kingdom, phylum, class, family, genus, value). */
    public static class AnalyticsManager {
        /**
         * Null until setSink is called; counts made before that are only logged in debug mode and
         * otherwise dropped.
         */
        private CountSink mSink;

        public synchronized void setSink(CountSink sink) {
            mSink = sink;
        }

        public void ztCount(String counter, String kingdom, String phylum, String clazz, String family,
                            String genus, String value) {
            CountSink sink;
            synchronized (this) {
                // The sink is read under the lock but called outside it, so a slow sink does not
                // block setSink, and a concurrent setSink affects only later counts.
                sink = mSink;
            }
            if (ToyboxConstants.DEBUG_MODE) {
                Log.d(TAG, "count " + counter + "/" + kingdom + "/" + phylum + "/" + clazz + "/" + family + "/" + genus + " = " + value);
            }
            if (sink != null) {
                sink.count(counter, kingdom, phylum, clazz, family, genus, value);
            }
        }
    }

    /** Keeps the most recent reported problems (bounded) and logs each. */
    public static class LogManager {
        /**
         * Example: once 100 messages are held, adding the 101st removes the oldest first, so the
         * size stays at 100.
         */
        private static final int MAX_ENTRIES = 100;
        private final List<String> mEntries = new ArrayList<String>();

        public synchronized void add(String message) {
            // Every message goes to the platform log, even when it is later pushed out of the
            // list.
            Log.w(TAG, message);
            if (mEntries.size() >= MAX_ENTRIES) {
                mEntries.remove(0);
            }
            mEntries.add(message);
        }

        public synchronized List<String> getEntries() {
            // Returns a read-only copy made under the lock, so callers can iterate it while other
            // threads keep adding.
            return Collections.unmodifiableList(new ArrayList<String>(mEntries));
        }

        public synchronized void clear() {
            mEntries.clear();
        }
    }

    /** Named feature switches; a feature is off until set active. */
    public static class FeatureManager {
        private final Set<String> mActive = new HashSet<String>();

        public synchronized boolean isActive(String feature) {
            // Names never set, and null, read as inactive.
            return mActive.contains(feature);
        }

        public synchronized void setActive(String feature, boolean active) {
            if (active) {
                // Adding a name twice, or removing one that was never set, changes nothing.
                mActive.add(feature);
            } else {
                mActive.remove(feature);
            }
        }
    }
}
