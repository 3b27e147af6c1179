/*
 * Publishes average frames per second and the shortest and longest frame times in milliseconds,
 * read from an AdvancedFPSCounter passed in. The base class's start and stop hooks start and stop
 * the counter. Each sample reads the three figures and then resets the counter, so each reading
 * covers only the time since the previous sample.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import com.meldelix.mobileville.benchmark.util.AdvancedFPSCounter;

public class FPSMetric extends BaseCollectableMetric {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String NAME = "FPS";

    public static final int AVERAGE_FPS = 0;    
    public static final int MIN_FRAME_LENGTH = 1;
    public static final int MAX_FRAME_LEGNTH = 2;

    private static final String[] KEYS = new String[] { "Average FPS", "Min Frame Length (ms)", "Max Frame Length (ms)" };

    // ===========================================================
    // Fields
    // ===========================================================

    private final AdvancedFPSCounter mCounter;
    
    // ===========================================================
    // Constructors
    // ===========================================================

    public FPSMetric(final AdvancedFPSCounter pAdvancedFPSCounter) {
        super(NAME, KEYS);
        this.mCounter = pAdvancedFPSCounter;
        // With no counter the metric is turned off, so collectMetric skips updateValues and
        // startCollecting skips start.
        if(this.mCounter == null) {
            this.setEnabled(false);
        }
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void start() throws Exception {
        this.mCounter.start();
    }
    
    @Override
    protected void stop() throws Exception {
        this.mCounter.stop();
    }

    @Override
    protected void updateValues(long pMillisecondsElapsed) throws Exception {
        this.mValues[AVERAGE_FPS] = Float.toString(this.mCounter.getFPS());
        this.mValues[MIN_FRAME_LENGTH] = Integer.toString(this.mCounter.getShortestFrameMs());
        this.mValues[MAX_FRAME_LEGNTH] = Integer.toString(this.mCounter.getLongestFrameMs());
        
        // Must follow the reads, because resetting first would publish figures for an empty
        // interval.
        this.mCounter.reset();
    }

}
