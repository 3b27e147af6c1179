/*
 * Tags each location record with its check-in status; the order of the constants fixes their
 * ordinals.
 */
package com.meldelix.mobile.location;

/**
 * Available: a cell next to the player's that can still be checked in; PastCheckIn: checked in
 * before; NewCheckIn: the cell checked in just now.
 */
public enum ZMLocationRecordType {
    Available,
    PastCheckIn,
    NewCheckIn
}
