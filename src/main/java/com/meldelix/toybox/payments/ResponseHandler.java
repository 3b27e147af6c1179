/*
 * Routes the store's answers to whichever PurchaseObserver is registered when each answer is run.
 * Purchase-state and request answers go through runForObserver, which posts them to
 * callbackHandler's thread and looks up the observer only when the task runs. Billing-supported
 * and checkout answers call the observer at once, on the caller's thread. register, unregister and
 * callbackHandler synchronize on the class, so the observer and the cached handler can be read
 * from any thread.
 */
package com.meldelix.toybox.payments;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.toybox.payments.BillingConstants.PurchaseState;
import com.meldelix.toybox.payments.BillingConstants.ResponseCode;
import com.meldelix.toybox.payments.BillingService.RequestPurchase;
import com.meldelix.toybox.payments.BillingService.RestoreTransactions;

/**
 * Hands the store's answers from BillingService to the one registered PurchaseObserver. Purchase
 * and request answers run on the game's worker thread (ThreadChecker.WORKER_THREAD, whose state
 * they change), or on a billing callback thread when there is none. Answers that arrive while no
 * observer is registered are logged and dropped.
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";

    /**
     * Only one observer at a time: register replaces any earlier one without telling it.
     */
    private static PurchaseObserver sPurchaseObserver;
    private static Handler sCallbackHandler;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Clears only when the caller is the registered observer, so an old observer that
        // unregisters late does not remove a newer one.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    static synchronized PurchaseObserver getObserver() {
        return sPurchaseObserver;
    }

    /**
     * Prefers the worker thread's looper when the worker is a HandlerThread whose looper exists.
     * Otherwise it keeps whatever handler it already has, and starts a BillingCallbacks thread
     * only when there is none yet.
     */
    private static synchronized Handler callbackHandler() {
        Thread worker = ThreadChecker.WORKER_THREAD;
        if (worker instanceof HandlerThread && ((HandlerThread) worker).getLooper() != null) {
            Looper looper = ((HandlerThread) worker).getLooper();
            // Rebuilt when the worker's looper differs from the cached one, for example after the
            // worker thread was replaced, so tasks are not posted to an old looper.
            if (sCallbackHandler == null || sCallbackHandler.getLooper() != looper) {
                sCallbackHandler = new Handler(looper);
            }
        } else if (sCallbackHandler == null) {
            HandlerThread t = new HandlerThread("BillingCallbacks");
            t.start();
            sCallbackHandler = new Handler(t.getLooper());
        }
        return sCallbackHandler;
    }

    private static void runForObserver(final String what, final ObserverCall call) {
        callbackHandler().post(new Runnable() {
            public void run() {
                // Read when the task runs, not when it was posted, so an observer registered or
                // removed in between is honoured. The task is dropped with a warning if none is
                // set.
                PurchaseObserver observer = getObserver();
                if (observer == null) {
                    Log.w(TAG, "no purchase observer for " + what);
                    return;
                }
                call.run(observer);
            }
        });
    }

    private interface ObserverCall {
        void run(PurchaseObserver observer);
    }

    static void checkBillingSupportedResponse(boolean supported) {
        // Not posted through callbackHandler: the observer is looked up now, and
        // postBillingSupported moves the call to the observer's own handler.
        PurchaseObserver observer = getObserver();
        if (observer != null) {
            observer.postBillingSupported(supported);
        } else {
            Log.w(TAG, "no purchase observer for billing supported = " + supported);
        }
    }

    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        PurchaseObserver observer = getObserver();
        if (observer != null) {
            observer.startBuyPageActivity(pendingIntent, intent);
        } else {
            Log.w(TAG, "no purchase observer to open the checkout page");
        }
    }

    static void purchaseResponse(final PurchaseState state, final String productId, final int quantity,
                                 final long purchaseTime, final String developerPayload, final Object verifierResponse) {
        runForObserver("purchase of " + productId, new ObserverCall() {
            public void run(PurchaseObserver observer) {
                observer.onPurchaseStateChange(state, productId, quantity, purchaseTime, developerPayload, verifierResponse);
            }
        });
    }

    static void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
        runForObserver("purchase request " + request.getProductId(), new ObserverCall() {
            public void run(PurchaseObserver observer) {
                observer.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    static void responseCodeReceived(final RestoreTransactions request, final ResponseCode responseCode) {
        runForObserver("restore transactions", new ObserverCall() {
            public void run(PurchaseObserver observer) {
                observer.onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
