/*
 * Samples this process's memory use through Debug.getMemoryInfo. It publishes three totals as
 * decimal strings: private dirty, shared dirty and proportional set size. A single MemoryInfo
 * object is refilled on each sample rather than allocated anew.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import android.os.Debug;

public class ApplicationMemoryMetric extends BaseCollectableMetric {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String NAME = "Application Memory";
    
    /**
     * Indexes into mValues that follow the order of KEYS, so each value sits at the same position
     * as its label.
     */
    public static final int TOTAL_PRIVATE_DIRTY = 0;
    public static final int TOTAL_SHARED_DIRTY = 1;
    public static final int PSS = 2;

    private static final String[] KEYS = new String[] { "Total Private Dirty", "Total Shared Dirty", "Pss" };

    // ===========================================================
    // Fields
    // ===========================================================

    private final Debug.MemoryInfo mDebugMemoryInfo = new Debug.MemoryInfo();

    // ===========================================================
    // Constructors
    // ===========================================================

    public ApplicationMemoryMetric() {
        super(NAME, KEYS);
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void updateValues(long pMillisecondsElapsed) throws Exception {
        // Must come first, because the three getters below read the figures this call has just
        // written into the shared object.
        Debug.getMemoryInfo(this.mDebugMemoryInfo);
        
        this.mValues[TOTAL_PRIVATE_DIRTY] = Integer.toString(this.mDebugMemoryInfo.getTotalPrivateDirty());
        this.mValues[TOTAL_SHARED_DIRTY] = Integer.toString(this.mDebugMemoryInfo.getTotalSharedDirty());
        this.mValues[PSS] = Integer.toString(this.mDebugMemoryInfo.getTotalPss());
	}

}
