/*
 * Contract for anything that receives a finished benchmark sample: recordMetrics gets the result
 * set and the sample time, and each implementation decides whether and how to output it.
 */
package com.meldelix.mobileville.benchmark.writer;

import com.meldelix.mobileville.benchmark.BenchmarkResultSet;

public interface IBenchmarkWriter {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Methods
	// ===========================================================

	public void recordMetrics(final BenchmarkResultSet pBenchmarkResultSet, final long pCurrentTimeMillis);

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
