/*
 * Decides whether a block of signed purchase data from the store may be acted on. generateNonce
 * records a random nonce for each outgoing request. verifyPurchase later accepts the data only if
 * it carries one of those nonces; it spends the nonce and hands the raw data, signature and orders
 * to the Verifier set through setVerifier. The VerifierResult that the verifier fills in supplies,
 * per order id, the server's answer and whether the order is completed, and these are joined onto
 * each order as a VerifiedPurchase. The nonce set and the verifier are class-wide and guarded by
 * the class lock.
 */
package com.meldelix.toybox.payments;

import android.content.Context;
import android.util.Log;

import com.meldelix.toybox.payments.BillingConstants.PurchaseState;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the store's signed purchase data. The signature check is left to the game's Verifier (it
 * asks the game server); nothing passes without one, without a signature the verifier accepted,
 * or with a nonce this app did not send.
 */
public class Security {
    private static final String TAG = "BillingSecurity";

    /** Verifies the signed data and reports, per order (transaction id = order id), the server's answer. */
    public interface Verifier {
        VerifierResult verifyPurchase(Context context, String signedData, String signature, JSONArray transactions);
    }

    public static class VerifierResult {
        /**
         * Starts false, so a verifier that returns a fresh result without calling
         * signatureVerified makes verifyPurchase reject the data.
         */
        private boolean mSignatureVerified = false;
        private final HashMap<String, JSONObject> mResponses = new HashMap<String, JSONObject>();
        private final HashSet<String> mCompleted = new HashSet<String>();

        public VerifierResult() {
        }

        public void signatureVerified() {
            mSignatureVerified = true;
        }

        public boolean isSignatureVerified() {
            return mSignatureVerified;
        }

        /** completed: the server has finished with this order, so the store may be told it was delivered. */
        public void addTransactionResponse(String transactionId, JSONObject order, boolean completed) {
            mResponses.put(transactionId, order);
            // A later call for the same id overwrites the answer and moves the id into or out of
            // the completed set, so the last report wins.
            if (completed) {
                mCompleted.add(transactionId);
            } else {
                mCompleted.remove(transactionId);
            }
        }

        public JSONObject getTransactionResponse(String transactionId) {
            return mResponses.get(transactionId);
        }

        public boolean isCompleted(String transactionId) {
            return mCompleted.contains(transactionId);
        }
    }

    /** One order of verified purchase data. */
    public static class VerifiedPurchase {
        public final PurchaseState purchaseState;
        public final String notificationId;
        public final String productId;
        public final String orderId;
        public final long purchaseTime;
        public final String developerPayload;
        public final Object verifierResponse;
        public final boolean completed;

        VerifiedPurchase(PurchaseState purchaseState, String notificationId, String productId, String orderId,
                         long purchaseTime, String developerPayload, Object verifierResponse, boolean completed) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
            this.verifierResponse = verifierResponse;
            this.completed = completed;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Nonces sent and not yet answered. Each is removed on first use, so a replay of the same
     * signed data fails the nonce check.
     */
    private static final HashSet<Long> sKnownNonces = new HashSet<Long>();
    private static Verifier sVerifier;

    public static synchronized void setVerifier(Verifier verifier) {
        sVerifier = verifier;
    }

    static synchronized Verifier getVerifier() {
        return sVerifier;
    }

    public static synchronized long generateNonce() {
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    public static synchronized void removeNonce(long nonce) {
        sKnownNonces.remove(nonce);
    }

    public static synchronized boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }

    /**
     * Verifies the store's signed data and returns its orders, or null when it can't be trusted
     * (unknown nonce, no verifier, signature not verified, unreadable data). Blocks while the
     * verifier asks the server, so it must not run on the main thread.
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(Context context, String signedData, String signature) {
        if (signedData == null) {
            Log.e(TAG, "no signed data");
            return null;
        }
        JSONObject json;
        long nonce;
        JSONArray orders;
        try {
            json = new JSONObject(signedData);
            // optLong yields 0 when nonce is missing or not a number, so such data passes only if
            // 0 was itself handed out as a nonce.
            nonce = json.optLong("nonce");
            orders = json.optJSONArray("orders");
        } catch (JSONException e) {
            Log.e(TAG, "unreadable signed data", e);
            return null;
        }
        if (!isNonceKnown(nonce)) {
            Log.w(TAG, "nonce not known: " + nonce);
            return null;
        }
        // Spent before the verifier runs, so the nonce is used up even when the verifier is
        // missing or rejects the signature.
        removeNonce(nonce);
        if (orders == null) {
            // Missing orders become an empty array, so a verified signature with no orders returns
            // an empty list rather than null.
            orders = new JSONArray();
        }
        Verifier verifier = getVerifier();
        if (verifier == null) {
            Log.e(TAG, "no purchase verifier set: purchase not trusted");
            return null;
        }
        VerifierResult result = verifier.verifyPurchase(context, signedData, signature, orders);
        if (result == null || !result.isSignatureVerified()) {
            Log.w(TAG, "signature not verified");
            return null;
        }
        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            // Entries that are not JSON objects are skipped without failing the rest.
            if (order == null) {
                continue;
            }
            // Null when absent; the order then gets no verifier answer and completed is false.
            // Example: the verifier marked "A1" completed, so an order with orderId "A1" yields
            // completed true, and one without an orderId yields false.
            String orderId = order.optString("orderId", null);
            purchases.add(new VerifiedPurchase(
                    PurchaseState.valueOf(order.optInt("purchaseState", -1)),
                    order.has("notificationId") ? order.optString("notificationId") : null,
                    order.optString("productId", null),
                    orderId,
                    order.optLong("purchaseTime", 0),
                    order.has("developerPayload") ? order.optString("developerPayload") : null,
                    orderId != null ? result.getTransactionResponse(orderId) : null,
                    orderId != null && result.isCompleted(orderId)));
        }
        return purchases;
    }
}
