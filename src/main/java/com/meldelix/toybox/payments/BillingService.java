/*
 * Keeps two queues of BillingRequest objects. mPendingRequests holds requests waiting for the bind
 * to finish, run in FIFO order when onServiceConnected fires. mSentRequests maps the store's
 * request ids to requests awaiting a RESPONSE_CODE broadcast. Each request subclass builds a
 * method bundle, sends it synchronously through the bound binder and decides from the immediate
 * code whether to report at once or wait. Purchase-state broadcasts are verified off the main
 * thread and reported through ResponseHandler, and the completed notification ids are then
 * confirmed from the main thread.
 */
package com.meldelix.toybox.payments;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.meldelix.toybox.payments.BillingConstants.ResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the store's billing service. The game makes one with new and setContext(); requests
 * bind the store's service on first use and wait for it. The store answers each request at once
 * with a code and later by broadcast (RESPONSE_CODE, IN_APP_NOTIFY, PURCHASE_STATE_CHANGED), which
 * this service receives while it has a context; purchase data is checked by Security before any of
 * it reaches ResponseHandler, and only then are the delivered orders confirmed to the store.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * Null until bound, and set back to null on disconnect, on a RemoteException or on unbind;
     * runIfConnected checks it before every send.
     */
    private IMarketBillingService mService;
    /**
     * True from a successful bindService call until onServiceConnected, so repeated requests do
     * not start a second bind.
     */
    private boolean mBinding = false;
    /**
     * Requests queued while binding; the head runs first, and a request leaves the queue only once
     * sent.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Keyed by the store's request id; an entry is removed when its RESPONSE_CODE broadcast
     * arrives, and negative ids are never stored.
     */
    private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
    /**
     * Lets the verification thread hand ConfirmNotifications to the main thread instead of sending
     * it itself.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until registered, and reset to null if registration fails, so a later setContext can
     * try again.
     */
    private BroadcastReceiver mStoreReceiver;

    public BillingService() {
        super();
    }

    /** Gives this service its context (the game makes it with new) and starts listening to the store. */
    public void setContext(Context context) {
        // A base context can be attached only once, so a second setContext keeps the first context
        // but still tries to register the receiver.
        if (getBaseContext() == null) {
            attachBaseContext(context);
        }
        registerStoreReceiver();
    }

    /** The intent that binds the store's billing service. */
    public static Intent marketBindIntent(Context context) {
        Intent intent = new Intent(BillingConstants.MARKET_BILLING_SERVICE_ACTION);
        try {
            // Resolving gives an explicit component; if nothing resolves or the lookup throws, the
            // intent is limited to the store's package instead.
            ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            if (info != null && info.serviceInfo != null) {
                intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
                return intent;
            }
        } catch (Exception e) {
            Log.w(TAG, "could not resolve the store's billing service", e);
        }
        intent.setPackage("com.android.vending");
        return intent;
    }

    // ---- requests the game makes ----

    /** Asks the store whether billing is supported; the answer comes through PurchaseObserver.onBillingSupported. */
    public boolean checkBillingSupported() {
        // True means sent or queued for the bind, not that billing is supported.
        return new CheckBillingSupported().runRequest();
    }

    /** Starts a purchase; the store's answer comes through PurchaseObserver.onRequestPurchaseResponse. */
    public boolean requestPurchase(String productId, String developerPayload) {
        // As with every request, false means only that the store could not be bound; true means
        // sent or queued.
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    // ---- Service ----

    @Override
    public IBinder onBind(Intent intent) {
        // No client binds to this service; it works through the store's broadcasts and
        // onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents passed to startService go through the same dispatcher as the registered
        // receiver's broadcasts.
        if (intent != null) {
            handleStoreIntent(intent);
        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Cleared first, so a queued request that fails here can start a fresh bind.
        mBinding = false;
        mService = IMarketBillingService.Stub.asInterface(service);
        if (mService == null) {
            Log.w(TAG, "the store's billing service gave no usable binder");
            // Without a binder no queued request can run, so each is told the service is
            // unavailable.
            failPendingRequests();
            return;
        }
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "billing service disconnected");
        // Requests made after this find no binder and queue for a new bind instead of sending.
        mService = null;
    }

    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound;
            // that is ignored, so unbind can be called at any time.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // not bound
        }
        mService = null;
    }

    private boolean bindToMarketBillingService() {
        // A bind already in progress counts as success, so the caller queues its request for that
        // same bind.
        if (mBinding) {
            return true;
        }
        try {
            // A false return leaves mBinding unset, so the next request tries to bind again.
            if (bindService(marketBindIntent(this), this, Context.BIND_AUTO_CREATE)) {
                mBinding = true;
                return true;
            }
            Log.w(TAG, "could not bind to the store's billing service");
        } catch (Exception e) {
            Log.e(TAG, "could not bind to the store's billing service", e);
        }
        return false;
    }

    private void runPendingRequests() {
        BillingRequest request;
        // Peek, not poll: a request stays at the head until it is sent, so if the binder drops
        // mid-queue the rest wait for the next bind in the same order.
        while ((request = mPendingRequests.peek()) != null) {
            if (request.runIfConnected()) {
                mPendingRequests.remove();
            } else {
                bindToMarketBillingService();
                return;
            }
        }
    }

    private void failPendingRequests() {
        BillingRequest request;
        while ((request = mPendingRequests.poll()) != null) {
            // Each subclass decides what unavailability means: purchase and restore report
            // RESULT_SERVICE_UNAVAILABLE, while confirmation does nothing.
            request.onServiceUnavailable();
        }
    }

    // ---- the store's broadcasts ----

    private void registerStoreReceiver() {
        // Registered once per instance; later setContext calls stop here.
        if (mStoreReceiver != null) {
            return;
        }
        mStoreReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleStoreIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BillingConstants.ACTION_RESPONSE_CODE);
        filter.addAction(BillingConstants.ACTION_NOTIFY);
        filter.addAction(BillingConstants.ACTION_PURCHASE_STATE_CHANGED);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 a runtime receiver must state whether other apps may send to it; it
                // is exported because the broadcasts come from the store app.
                registerReceiver(mStoreReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(mStoreReceiver, filter);
            }
        } catch (Exception e) {
            Log.e(TAG, "could not listen to the store", e);
            mStoreReceiver = null;
        }
    }

    void handleStoreIntent(Intent intent) {
        String action = intent.getAction();
        if (BillingConstants.ACTION_RESPONSE_CODE.equals(action)) {
            // A missing request id reads as -1, which never matches a stored request; a missing
            // code reads as RESULT_ERROR.
            long requestId = intent.getLongExtra(BillingConstants.INAPP_REQUEST_ID, -1);
            int code = intent.getIntExtra(BillingConstants.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal());
            checkResponseCode(requestId, ResponseCode.valueOf(code));
        } else if (BillingConstants.ACTION_NOTIFY.equals(action)) {
            String notifyId = intent.getStringExtra(BillingConstants.NOTIFICATION_ID);
            if (notifyId != null) {
                // Each notification starts its own purchase-information request carrying that
                // single id.
                new GetPurchaseInformation(new String[] { notifyId }).runRequest();
            }
        } else if (BillingConstants.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            // Signed data and signature are passed on as read, null included.
            purchaseStateChanged(intent.getStringExtra(BillingConstants.INAPP_SIGNED_DATA),
                    intent.getStringExtra(BillingConstants.INAPP_SIGNATURE));
        }
    }

    private void checkResponseCode(long requestId, ResponseCode responseCode) {
        // Removing the entry means a repeated broadcast for the same id finds nothing and is
        // ignored.
        BillingRequest request = mSentRequests.remove(requestId);
        if (request != null) {
            request.responseCodeReceived(responseCode);
        }
    }

    /** Verifies on a background thread (the verifier waits for the game server), then reports and confirms. */
    private void purchaseStateChanged(final String signedData, final String signature) {
        // The service itself is the context handed to the verifier.
        final Context context = this;
        new Thread("BillingVerify") {
            @Override
            public void run() {
                ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(context, signedData, signature);
                // A null result means nothing is reported and nothing is confirmed.
                if (purchases == null) {
                    return;
                }
                final ArrayList<String> confirm = new ArrayList<String>();
                for (Security.VerifiedPurchase p : purchases) {
                    // Every verified purchase is reported, whatever its state; only those the
                    // verifier marked completed and that carry a notification id are confirmed.
                    ResponseHandler.purchaseResponse(p.purchaseState, p.productId, 1, p.purchaseTime,
                            p.developerPayload, p.verifierResponse);
                    if (p.notificationId != null && p.completed) {
                        confirm.add(p.notificationId);
                    }
                }
                // Confirmation follows reporting, so any order confirmed to the store has already
                // been passed to ResponseHandler.
                if (!confirm.isEmpty()) {
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            // The list is filled only before the post, and the array is made from
                            // it on the main thread.
                            new ConfirmNotifications(confirm.toArray(new String[confirm.size()])).runRequest();
                        }
                    });
                }
            }
        }.start();
    }

    // ---- requests ----

    abstract class BillingRequest {
        /**
         * The store's id for this send, or -1 when run expects no later answer.
         */
        protected long mRequestId;

        /** Runs now if bound, else binds and runs once connected; false if the store can't be reached. */
        public boolean runRequest() {
            // Sends at once when bound; otherwise, including after a RemoteException, the request
            // joins the pending queue behind earlier ones.
            if (runIfConnected()) {
                return true;
            }
            if (bindToMarketBillingService()) {
                // Queued only once a bind has started or is already running, so onServiceConnected
                // will drain it.
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        public boolean runIfConnected() {
            if (mService == null) {
                return false;
            }
            try {
                // A RemoteException here drops the binder, so the calling runRequest falls back to
                // binding and queuing.
                mRequestId = run();
                if (mRequestId >= 0) {
                    // A negative id means any answer was already handled inside run, so nothing
                    // waits for a broadcast.
                    mSentRequests.put(mRequestId, this);
                }
                return true;
            } catch (RemoteException e) {
                Log.w(TAG, "billing request failed", e);
                mService = null;
                return false;
            }
        }

        protected Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(BillingConstants.BILLING_REQUEST_METHOD, method);
            request.putInt(BillingConstants.BILLING_REQUEST_API_VERSION, BillingConstants.BILLING_API_VERSION);
            request.putString(BillingConstants.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            // Every request names the method, the version-1 API and this app's package.
            return request;
        }

        protected ResponseCode responseCodeOf(Bundle response) {
            // A null bundle counts as an error rather than a crash.
            if (response == null) {
                return ResponseCode.RESULT_ERROR;
            }
            // A missing code also reads as RESULT_ERROR.
            return ResponseCode.valueOf(response.getInt(BillingConstants.BILLING_RESPONSE_RESPONSE_CODE,
                    ResponseCode.RESULT_ERROR.ordinal()));
        }

        protected long requestIdOf(Bundle response) {
            return response == null ? BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID
                    : response.getLong(BillingConstants.BILLING_RESPONSE_REQUEST_ID, BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        /** Sends the request; returns the store's request id, or -1 when no later answer is expected. */
        protected abstract long run() throws RemoteException;

        /**
         * No-op by default; only purchase and restore requests pass codes on to ResponseHandler.
         */
        protected void responseCodeReceived(ResponseCode responseCode) {
        }

        /** The store's service could not be reached. */
        protected void onServiceUnavailable() {
            // An unreachable store takes the same path as a store answer of
            // RESULT_SERVICE_UNAVAILABLE.
            responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
        }
    }

    class CheckBillingSupported extends BillingRequest {
        @Override
        protected long run() throws RemoteException {
            // The answer is in the immediate bundle, so the result is reported right here and no
            // broadcast is awaited.
            Bundle response = mService.sendBillingRequest(makeRequestBundle(BillingConstants.METHOD_CHECK_BILLING_SUPPORTED));
            ResponseHandler.checkBillingSupportedResponse(responseCodeOf(response) == ResponseCode.RESULT_OK);
            return BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }

        @Override
        protected void onServiceUnavailable() {
            // Reports unsupported directly, since this request has no code handler.
            ResponseHandler.checkBillingSupportedResponse(false);
        }
    }

    public class RequestPurchase extends BillingRequest {
        /**
         * Public and final; getProductId returns the same value.
         */
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        public String getProductId() {
            return mProductId;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle(BillingConstants.METHOD_REQUEST_PURCHASE);
            request.putString(BillingConstants.BILLING_REQUEST_ITEM_ID, mProductId);
            if (mDeveloperPayload != null) {
                // The payload key is left out when there is no payload.
                request.putString(BillingConstants.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            Bundle response = mService.sendBillingRequest(request);
            ResponseCode code = responseCodeOf(response);
            // Example: RESULT_ITEM_UNAVAILABLE here goes straight to ResponseHandler and run
            // returns -1, so nothing is put in mSentRequests.
            if (code != ResponseCode.RESULT_OK) {
                // refused at once: no later answer will come
                responseCodeReceived(code);
                return BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID;
            }
            // Read only after RESULT_OK, which implies the response bundle is not null.
            PendingIntent checkout = response.getParcelable(BillingConstants.BILLING_RESPONSE_PURCHASE_INTENT);
            if (checkout != null) {
                // The checkout PendingIntent goes to ResponseHandler with an empty fill-in Intent;
                // if the bundle has none, the request still waits for its RESPONSE_CODE broadcast.
                ResponseHandler.buyPageIntentResponse(checkout, new Intent());
            }
            // The id keys the later RESPONSE_CODE broadcast; if the bundle lacks one, -1 means no
            // entry is stored and that broadcast is ignored.
            return requestIdOf(response);
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        private long mNonce;

        @Override
        protected long run() throws RemoteException {
            // A new nonce for each send; every failing path below removes it again.
            mNonce = Security.generateNonce();
            Bundle request = makeRequestBundle(BillingConstants.METHOD_RESTORE_TRANSACTIONS);
            request.putLong(BillingConstants.BILLING_REQUEST_NONCE, mNonce);
            try {
                Bundle response = mService.sendBillingRequest(request);
                ResponseCode code = responseCodeOf(response);
                if (code != ResponseCode.RESULT_OK) {
                    // A refused request will not use the nonce, so it is removed before the code
                    // is reported.
                    Security.removeNonce(mNonce);
                    responseCodeReceived(code);
                    return BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID;
                }
                return requestIdOf(response);
            } catch (RemoteException e) {
                Security.removeNonce(mNonce);
                // Rethrown so runIfConnected drops the binder and the request is queued for a
                // rebind; the retry makes a new nonce.
                throw e;
            }
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    class GetPurchaseInformation extends BillingRequest {
        private final String[] mNotifyIds;
        /**
         * Set by run on each send.
         */
        private long mNonce;

        GetPurchaseInformation(String[] notifyIds) {
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException {
            mNonce = Security.generateNonce();
            Bundle request = makeRequestBundle(BillingConstants.METHOD_GET_PURCHASE_INFORMATION);
            request.putLong(BillingConstants.BILLING_REQUEST_NONCE, mNonce);
            request.putStringArray(BillingConstants.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            try {
                Bundle response = mService.sendBillingRequest(request);
                if (responseCodeOf(response) != ResponseCode.RESULT_OK) {
                    // A refused request is dropped without any report; only the nonce is removed.
                    Security.removeNonce(mNonce);
                    return BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID;
                }
                return requestIdOf(response);
            } catch (RemoteException e) {
                Security.removeNonce(mNonce);
                throw e;
            }
        }

        @Override
        protected void onServiceUnavailable() {
            // Only the nonce is cleaned up; nobody is told the information request failed.
            Security.removeNonce(mNonce);
        }
    }

    class ConfirmNotifications extends BillingRequest {
        private final String[] mNotifyIds;

        ConfirmNotifications(String[] notifyIds) {
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle(BillingConstants.METHOD_CONFIRM_NOTIFICATIONS);
            request.putStringArray(BillingConstants.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            // The returned id is stored in mSentRequests, but the default responseCodeReceived
            // does nothing with the later answer.
            return requestIdOf(mService.sendBillingRequest(request));
        }

        @Override
        protected void onServiceUnavailable() {
        }
    }
}
