// Stand-in for the store's in-app billing service (Android Market billing v1, bound with the action
// com.android.vending.billing.MarketBillingService.BIND). It answers CHECK_BILLING_SUPPORTED with
// RESULT_OK, but every purchase ends unpaid: REQUEST_PURCHASE is answered by a RESPONSE_CODE
// broadcast of RESULT_USER_CANCELED and no order is made. Only a test's own call,
// answerNextPurchasePaid(), makes the next purchase end paid: RESULT_OK, then IN_APP_NOTIFY and, on
// GET_PURCHASE_INFORMATION, a PURCHASE_STATE_CHANGED broadcast with the order (signed with a made-up
// signature that only the game's own verifier can judge). Broadcasts go to the asking package only.
package com.android.vending.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends Service {
    public static final String ACTION_BIND = "com.android.vending.billing.MarketBillingService.BIND";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private static boolean sNextPurchasePaid = false;
    private static long sNextRequestId = 1;
    private static int sNextOrder = 1;
    /** Paid orders not yet confirmed by the app, by notification id. */
    private static final Map<String, JSONObject> sUnconfirmed = new HashMap<String, JSONObject>();

    /** Test hook: the next purchase request ends paid instead of cancelled. */
    public static synchronized void answerNextPurchasePaid() {
        sNextPurchasePaid = true;
    }

    /** Test hook: forget all state (unpaid answers again, no unconfirmed orders). */
    public static synchronized void reset() {
        sNextPurchasePaid = false;
        sUnconfirmed.clear();
    }

    public static synchronized int unconfirmedOrderCount() {
        return sUnconfirmed.size();
    }

    /** A binder of the stand-in store, for hosts that bind services by hand (e.g. Robolectric). */
    public static IMarketBillingService.Stub newBinder(Context context) {
        return new Store(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return newBinder(this);
    }

    private static synchronized long nextRequestId() {
        return sNextRequestId++;
    }

    static class Store extends IMarketBillingService.Stub {
        private final Context mContext;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        Store(Context context) {
            mContext = context;
        }

        @Override
        public Bundle sendBillingRequest(Bundle request) {
            Bundle response = new Bundle();
            String method = request.getString("BILLING_REQUEST");
            String pkg = request.getString("PACKAGE_NAME");
            // Only API_VERSION 1 passes. The real store also accepts version 2, which this stub
            // answers with RESULT_DEVELOPER_ERROR.
            if (method == null || pkg == null || request.getInt("API_VERSION", 0) != 1) {
                response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return response;
            }
            if ("CHECK_BILLING_SUPPORTED".equals(method)) {
                response.putInt("RESPONSE_CODE", RESULT_OK);
            } else if ("REQUEST_PURCHASE".equals(method)) {
                requestPurchase(request, pkg, response);
            } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
                long requestId = nextRequestId();
                response.putInt("RESPONSE_CODE", RESULT_OK);
                response.putLong("REQUEST_ID", requestId);
                sendResponseCode(pkg, requestId, RESULT_OK);
                sendPurchaseState(pkg, request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
            } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
                String[] ids = request.getStringArray("NOTIFY_IDS");
                synchronized (MarketBillingService.class) {
                    if (ids != null) {
                        for (String id : ids) {
                            sUnconfirmed.remove(id);
                        }
                    }
                }
                long requestId = nextRequestId();
                response.putInt("RESPONSE_CODE", RESULT_OK);
                response.putLong("REQUEST_ID", requestId);
                sendResponseCode(pkg, requestId, RESULT_OK);
            } else if ("RESTORE_TRANSACTIONS".equals(method)) {
                // the game's items are used up when bought, so there is nothing to restore
                long requestId = nextRequestId();
                response.putInt("RESPONSE_CODE", RESULT_OK);
                response.putLong("REQUEST_ID", requestId);
                // Unlike the real store, no PURCHASE_STATE_CHANGED broadcast follows, even for
                // paid orders that are still unconfirmed.
                sendResponseCode(pkg, requestId, RESULT_OK);
            } else {
                response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            }
            return response;
        }

        private void requestPurchase(Bundle request, String pkg, Bundle response) {
            String itemId = request.getString("ITEM_ID");
            if (itemId == null || itemId.length() == 0) {
                response.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                return;
            }
            long requestId = nextRequestId();
            response.putInt("RESPONSE_CODE", RESULT_OK);
            // Unlike the real store, the response carries no PURCHASE_INTENT, so no checkout
            // screen is ever launched and the outcome arrives only by broadcast.
            response.putLong("REQUEST_ID", requestId);
            boolean paid;
            synchronized (MarketBillingService.class) {
                paid = sNextPurchasePaid;
                sNextPurchasePaid = false;
            }
            if (!paid) {
                sendResponseCode(pkg, requestId, RESULT_USER_CANCELED);
                return;
            }
            String notifyId;
            try {
                JSONObject order = new JSONObject();
                synchronized (MarketBillingService.class) {
                    int n = sNextOrder++;
                    notifyId = "standin-notify-" + n;
                    order.put("notificationId", notifyId);
                    order.put("orderId", "standin-order-" + n);
                    order.put("packageName", pkg);
                    order.put("productId", itemId);
                    order.put("purchaseTime", System.currentTimeMillis());
                    order.put("purchaseState", 0);
                    String payload = request.getString("DEVELOPER_PAYLOAD");
                    if (payload != null) {
                        order.put("developerPayload", payload);
                    }
                    sUnconfirmed.put(notifyId, order);
                }
            } catch (JSONException e) {
                sendResponseCode(pkg, requestId, 6);
                return;
            }
            sendResponseCode(pkg, requestId, RESULT_OK);
            Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY");
            notify.putExtra("notification_id", notifyId);
            // The notification is sent once. The real store keeps resending IN_APP_NOTIFY until
            // the app confirms it, while here an unconfirmed order only stays in sUnconfirmed.
            send(pkg, notify);
        }

        private void sendPurchaseState(String pkg, long nonce, String[] notifyIds) {
            JSONArray orders = new JSONArray();
            synchronized (MarketBillingService.class) {
                if (notifyIds != null) {
                    for (String id : notifyIds) {
                        JSONObject order = sUnconfirmed.get(id);
                        if (order != null) {
                            orders.put(order);
                        }
                    }
                }
            }
            try {
                JSONObject data = new JSONObject();
                data.put("nonce", nonce);
                data.put("orders", orders);
                String signed = data.toString();
                Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
                intent.putExtra("inapp_signed_data", signed);
                intent.putExtra("inapp_signature",
                        Base64.encodeToString(("standin-signature:" + signed.hashCode()).getBytes(), Base64.NO_WRAP));
                send(pkg, intent);
            } catch (JSONException e) {
                // nothing to send
            }
        }

        private void sendResponseCode(String pkg, long requestId, int code) {
            Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
            intent.putExtra("request_id", requestId);
            intent.putExtra("response_code", code);
            send(pkg, intent);
        }

        /** Broadcasts after the current call returns, as the store answers asynchronously. */
        private void send(String pkg, final Intent intent) {
            intent.setPackage(pkg);
            mHandler.post(new Runnable() {
                public void run() {
                    mContext.sendBroadcast(intent);
                }
            });
        }
    }
}
