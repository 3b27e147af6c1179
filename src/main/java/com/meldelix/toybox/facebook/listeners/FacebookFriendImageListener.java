/*
 * Callback pair for a friend's picture fetch; the id tells which friend a result belongs to, so
 * one listener can serve several fetches.
 */
package com.meldelix.toybox.facebook.listeners;

import android.graphics.Bitmap;

/**
 * Told when a friend's picture has been fetched, or could not be.
 */
public interface FacebookFriendImageListener {
    void onDownloadImage(long facebookId, Bitmap image);

    void onDownloadImageError(long facebookId);
}
