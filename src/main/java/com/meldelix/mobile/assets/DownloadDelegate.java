package com.meldelix.mobile.assets;

public interface DownloadDelegate {
    /**
     * @param content the downloaded bytes (byte[]) on success, null otherwise
     */
    void downloadCompleted(String id, Object content, DownloadStatus status);
}
