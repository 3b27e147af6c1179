/*
 * Bridges the billing code and the game: subclasses implement the four callbacks, and the
 * package-private helpers let ResponseHandler reach the activity and handler given at
 * construction. postBillingSupported moves to that handler before it calls onBillingSupported.
 * startBuyPageActivity launches the store's checkout from the activity on whichever thread calls
 * it. Both references are fixed for the observer's life, so an observer belongs to one activity.
 */
package com.meldelix.toybox.payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.meldelix.toybox.payments.BillingConstants.PurchaseState;
import com.meldelix.toybox.payments.BillingConstants.ResponseCode;
import com.meldelix.toybox.payments.BillingService.RequestPurchase;
import com.meldelix.toybox.payments.BillingService.RestoreTransactions;

/**
 * The game's side of billing, registered with ResponseHandler. onBillingSupported comes on the
 * observer's handler; onRequestPurchaseResponse and onPurchaseStateChange come on the game's
 * worker thread (see ResponseHandler), after the purchase was verified.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";

    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    /**
     * An order's state changed. verifierResponse is what the purchase verifier answered for this
     * order (a JSONObject from the game server), or null.
     */
    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
                                               long purchaseTime, String developerPayload, Object verifierResponse);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

    /** Opens the store's checkout page, if the store gave one. */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // The flags mask, flag values and extra flags are all 0, so only the fill-in intent is
            // applied. A send failure is only logged, and no callback tells the game that the page
            // did not open.
            mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "could not open the checkout page", e);
        }
    }

    void postBillingSupported(final boolean supported) {
        mHandler.post(new Runnable() {
            public void run() {
                onBillingSupported(supported);
            }
        });
    }
}
