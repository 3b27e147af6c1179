/*
 * Timing by tag: start a tag, mark checkpoints, end it with or without logging, and print stats
 * for all tags or one.
 */
package com.meldelix.toybox.profiler;

public interface Profiler
{
    public void startProfile(String tag);
    public void checkpoint(String tag, String description);
    public void endProfile(String tag);
    public void endProfileAndPrint(String tag);
    public void printProfileStats();
    public void printProfileStats(String tag);
}
