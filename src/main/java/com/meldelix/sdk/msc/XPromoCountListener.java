/*
 * Callback interface through which a single integer count is handed to a registered listener.
 */
package com.meldelix.sdk.msc;

/**
 * Told the number of unread cross-promotion inbox messages.
 */
public interface XPromoCountListener {
    void updateCount(int count);
}
