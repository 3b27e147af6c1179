/*
 * Publishes process-wide allocation and freeing totals from Debug's global allocation counters,
 * with sizes in kilobytes. start and stop switch counting on and off. Each sample reads the four
 * counters and then zeroes them, so each reading covers one interval.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import android.os.Debug;

public class MemoryAllocationMetric extends BaseCollectableMetric {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String NAME = "MemoryAllocation";
    
    public static final int ALLOCATION_SIZE = 0;
    public static final int ALLOCATION_COUNT = 1;
    public static final int FREED_SIZE = 2;
    public static final int FREED_COUNT = 3;

    private static final String[] KEYS = new String[] { "Alloc Size (kB)", "Alloc Count", "Free Size (kB)", "Free Count" };

    // ===========================================================
    // Constructors
    // ===========================================================

    public MemoryAllocationMetric() {
        super(NAME, KEYS);
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void start() throws Exception {
        Debug.startAllocCounting();
    }
    
    @Override
    protected void stop() throws Exception {
        Debug.stopAllocCounting();
    }
    
    @Override
    protected void updateValues(long pMillisecondsElapsed) throws Exception {
        
        // Shifting by 10 divides by 1024 and truncates. For example, 3145728 gives 3072.
        this.mValues[ALLOCATION_SIZE] = Integer.toString(Debug.getGlobalAllocSize() >> 10);
        // Counts are published as they are, with no shift, unlike the two sizes.
        this.mValues[ALLOCATION_COUNT] = Integer.toString(Debug.getGlobalAllocCount());
        this.mValues[FREED_SIZE] = Integer.toString(Debug.getGlobalFreedSize() >> 10);
        this.mValues[FREED_COUNT] = Integer.toString(Debug.getGlobalFreedCount());

        // Runs only after all four reads, because zeroing first would publish empty figures. Any
        // other code that reads these global counters also sees them reset here.
        Debug.resetGlobalAllocSize();
        Debug.resetGlobalAllocCount();
        Debug.resetGlobalFreedSize();
        Debug.resetGlobalFreedCount();
    }

}
