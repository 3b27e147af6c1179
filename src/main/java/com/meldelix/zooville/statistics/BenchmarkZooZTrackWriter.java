/*
 * Sends benchmark results to the zoo stats manager as one performance sample. Each recordMetrics
 * call reads the FPS, memory allocation and battery metrics, putting "0" in place of any metric
 * that is missing, and logs them along with the time since application start and the network type.
 * Recording happens only while the inherited writer is enabled and a stats manager was found when
 * the writer was built.
 */
package com.meldelix.zooville.statistics;

import com.meldelix.mobileville.benchmark.BenchmarkResultSet;
import com.meldelix.mobileville.benchmark.metric.IMetric;
import com.meldelix.mobileville.benchmark.writer.BenchmarkZTrackWriter;
import com.meldelix.zooville.controller.ZooVilleController;

public class BenchmarkZooZTrackWriter extends BenchmarkZTrackWriter
{
    /**
     * This is set once, in the constructor, and stays null if the controller or its stats manager
     * was missing at that point, which turns recording off for the writer's whole life.
     */
    private ZooStatsManager _statsManager;

    public BenchmarkZooZTrackWriter(ZooVilleController pController)
    {
        super(pController);

        if(pController != null && pController.getZooStatsManager() != null)
        {
            _statsManager = pController.getZooStatsManager();
        }
    }

    @Override
    public void recordMetrics(BenchmarkResultSet pBenchmarkResultSet, long pCurrentTimeMillis)
    {
        if(super.isEnabled() && _statsManager != null)
        {
            String fpsMetricVal = "0";
            IMetric fpsMetric = pBenchmarkResultSet.getMetric("FPS");
            if(fpsMetric != null)
            {
                fpsMetricVal = fpsMetric.getValue(0);
            }

            String allocMetricVal = "0";
            IMetric allocationMetric = pBenchmarkResultSet.getMetric("MemoryAllocation");
            if(allocationMetric != null)
            {
                // Memory allocation is read at index 1, while FPS and battery are read at index 0.
                allocMetricVal = allocationMetric.getValue(1);
            }

            String batteryMetricVal = "0";
            IMetric batteryMetric = pBenchmarkResultSet.getMetric("Battery Level");
            if(batteryMetric != null)
            {
                batteryMetricVal = batteryMetric.getValue(0);
            }

            // The arguments form interleaved tag key and value pairs. The network type is tag key
            // 1 with a null value, "fps", "mem_usage" and "battery_life" are tag keys 2 to 4 with
            // the metric values, and tags 5 to 7 are null.
            _statsManager.logPerformanceStats ("100", "time_since_load", _statsManager != null ? String.valueOf(_statsManager.getTimeSinceApplicationStartMillis()) : "", _statsManager.hasActiveNetworkAndOnWifi() ? "wifi" : "phone_network", null, "fps", fpsMetricVal, "mem_usage", allocMetricVal, "battery_life", batteryMetricVal, null, null, null, null, null, null);
        }
    }
}
