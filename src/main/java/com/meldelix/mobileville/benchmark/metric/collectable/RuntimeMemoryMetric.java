/*
 * Publishes the Java heap in use, in megabytes as a float. It is taken on each sample as the
 * runtime's total memory minus its free memory.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

public class RuntimeMemoryMetric extends BaseCollectableMetric {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String NAME = "Runtime Memroy";
    
    public static final int TOTAL_USED = 0;
    
    private static final String[] KEYS = new String[] { "Total Used (MB)" };

    // ===========================================================
    // Constructors
    // ===========================================================

    public RuntimeMemoryMetric() {
        super(NAME, KEYS);
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void updateValues(long pMillisecondsElapsed) throws Exception {
        final long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        
        // Divides by 1048576 (1024 × 1024) as a float, so 3670016 bytes gives 3.5 rather than a
        // truncated 3.
        this.mValues[TOTAL_USED] = Float.toString(usedMemory / 1048576.0f);
    }

}
