/*
 * Callbacks for a check-in result: success gets the current record, the record list and reward
 * key/value pairs, failure gets the records only, and abort gets nothing.
 */
package com.meldelix.mobile.location;

import java.util.ArrayList;
import java.util.Map;

/**
 * Told the outcome of ZMLocationRecordManager.checkIn(); called on the transaction callback
 * thread (or the main thread when no fix could be had).
 */
public interface ZMLocationRecordManagerListener {
    void successfulCheckIn(ZMLocationRecord current, ArrayList<ZMLocationRecord> records, Map<String, String> rewardInfo);

    void failedCheckedIn(ZMLocationRecord current, ArrayList<ZMLocationRecord> records);

    void checkingAborted();
}
