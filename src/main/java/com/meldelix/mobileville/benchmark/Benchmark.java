/*
 * Runs a background thread that polls a set of collectable metrics at a fixed interval and passes
 * each snapshot to writers and an optional layout. start spawns a BenchmarkThread, which calls
 * startMetrics, loops over collectAndRecordMetrics with a wait of mInterval ms between passes, and
 * calls stopMetrics once stop sets its flag. Events added from any thread collect in one shared
 * events metric. Each pass copies them into the result set and clears them, so an event is
 * recorded at most once. mRunLock keeps a new thread from starting its metrics until the previous
 * thread has stopped them.
 */
package com.meldelix.mobileville.benchmark;

import android.util.Log;

import com.meldelix.mobileville.benchmark.layout.BenchmarkLayout;
import com.meldelix.mobileville.benchmark.metric.EmptyMetric;
import com.meldelix.mobileville.benchmark.metric.IMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.ICollectableMetric;
import com.meldelix.mobileville.benchmark.writer.IBenchmarkWriter;

import java.util.ArrayList;
import java.util.List;

public class Benchmark {
	private static final String TAG = Benchmark.class.getSimpleName();
	
	/**
	 * Null when not running. stop clears it at once, even though the old thread may still be
	 * finishing its last pass.
	 */
	private BenchmarkThread mActiveBenchmarkThread;
	private final ICollectableMetric[] mMetrics;
	private BenchmarkResultSet mResultSet; 
	/**
	 * Guarded by its own monitor: addEvent and each collection pass both lock it.
	 */
	private BenchmarkEventsMetric mEventsMetric = new BenchmarkEventsMetric();
	private boolean mEnabled = true;
	/**
	 * Read by the thread before each wait; setPollInterval wakes the thread, which runs an extra
	 * pass at once and then waits the new interval.
	 */
	private long mInterval;
	private IBenchmarkWriter[] mWriters;
	private BenchmarkLayout mLayout;
	private final Object mRunLock = new Object();
	
	public Benchmark(ICollectableMetric[] pMetrics, IBenchmarkWriter[] pWriters) {
		// The default poll interval is 1000 ms.
		this(pMetrics, pWriters, 1000);
	}
	
	public Benchmark(ICollectableMetric[] pMetrics, IBenchmarkWriter[] pWriters, long pInterval) {
		this(pMetrics, pWriters, null, pInterval);
	}
	
	public Benchmark(ICollectableMetric[] pMetrics, IBenchmarkWriter[] pWriters, BenchmarkLayout pBenchmarkLayout, long pInterval) {
		this.mMetrics = pMetrics;
		this.mResultSet = new BenchmarkResultSet(pMetrics);
		this.mWriters = pWriters;
		this.mLayout = pBenchmarkLayout;
		this.mInterval = pInterval;
	}
	
	public void addEvent(final String pKey, final String pValue) {
		synchronized(this.mEventsMetric) {
			this.mEventsMetric.addEvent(pKey, pValue);
		}
	}
	
	public synchronized void start() {
		// Does nothing when disabled or already running.
		if (this.isEnabled() && this.isRunning() == false) {
			mActiveBenchmarkThread = new BenchmarkThread();
			mActiveBenchmarkThread.start();
		}
	}
	
	public synchronized void stop() {
		if (mActiveBenchmarkThread != null) {
			mActiveBenchmarkThread.stopCollectingMetrics();
		}
		// Clearing the reference lets start create a new thread straight away; mRunLock makes that
		// thread's run wait until the old thread has finished stopMetrics.
		this.mActiveBenchmarkThread = null;
	}
	
	public synchronized boolean isRunning() {
		return mActiveBenchmarkThread != null;
	}
	
	public BenchmarkResultSet getResultSet() {
		return mResultSet;
	}
	
	public synchronized boolean isEnabled() {
		return this.mEnabled;
	}
	
	public synchronized void setEnabled(final boolean pEnabled) {
		// Disabling stops a running thread, but enabling again does not restart it; start must be
		// called.
		if(this.isRunning() && !pEnabled) {
			this.stop();
		}
		this.mEnabled = pEnabled;
	}
	
	public long getPollInterval() {
		return mInterval;
	}
	
	public void setPollInterval(long pPollInterval) {
		this.mInterval = pPollInterval;
		if (mActiveBenchmarkThread != null) {
			mActiveBenchmarkThread.wake();
		}
	}
	
	public BenchmarkLayout getBenchmarkLayout() {
		return mLayout;
	}
	
	public void setBenchmarkLayout(BenchmarkLayout pBenchmarkLayout) {
		this.mLayout = pBenchmarkLayout;
	}
	
	////////////////////////////////////////////////////
	// Internal methods ////////////////////////////////
	////////////////////////////////////////////////////
	
	private IMetric copyEventsMetric() {
		synchronized(this.mEventsMetric) {
			// Copies only when events exist; otherwise it returns the shared EmptyMetric, so the
			// result set never holds the live events list.
			if(this.mEventsMetric.getValueCount() > 0) {
				BenchmarkEventsMetric metric = new BenchmarkEventsMetric();
				metric.copy(this.mEventsMetric);
				return metric;
			}
			return EmptyMetric.INSTANCE;
		}
	}
	
	private void startMetrics() {
		for (ICollectableMetric metric : this.mMetrics) {
			metric.startCollecting();
		}
	}
	
	private void collectAndRecordMetrics(long pCurrentRunMilliseconds, long pPreviousRunMilliseconds) {
		synchronized (this.mEventsMetric) {
			// Nested lock on the same monitor is reentrant; copy and clear happen atomically, so
			// no event added concurrently is lost between them.
			this.mResultSet.setEventsMetric(this.copyEventsMetric());
			this.mEventsMetric.clear();
		}
		// On the first pass lastRanAt was taken just before, so the duration is near 0. A pass at
		// 5000 after one at 4000 gives 1000.
		long intervalDuration = pCurrentRunMilliseconds - pPreviousRunMilliseconds;
		
		for (ICollectableMetric metric : this.mMetrics) {
			metric.collectMetric(intervalDuration);
		}
		
		if (mWriters != null) {
			for (IBenchmarkWriter writer : mWriters) {
				// Every writer gets the same result set plus the current wall-clock time in ms.
				writer.recordMetrics(mResultSet, pCurrentRunMilliseconds);
			}
		}
		
		if (mLayout != null) {
			// Runs on the benchmark thread, not the thread that called start.
			mLayout.updateFromResultSet(mResultSet);
		}
	}
	
	private void stopMetrics() {
		for (ICollectableMetric metric : this.mMetrics) {
			metric.stopCollecting();
		}
	}
	
	////////////////////////////////////////////////////
	// Internal Class BenchmarkThread //////////////////
	////////////////////////////////////////////////////
	
	private class BenchmarkThread extends Thread {		
		/**
		 * Set only by stopCollectingMetrics. The loop checks it before each pass and again under
		 * the monitor before waiting, so a stop that arrives during a pass skips the wait.
		 */
		private boolean mStop = false;
		
		public BenchmarkThread() {
			super("Benchmark Thread");
		}
		
		protected synchronized void stopCollectingMetrics() {
			this.mStop = true;
			this.wake();
		}
		
		public synchronized void wake() {
			// Ends the wait in run early. If the thread is not waiting, the notification is lost
			// and the next wait lasts the full interval.
			this.notify();
		}
		
		@Override
		public void run() {
			// Held for the whole run, from startMetrics through stopMetrics.
			synchronized (Benchmark.this.mRunLock) {
				long lastRanAt = System.currentTimeMillis();
				Benchmark.this.startMetrics();
				while(this.mStop == false) {
					long now = System.currentTimeMillis();
					Benchmark.this.collectAndRecordMetrics(now, lastRanAt);
					lastRanAt = now;
					
					try {
						synchronized (this) {
							if (!this.mStop) {
								// An interval of 0 makes wait block until wake or stop is called.
								this.wait(Benchmark.this.mInterval);
							}
						}
					} catch (InterruptedException e) {
						// An interrupt only logs and keeps looping; only mStop ends the loop.
						Log.w(TAG, "Interrupted while benchmark was sleeping", e);
					}
				}
				Benchmark.this.stopMetrics();
			}
		}
	}
	
	/**
	 * Keys and values are parallel lists: the event at index i is mKeys[i] paired with mValues[i].
	 */
	private static class BenchmarkEventsMetric implements IMetric {
		private static final String NAME = "Events";
		
		private List<String> mKeys;
		private List<String> mValues;

		public BenchmarkEventsMetric() {
			this.mKeys = new ArrayList<String>();
			this.mValues = new ArrayList<String>();
		}

		public synchronized void addEvent(final String pKey, final String pValue) {
			this.mKeys.add(pKey);
			this.mValues.add(pValue);
		}
		
		public synchronized void clear() {
			this.mKeys.clear();
			this.mValues.clear();
		}
		
		public synchronized void copy(BenchmarkEventsMetric pBenchmarkEventsMetric) {
			if(pBenchmarkEventsMetric.mKeys != null && pBenchmarkEventsMetric.mKeys.size() > 0) {
				// Fresh lists, so clearing the source afterwards does not empty this copy.
				this.mKeys = new ArrayList<String>(pBenchmarkEventsMetric.mKeys);
				this.mValues = new ArrayList<String>(pBenchmarkEventsMetric.mValues);
			} else {
				this.clear();
			}
		}

		@Override
		public String getName() {
			return NAME;
		}

		@Override
		public int getValueCount() {
			return (this.mKeys == null) ? 0 : this.mKeys.size();
		}

		@Override
		public String getKey(final int pIndex) {
			return this.mKeys.get(pIndex);
		}

		@Override
		public String getValue(final int pIndex) {
			return this.mValues.get(pIndex);
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
		
		@Override
		public void setEnabled(boolean pEnabled) {
		}
	}
}
