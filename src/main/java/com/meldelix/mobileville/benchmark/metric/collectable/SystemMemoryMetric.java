/*
 * Publishes device-wide memory state from ActivityManager.getMemoryInfo. It reports available
 * memory and the low-memory threshold in megabytes, and whether the system considers memory low.
 * The ActivityManager is looked up once, and a single MemoryInfo is refilled on each sample.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import android.app.ActivityManager;
import android.content.Context;

public class SystemMemoryMetric extends BaseCollectableMetric {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String NAME = "System Memory";
    
    public static final int AVAILABLE_MEMORY = 0;
    public static final int LOW_MEMORY_THRESHOLD = 1;
    public static final int IS_LOW_MEMROY = 2;
    
    private static final String[] KEYS = new String[] { "Available Memory (MB)", "Low Memory Threshold (MB)", "Is Low Memory" };

    // ===========================================================
    // Fields
    // ===========================================================

    private final ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
    private final ActivityManager mActivityManager;;

    // ===========================================================
    // Constructors
    // ===========================================================

    public SystemMemoryMetric(final Context pContext) {
        super(NAME, KEYS);
        this.mActivityManager = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void updateValues(long pMillisecondsElapsed) throws Exception {
        // Writes into the shared mMemoryInfo, and the three fields read below come from this call.
        this.mActivityManager.getMemoryInfo(this.mMemoryInfo);
        
        // Shifting right by 20 divides bytes by 1048576 and truncates, so 1610612736 gives 1536
        // and 1610612735 gives 1535.
        this.mValues[AVAILABLE_MEMORY] = Long.toString(this.mMemoryInfo.availMem >> 20);
        this.mValues[LOW_MEMORY_THRESHOLD] = Long.toString(this.mMemoryInfo.threshold >> 20);
        // Stored as "true" or "false".
        this.mValues[IS_LOW_MEMROY] = Boolean.toString(this.mMemoryInfo.lowMemory);
    }

}
