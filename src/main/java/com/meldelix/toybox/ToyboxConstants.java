/*
 * Global mutable flags read by the library at each use, so a change takes effect on the next read;
 * they are plain statics with no synchronization.
 */
package com.meldelix.toybox;

/**
 * Switches of the toybox library. DEBUG_MODE is set by the game at start (from its config), so it
 * is not final.
 */
public class ToyboxConstants {
    public static boolean DEBUG_MODE = false;
    // Profiles are logged when they end only with this on.
    public static boolean PROFILER_MODE = false;
}
