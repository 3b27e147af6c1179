/*
 * Common base for collectable metrics. It holds a fixed name, a key array, a parallel values array
 * that subclasses fill in updateValues, and enabled and running flags. startCollecting and
 * stopCollecting record the running state and call the start and stop hooks only while enabled,
 * and collectMetric samples only while enabled. Failures in hooks and samples are logged, not
 * thrown, and a failed sample stops and restarts collection.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import android.util.Log;

public abstract class BaseCollectableMetric implements ICollectableMetric {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String UNINITIALIZED = "Uninitialized";

    // ===========================================================
    // Fields
    // ===========================================================

    private final String mName;
    private final String[] mKeys;
    /**
     * Same length as mKeys. Subclasses write it by index.
     */
    protected final String[] mValues;
    
    private boolean mEnabled = true;
    private boolean mRunning  = false;

    // ===========================================================
    // Constructors
    // ===========================================================

    public BaseCollectableMetric(final String pName, final String[] pKeys) {
        this.mName = pName;
        this.mKeys = pKeys;
        this.mValues = new String[pKeys.length];

        // Fills every slot, so getValue returns "Uninitialized" rather than null before the first
        // sample.
        for (int i = pKeys.length - 1; i >= 0; i--) {
            this.mValues[i] = UNINITIALIZED;
        }
    }

    // ===========================================================
    // Getters and Setters
    // ===========================================================

    @Override
    public String getName() {
        return this.mName;
    }

	@Override
	public int getValueCount() {
		return this.mKeys.length;
	}
    
    @Override
    public String getKey(final int pIndex) {
        // An index outside 0 to getValueCount() - 1 throws ArrayIndexOutOfBoundsException, since
        // the range is not checked here.
        return this.mKeys[pIndex];
    }

    @Override
    public String getValue(final int pIndex) {
        return this.mValues[pIndex];
    }

    public boolean isEnabled() {
        return this.mEnabled;
    }
    
    public synchronized void setEnabled(boolean pEnabled) {
        if (this.mEnabled != pEnabled) {

        	// If we weren't running, stop the metric because we were enabled at start.
        	if (pEnabled == false && this.mRunning == false) {
        		// Runs before mEnabled changes, so stopCollecting still sees the metric as enabled
        		// and calls the stop hook.
        		this.stopCollecting();
        	}

        	this.mEnabled = pEnabled;
            
        	// if we are running again start metric
        	if (this.mEnabled && this.mRunning) {
                // Runs after mEnabled is set, so the enabled check inside startCollecting passes
                // and the start hook runs.
                this.startCollecting();
            }
        }
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    public synchronized void startCollecting() {
    	try {
    		// Set before the hook, so the metric counts as running even if start throws.
    		this.mRunning = true;
    		if(this.mEnabled) {
    			this.start();
    		}
    	} catch(final Exception e) {
    		Log.e(this.getClass().getSimpleName(),"An error occured starting a metric.",e);
    	}
    }

    @Override
    public synchronized void stopCollecting() {
    	try {
    		this.mRunning = false;
    		if(this.mEnabled) {
    			this.stop();
    		}
    	} catch (final Exception e) {
    		Log.e(this.getClass().getSimpleName(),"An error occured stopping a metric.",e);
    	}
    }

    @Override
    public void collectMetric(final long pMillisecondsElapsed) {
    	if(this.mEnabled) {
    		try {
    			this.updateValues(pMillisecondsElapsed);
    		} catch(final Throwable pThrowable) {
    			// Catches any Throwable, not only Exception. It then calls stop and start in that
    			// order, which leaves mRunning true and reruns both hooks.
    			Log.e(this.getClass().getSimpleName(),"An error occured collecting a metric.",pThrowable);
    			this.stopCollecting();
    			this.startCollecting();
    		}
    	}
    }

    
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    protected void start() throws Exception { }
    protected void stop() throws Exception { }
    protected abstract void updateValues(final long pMillisecondsElapsed) throws Exception;

}
