/*
 * Fixed thresholds for the click, drag, hold and scroll detectors. Subclasses can override any
 * getter to tune them.
 */
package com.meldelix.mobileville.renderer.touch.options;

public class VilleTouchOptions {

    public VilleTouchOptions() {}

    public long getClickDetectorTriggerClickMaximumMilliseconds(){
        // At Long.MAX_VALUE, VilleClickDetector's time test never passes, so clicks are limited by
        // distance alone.
        return Long.MAX_VALUE;
    }

    public float getClickDetectorTriggerClickMaximumDistance(){
        return 20f;
    }

    public long getDragDetectorTriggerHoldMinimumMilliseconds() {
        // A minimum of 0 ms with a 20 px distance makes a drag start on movement alone.
        return 0;
    }

    public float getDragDetectorTriggerHoldMinimumDistance() {
        return 20f;
    }

    public long getHoldDetectorTriggerHoldMinimumMilliseconds() {
        return 400L;
    }

    public float getHoldDetectorTriggerHoldMaximumDistance() {
        return 20f;
    }

    public float getHoldDetectorTimeBetweenUpdates() {
        return 0.1f;
    }

    public float getScrollDetectorTriggerMinimumDistance(){
        return 20f;
    }
}
