/*
 * Minimal argument-free result callback for a Facebook operation.
 */
package com.meldelix.toybox.facebook.listeners;

/**
 * Success or failure of a Facebook operation.
 */
public interface SimpleFacebookListener {
    void onSuccess();

    void onError();
}
