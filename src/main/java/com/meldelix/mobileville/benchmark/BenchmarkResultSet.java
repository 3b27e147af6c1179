/*
 * Holds metrics in a fixed order plus a replaceable events metric, and looks metrics up by index
 * or by name. Benchmark builds it from its collectable metrics and swaps in a new events metric on
 * every pass.
 */
package com.meldelix.mobileville.benchmark;

import com.meldelix.mobileville.benchmark.metric.EmptyMetric;
import com.meldelix.mobileville.benchmark.metric.IMetric;

public class BenchmarkResultSet {
	/**
	 * Starts as the EmptyMetric singleton, so it is never null before the first pass.
	 */
	private IMetric mEventsMetric = EmptyMetric.INSTANCE;
	private final IMetric[] mMetrics;

	public BenchmarkResultSet(final IMetric... pMetrics) {
		this.mMetrics = pMetrics;
	}

	public IMetric getEventsMetric() {
		return this.mEventsMetric;
	}

	public void setEventsMetric(final IMetric pMetric) {
		this.mEventsMetric = pMetric;
	}

	public int getMerticCount() {
		return this.mMetrics.length;
	}

	public IMetric getMetric(final int pIndex) {
		return this.mMetrics[pIndex];
	}

	public IMetric getMetric(final String pMetricName) throws IllegalArgumentException {
		for (int i = 0; i < this.mMetrics.length; i++) {
			// Linear scan that returns the first match, so a later metric with the same name can't
			// be reached by name.
			if (pMetricName.equals(this.mMetrics[i].getName())) {
				return this.mMetrics[i];
			}
		}

		// An unknown name throws instead of returning null; getMetricValue passes the exception
		// on.
		throw new IllegalArgumentException("Could not find Matric: '" + pMetricName + "'.");
	}

	public String getMetricValue(final String pMetricName, final int pIndex) throws IllegalArgumentException {
		// The valid index range depends on the named metric's own value count.
		return this.getMetric(pMetricName).getValue(pIndex);
	}
}
