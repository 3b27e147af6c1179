/*
 * Template for writers that emit one benchmark sample to an output of type T. recordMetrics drives
 * a fixed sequence: setup() opens the output, then recordHeader, one recordMetric per enabled
 * metric, the events metric, recordFooter, and finally close(). Subclasses supply setup,
 * recordKeyValue and close, and may override the empty header and footer hooks. Writing can be
 * switched off per instance with setEnabled.
 */
package com.meldelix.mobileville.benchmark.writer;

import android.util.Log;

import com.meldelix.mobileville.benchmark.BenchmarkResultSet;
import com.meldelix.mobileville.benchmark.metric.IMetric;

public abstract class BaseBenchmarkWriter<T> implements IBenchmarkWriter {

	// ===========================================================
	// Constants
	// ===========================================================
	
	protected static final String NEWLINE = "\n";
	protected static final String SEPARATOR = ": ";

	// ===========================================================
	// Fields
	// ===========================================================
	
	private boolean mEnabled = true;

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public boolean isEnabled() {
	    return this.mEnabled;
	}

	public void setEnabled(boolean enabled) {
	    this.mEnabled = enabled;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void recordMetrics(final BenchmarkResultSet pBenchmarkResultSet, final long pCurrentTimeMillis) {
	    // A failure anywhere in the sequence, including in close, is logged here and does not
	    // propagate to the caller.
	    if(this.mEnabled == true) {
    		T out = null;
    		try {
    			try {
    				// If setup throws, out is still null when the finally block runs, so close
    				// implementations receive null in that case.
    				out = this.setup();
    				this.recordHeader(out, pBenchmarkResultSet, pCurrentTimeMillis);
    				final int count = pBenchmarkResultSet.getMerticCount();
    				for(int i = 0; i < count; i++) {
    				    IMetric metric = pBenchmarkResultSet.getMetric(i);
    				    if(metric.isEnabled() == false) {
    				        continue;
    				    }
    					this.recordMetric(out, metric, pCurrentTimeMillis);
    				}
    				// The events metric is written after the others and is not subject to the
    				// enabled check.
    				this.recordMetric(out, pBenchmarkResultSet.getEventsMetric(), pCurrentTimeMillis);
    				this.recordFooter(out, pCurrentTimeMillis);
    			} finally {
    				this.close(out);
    			}
    		} catch(final Throwable e) {
    			Log.e(this.getClass().getSimpleName(), "An error occured recording the benchmark result set.", e);
    		}
	    }
	}

	// ===========================================================
	// Methods
	// ===========================================================

	protected abstract T setup() throws Exception;
	
	protected void recordHeader(final T pObject, final BenchmarkResultSet pBenchmarkResultSet, final long pCurrentTimeMillis) throws Exception {
		
	}

	protected void recordFooter(final T pObject, final long pCurrentTimeMillis) throws Exception {

	}

	/**
	 * Expands a metric into one recordKeyValue call per index, pairing getKey(i) with getValue(i);
	 * a metric with zero values writes nothing.
	 */
	protected void recordMetric(final T object, final IMetric pMetric, final long pCurrentTimeMillis) throws Exception {
		final int count = pMetric.getValueCount();
		for(int i = 0; i < count; i++) {
			this.recordKeyValue(object, pMetric.getKey(i), pMetric.getValue(i), pCurrentTimeMillis);
		}
	}
	
	protected abstract void recordKeyValue(final T pObject, final String pKey, final String pValue, final long pCurrentTimeMillis) throws Exception;

	protected abstract void close(final T pObject) throws Exception;

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
