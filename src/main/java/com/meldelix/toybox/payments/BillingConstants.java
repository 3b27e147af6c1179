/*
 * Gathers the string keys, actions and method names of the store's version-1 in-app billing
 * protocol, plus two enums that turn the store's integer codes into names. Requests are Bundles
 * keyed by the BILLING_REQUEST names, and immediate answers are Bundles keyed by the
 * BILLING_RESPONSE names. Later results arrive as broadcasts with the listed actions and extras.
 */
package com.meldelix.toybox.payments;

/**
 * Names and codes of the store's in-app billing protocol (version 1).
 */
public class BillingConstants {

    /** Answer codes of the store, in protocol order (0-6). */
    public enum ResponseCode {
        /**
         * Order matters: valueOf(int) indexes by position, so reordering or inserting constants
         * changes what each store code means.
         */
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /** The code for a protocol number; unknown numbers read as RESULT_ERROR. */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = values();
            // Example: 0 gives RESULT_OK and 4 RESULT_ITEM_UNAVAILABLE, while 7 or -1 give
            // RESULT_ERROR. This overload sits beside the enum's own valueOf(String).
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /** State of an order in the store's signed purchase data (0-2). */
    public enum PurchaseState {
        /**
         * As with ResponseCode, position is the protocol number, so the order must not change.
         */
        PURCHASED,
        CANCELED,
        REFUNDED;

        /** Unknown numbers read as CANCELED, so they never grant anything. */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = values();
            if (index < 0 || index >= values.length) {
                // Example: 0 gives PURCHASED, 2 REFUNDED, and 3 falls back to CANCELED.
                return CANCELED;
            }
            return values[index];
        }
    }

    /**
     * Sent as API_VERSION in every request bundle.
     */
    public static final int BILLING_API_VERSION = 1;

    // The store's billing service
    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

    // Broadcasts from the store
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    // Extras of those broadcasts
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";

    // Keys of a request bundle
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    /**
     * Carried by GET_PURCHASE_INFORMATION and RESTORE_TRANSACTIONS requests in BillingService.
     */
    public static final String BILLING_REQUEST_NONCE = "NONCE";

    // Request methods
    public static final String METHOD_CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String METHOD_GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
    public static final String METHOD_CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
    public static final String METHOD_RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

    // Keys of a response bundle
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
    /**
     * Means no request id: returned by requests that expect no later RESPONSE_CODE broadcast, and
     * used as the default when a response bundle lacks one.
     */
    public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
