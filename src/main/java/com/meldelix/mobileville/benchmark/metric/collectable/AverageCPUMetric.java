/*
 * Publishes CPU load as a float string from one CPUUsage object. That object is updated when
 * collection starts and again on every sample.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import org.andengine.util.system.CPUUsage;

public class AverageCPUMetric extends BaseCollectableMetric {

    public static final String NAME = "Average CPU Load";
    
    public static final int CPU_LOAD = 0;
    
    private static final String[] KEYS = new String[] { "Average CPU Load" };
    
    private final CPUUsage mCPUUsage = new CPUUsage();

    public AverageCPUMetric() {
        super(NAME, KEYS);
    }



    @Override
    protected void start() throws Exception {
    	// Takes a reading at start, so the first sample's update is not the object's first.
    	this.mCPUUsage.update();
    }

    @Override
    protected void updateValues(long pMillisecondsElapsed) throws Exception {
    	this.mCPUUsage.update();
        this.mValues[CPU_LOAD] = Float.toString(this.mCPUUsage.getUsage());
    }

}
