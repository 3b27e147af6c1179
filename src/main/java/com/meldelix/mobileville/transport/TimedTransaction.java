/*
 * Adds a one-shot timeout that reports failure to the listener if no answer arrives in time.
 * _hasCancelled is the one flag shared by the timer thread and the result callbacks: whichever of
 * timeout, success or failure flips it from false to true first goes ahead, and the rest are
 * dropped. Until startTimeoutTimer is called, the first success or failure still passes through
 * and flips the flag, and later ones are dropped.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * A transaction for which you can set a timeout.
 */
public class TimedTransaction extends ZMTransaction {

    protected Timer _timeoutTimer;
    protected AtomicBoolean _hasCancelled = new AtomicBoolean(false);

    public TimedTransaction(ZMTransactionListener pListener) {
        super(pListener);
    }

    public TimedTransaction(ZMTransactionListener pListener, String pControllerName) {
        super(pListener, pControllerName);
    }

    public TimedTransaction(String pControllerName) {
        super(pControllerName);
    }

    public TimedTransaction(JSONObject pParameters) {
        super(pParameters);
    }

    public TimedTransaction(JSONObject pParameters, ZMTransactionListener pListener) {
        super(pParameters, pListener);
    }

    public TimedTransaction(JSONObject pParameters, ZMTransactionListener pListener, String pControllerName) {
        super(pParameters, pListener, pControllerName);
    }

    public TimedTransaction(JSONObject pParameters, ZMTransactionListener pListener, String pControllerName, String pFunctionName) {
        super(pParameters, pListener, pControllerName, pFunctionName);
    }

    public TimedTransaction(JSONObject pParameters, String pControllerName) {
        super(pParameters, pControllerName);
    }

    public void startTimeoutTimer(long pTime) {
        // Stops a timer left from an earlier start, then resets the flag so the new timer and
        // callbacks can compete again.
        cancelTimeoutTimer();
        _hasCancelled.getAndSet(false);

        // Each start makes a new Timer, which runs on its own background thread.
        _timeoutTimer = new Timer();

        _timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reports only if no callback or cancel has set the flag yet; it calls the
                // listener directly with a null result, so listeners must accept null.
                if (_hasCancelled.compareAndSet(false, true)) {
                    ZMTransactionListener listener = getListener();
                    if (listener != null) {
                        listener.failedWithResult(null, TimedTransaction.this);
                    }
                }
            }
        }, pTime);
    }

    public boolean cancelTimeoutTimer() {
        // Returns true only for the first caller after a start, so it serves as the
        // first-to-finish test for the callbacks; later calls return false and leave any timer
        // alone. Example: with a 5 s timeout and success at 2 s, the flag flips, the timer is
        // cancelled, and super.succeededWithResult runs; the timeout never reports.
        boolean result = _hasCancelled.compareAndSet(false, true);
        if (result && _timeoutTimer != null) {
            _timeoutTimer.cancel();
            _timeoutTimer = null;
        }
        return result;
    }

    @Override
    public void succeededWithResult(JSONObject pResult) {
        // A response arriving after the timeout has fired, or a second response, is dropped here.
        if (cancelTimeoutTimer()) {
            super.succeededWithResult(pResult);
        }
    }

    @Override
    public void failedWithResult(JSONObject pResult) {
        // Mirrors the success path, so a server failure and a timeout never both reach the
        // listener.
        if (cancelTimeoutTimer()) {
            super.failedWithResult(pResult);
        }
    }

}
