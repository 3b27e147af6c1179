/*
 * Maps server out-of-sync codes to constants by ordinal: 0 is None, 1 is OutOfSync.
 */
package com.meldelix.mobile.transport;

/**
 * Out-of-sync codes in the server's numbering (the ordinal): 0 means in sync.
 */
public enum OOSError {
    None,
    OutOfSync
}
