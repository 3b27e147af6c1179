/*
 * The two outcomes DownloadAssetCommand reports to its delegate when a download finishes.
 */
package com.meldelix.mobile.assets;

public enum DownloadStatus {
    DownloadStatusOK,
    DownloadStatusError
}
