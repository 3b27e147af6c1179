package com.meldelix.mobile.assets;

/**
 * FullyPatched: nothing needed downloading. Completed: downloads finished and were finalized.
 * Failed: no server table of contents, or too many failed downloads.
 */
public enum PatcherResult {
    FullyPatched,
    Completed,
    Failed
}
