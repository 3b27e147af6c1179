/*
 * Adds a collection lifecycle to IMetric: start, stop, and periodic samples given the elapsed
 * milliseconds.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import com.meldelix.mobileville.benchmark.metric.IMetric;

public interface ICollectableMetric extends IMetric {

    public void collectMetric(long pMillisecondsElapsed) ;
    public void startCollecting();
    public void stopCollecting();

}
