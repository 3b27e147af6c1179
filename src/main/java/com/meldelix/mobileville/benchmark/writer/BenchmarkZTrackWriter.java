/*
 * Sends one sample per recordMetrics call to the controller as a 17-slot string array, pulling a
 * few values out of the result set by metric name. Slot 0 holds a fixed code, and slots 1 to 8 are
 * paired with slots 9 to 16, so slot i goes with slot i+8. The writer implements the interface
 * directly rather than extending the base writer. It ignores the timestamp passed in and measures
 * time from the controller's load start instead.
 */
package com.meldelix.mobileville.benchmark.writer;

import com.meldelix.mobile.controller.BaseController;
import com.meldelix.mobileville.benchmark.BenchmarkResultSet;
import com.meldelix.mobileville.benchmark.metric.IMetric;

public class BenchmarkZTrackWriter implements IBenchmarkWriter {

	// ===========================================================
	// Fields
	// ===========================================================

    private final BaseController mController;
    private boolean mEnabled = true;

	// ===========================================================
	// Constructors
	// ===========================================================

	public BenchmarkZTrackWriter(final BaseController pController) {
	    this.mController = pController;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

    public boolean isEnabled() {
        return this.mEnabled ;
    }

    public void setEnabled(boolean pEnabled) {
        this.mEnabled = pEnabled;
    }

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void recordMetrics(final BenchmarkResultSet pBenchmarkResultSet, final long pCurrentTimeMillis) {
	    if(this.mEnabled == true) {
            String[] params = new String[17];
            params[0] = "100";
            params[1] = "time_since_load";
            // Milliseconds since load: the current time minus the controller's load start, e.g.
            // 5000 minus 2000 gives 3000.
            params[9] = Long.toString(System.currentTimeMillis() - this.mController.getTimeLoadingInit());
                
            String connection = null;
            // Lookup is by metric name. A missing metric keeps the default, which is null for
            // connectivity and "0" for the rest.
            IMetric metric = pBenchmarkResultSet.getMetric("Connectivity");
            if(metric != null) {
                connection = metric.getValue(0);
            }
            params[2] = connection;
            params[10] = "";
            
            
            String fps = "0";
            metric = pBenchmarkResultSet.getMetric("FPS");
            if(metric != null) {
                fps = metric.getValue(0);
            }
            params[3] = "fps";
            params[11] = fps;
           
            String avMem = "0";
            metric = pBenchmarkResultSet.getMetric("MemoryAllocation");
            // Takes the second value of the memory-allocation metric, not the first.
            if(metric != null) {
                avMem = metric.getValue(1);
            }
            params[4] = "mem_usage";
            params[12] = avMem;
            
            String batteryLife = "0";
            metric = pBenchmarkResultSet.getMetric("Battery Level");
            if(metric != null) {
                batteryLife = metric.getValue(0);
            }
            params[5] = "battery_life";
            params[13] = batteryLife;
            
            // The unused pairs are filled with empty strings, so slot 2, when connectivity is
            // missing, is the only null entry.
            params[6] = "";
            params[14] = "";
            
            params[7] = "";
            params[15] = "";
            
            params[8] = "";
            params[16] = "";
            this.mController.countDtlSampleWithParams(params);
        }

	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
