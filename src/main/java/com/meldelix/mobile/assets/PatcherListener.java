/*
 * Callbacks that report the start, percentage progress and result of a patch run.
 */
package com.meldelix.mobile.assets;

public interface PatcherListener {
    void patchingStarted(int totalFiles, long totalBytes);

    void patchingProgress(int percent);

    void patchingCompleted(PatcherResult result);
}
