/*
 * Counts instructions executed and methods invoked through Debug.InstructionCount and publishes
 * them per interval. start resets the counts and starts counting. Each sample collects the totals,
 * publishes them and restarts from zero, and stop collects once more.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import android.os.Debug;

public class InstructionCountMetric extends BaseCollectableMetric {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String NAME = "InstructionCount";
    
    public static final int INSTRUCTION_COUNT = 0;
    public static final int METHOD_INVOCATIONS = 1;

    private static final String[] KEYS = new String[] { "Instruction Count", "Method Invocations" };

    // ===========================================================
    // Fields
    // ===========================================================

    private final Debug.InstructionCount mInstructionCount = new Debug.InstructionCount();
    
    // ===========================================================
    // Constructors
    // ===========================================================

    public InstructionCountMetric() {
        super(NAME, KEYS);
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void start() throws Exception {
        this.mInstructionCount.resetAndStart();
    }
    
    @Override
    protected void stop() throws Exception {
        this.mInstructionCount.collect();
    }

    @Override
    protected void updateValues(long pMillisecondsElapsed) throws Exception {
        // Gathers the counts since the last resetAndStart into the object, and the two getters
        // below read these collected figures.
        this.mInstructionCount.collect();
        
        this.mValues[INSTRUCTION_COUNT] = Integer.toString(this.mInstructionCount.globalTotal());
        this.mValues[METHOD_INVOCATIONS] = Integer.toString(this.mInstructionCount.globalMethodInvocations());
        
        // Restarting after publishing makes each value cover one sampling interval rather than the
        // whole run.
        this.mInstructionCount.resetAndStart();
	}

}
