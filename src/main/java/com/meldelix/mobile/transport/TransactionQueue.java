/*
 * Keeps one queue's pending transactions together with its flush timing and two counters that
 * callers advance. Callers add to and read the live list, ask timeToFlush, record
 * setLastRequestTime after a send, and step the transaction and batch numbers. Nothing here orders
 * those calls or locks the list.
 */
package com.meldelix.mobile.transport;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One queue of transactions waiting to be sent, with its flush intervals and numbering.
 * Transactions are numbered from the initial sequence number in steps of the sequence step
 * (game queue 0, 1, 2...; engine queue -1, -2, -3...). The batch number counts sent batches.
 */
public class TransactionQueue {
    private final ArrayList<ZMTransaction> _queue = new ArrayList<ZMTransaction>();
    private final int _minFlushInterval;
    private final int _maxFlushInterval;
    private final int _initialSequenceNumber;
    private final int _sequenceStep;
    /**
     * Despite its name, this holds the number for the next transaction: it starts at the initial
     * number and moves by the step each time.
     */
    private int _lastSequenceNumber;
    private int _batchSequenceNumber;
    /**
     * Epoch milliseconds, and 0 until set, so the first timeToFlush passes as soon as anything is
     * queued.
     */
    private long _lastRequestTime;

    /**
     * @param minFlushMs least time between two sends
     * @param maxFlushMs period of the flush timer
     * @param initialSequenceNumber number of the first transaction
     * @param sequenceStep added per transaction (0 is taken as 1)
     */
    public TransactionQueue(int minFlushMs, int maxFlushMs, int initialSequenceNumber, int sequenceStep) {
        _minFlushInterval = minFlushMs;
        _maxFlushInterval = maxFlushMs;
        _initialSequenceNumber = initialSequenceNumber;
        // A step of 0 would give every transaction the same number.
        _sequenceStep = sequenceStep == 0 ? 1 : sequenceStep;
        _lastSequenceNumber = initialSequenceNumber;
    }

    /** The live list; callers synchronize on this queue. */
    public ArrayList<ZMTransaction> getTransactionQueue() {
        return _queue;
    }

    public int size() {
        return _queue.size();
    }

    /** Removes every transaction except those whose "Controller.function" equals the name. */
    public void clear(String exceptControllerFunctionName) {
        // A null name removes everything.
        if (exceptControllerFunctionName == null) {
            _queue.clear();
            return;
        }
        Iterator<ZMTransaction> it = _queue.iterator();
        while (it.hasNext()) {
            // The match is an exact string, so "UserSessionController.init" keeps queued init
            // transactions; a transaction whose name is null is removed.
            if (!exceptControllerFunctionName.equals(it.next().getControllerFunctionName())) {
                it.remove();
            }
        }
    }

    public int getMinFlushInterval() {
        return _minFlushInterval;
    }

    public int getMaxFlushInterval() {
        return _maxFlushInterval;
    }

    public long getLastRequestTime() {
        return _lastRequestTime;
    }

    public void setLastRequestTime(long time) {
        _lastRequestTime = time;
    }

    /** Something is queued and at least the min interval has passed since the last request. */
    public boolean timeToFlush() {
        // With a 500 ms minimum, a request at time T holds back flushing until T + 500; an empty
        // queue never flushes.
        return _queue.size() > 0 && System.currentTimeMillis() - _lastRequestTime >= _minFlushInterval;
    }

    public int getInitialSequenceNumber() {
        return _initialSequenceNumber;
    }

    /** The number the next queued transaction gets. */
    public int getLastSequenceNumber() {
        return _lastSequenceNumber;
    }

    public void setLastSequenceNumber(int number) {
        _lastSequenceNumber = number;
    }

    public void incrementLastSequenceNumber() {
        // On the engine queue, an initial -1 with step -1 goes -1, -2, -3.
        _lastSequenceNumber += _sequenceStep;
    }

    public void resetSequenceNumber() {
        // Only the transaction number goes back; the batch number is left as it is.
        _lastSequenceNumber = _initialSequenceNumber;
    }

    public int getBatchSequenceNumber() {
        return _batchSequenceNumber;
    }

    public void setBatchSequenceNumber(int number) {
        _batchSequenceNumber = number;
    }

    public void incrementBatchNumber() {
        _batchSequenceNumber++;
    }
}
