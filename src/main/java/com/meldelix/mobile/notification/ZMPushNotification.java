/*
 * Reads a received push message's extras once in the constructor and exposes them through getters;
 * the object cannot change after it is built.
 */
package com.meldelix.mobile.notification;

import android.os.Bundle;

/**
 * A received push message. Extras: "message" (required), "expiry" (epoch seconds, 0 or absent =
 * never) and "appData" (opaque string, usually JSON).
 */
public class ZMPushNotification {
    private final String _message;
    private final long _expiry;
    private final String _appData;

    public ZMPushNotification(Bundle extras) {
        _message = extras.getString("message");
        if (_message == null) {
            throw new IllegalArgumentException("push notification without a message");
        }
        Object expiry = extras.get("expiry");
        // toString accepts an expiry sent either as a number or as a string, e.g. " 1800 " gives
        // 1800; a non-numeric value throws NumberFormatException out of the constructor.
        _expiry = (expiry == null) ? 0L : Long.parseLong(expiry.toString().trim());
        _appData = extras.getString("appData");
    }

    public String getMessage() {
        return _message;
    }

    public long getExpiry() {
        return _expiry;
    }

    public String getAppData() {
        return _appData;
    }
}
