/*
 * Assembles Benchmark instances in three presets: a broad set of system metrics, an
 * FPS-and-runtime-memory set, and a small set for a controller-backed writer. Each method gathers
 * metrics and writers into lists, skipping those whose inputs are null. It then copies the lists
 * into arrays and passes them, with the layout and sampling interval, to the Benchmark
 * constructor. None of the methods calls anything on the returned benchmark or on the FPS counter,
 * so registering and starting them is left to the caller.
 */
package com.meldelix.mobileville.benchmark.util;

import android.content.Context;

import com.meldelix.mobile.controller.BaseController;
import com.meldelix.mobileville.benchmark.Benchmark;
import com.meldelix.mobileville.benchmark.layout.BenchmarkLayout;
import com.meldelix.mobileville.benchmark.metric.collectable.ApplicationMemoryMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.AverageCPUMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.BatteryMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.ConnectivityMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.FPSMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.ICollectableMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.InstructionCountMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.MemoryAllocationMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.RuntimeMemoryMetric;
import com.meldelix.mobileville.benchmark.metric.collectable.SystemMemoryMetric;
import com.meldelix.mobileville.benchmark.writer.BenchmarkFileWriter;
import com.meldelix.mobileville.benchmark.writer.BenchmarkLogWriter;
import com.meldelix.mobileville.benchmark.writer.BenchmarkZTrackWriter;
import com.meldelix.mobileville.benchmark.writer.IBenchmarkWriter;

import java.util.ArrayList;
import java.util.logging.Level;

public class BenchmarkFactory {

    /**
     * Broadest preset. A null context drops the system-memory metric, the file writer and the
     * controller writer. A null fpsCounter drops the FPS metric, and a null logTag drops the log
     * writer. Battery and connectivity metrics are added with the context whether or not it is
     * null.
     */
    public static Benchmark createFullBenchmark(Context context, AdvancedFPSCounter fpsCounter, BaseController controller,
            String filePath, String logTag, Level loggerLevel, BenchmarkLayout layout, long interval) {

        // Metrics are added in a fixed order, which is the order they are handed to Benchmark.
        ArrayList<ICollectableMetric> metrics = new ArrayList<ICollectableMetric>();
        metrics.add(new InstructionCountMetric());
        metrics.add(new AverageCPUMetric());
        if(context != null) {
            metrics.add(new SystemMemoryMetric(context));
        }
        metrics.add(new ApplicationMemoryMetric());
        metrics.add(new MemoryAllocationMetric());
        if(fpsCounter != null) {
            metrics.add(new FPSMetric(fpsCounter));
        }
        metrics.add(new BatteryMetric(context));
        metrics.add(new ConnectivityMetric(context));

        ArrayList<IBenchmarkWriter> writers = new ArrayList<IBenchmarkWriter>();
        // The file path is resolved against external storage, which needs a context, so both must
        // be present.
        if(filePath != null && context != null) {
            writers.add(new BenchmarkFileWriter(context, filePath));
        }
        if(logTag != null) {
            writers.add(new BenchmarkLogWriter(logTag, loggerLevel));
        }
        if(context != null && controller != null) {
            writers.add(new BenchmarkZTrackWriter(controller));
        }

        // Arrays are sized from the lists so toArray fills them in place; an empty writer list
        // yields an empty array, not null.
        ICollectableMetric[] marray = new ICollectableMetric[metrics.size()];
        IBenchmarkWriter[] warray = new IBenchmarkWriter[writers.size()];
        return new Benchmark(metrics.toArray(marray), writers.toArray(warray), layout, interval);
    }

    /**
     * Frame-rate preset: FPS and runtime memory only, written to a file and/or the log depending
     * on which of filePath and logTag are given.
     */
    public static Benchmark createFPSBenchmark(Context context, AdvancedFPSCounter fpsCounter,
            String filePath, String logTag, Level loggerLevel, BenchmarkLayout layout, long interval) {

        ArrayList<ICollectableMetric> metrics = new ArrayList<ICollectableMetric>();
        metrics.add(new FPSMetric(fpsCounter));
        metrics.add(new RuntimeMemoryMetric());

        ArrayList<IBenchmarkWriter> writers = new ArrayList<IBenchmarkWriter>();
        if(filePath != null && context != null) {
            writers.add(new BenchmarkFileWriter(context, filePath));
        }
        if(logTag != null) {
            writers.add(new BenchmarkLogWriter(logTag, loggerLevel));
        }

        ICollectableMetric[] marray = new ICollectableMetric[metrics.size()];
        IBenchmarkWriter[] warray = new IBenchmarkWriter[writers.size()];
        return new Benchmark(metrics.toArray(marray), writers.toArray(warray), layout, interval);
    }

    /**
     * Takes a writer built by the caller instead of creating one, so the caller keeps a reference
     * it can enable or disable; a null writer leaves the benchmark with no writers.
     */
    public static Benchmark createZTrackBenchmark(Context context, BenchmarkZTrackWriter writer, AdvancedFPSCounter fpsCounter,
            BaseController controller, BenchmarkLayout layout, long interval) {

        ArrayList<ICollectableMetric> metrics = new ArrayList<ICollectableMetric>();
        ArrayList<IBenchmarkWriter> writers = new ArrayList<IBenchmarkWriter>();

        if(fpsCounter != null) {
            metrics.add(new FPSMetric(fpsCounter));
        }
        metrics.add(new MemoryAllocationMetric());
        metrics.add(new BatteryMetric(context));
        if(writer != null) {
            writers.add(writer);
        }

        ICollectableMetric[] marray = new ICollectableMetric[metrics.size()];
        IBenchmarkWriter[] warray = new IBenchmarkWriter[writers.size()];
        Benchmark benchmark = new Benchmark(metrics.toArray(marray), writers.toArray(warray), layout, interval);
        return benchmark;
    }


}
