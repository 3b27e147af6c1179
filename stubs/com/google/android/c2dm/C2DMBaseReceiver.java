// Stand-in for Google's C2DM client library (com.google.android.c2dm.C2DMBaseReceiver), in the modified
// form the game uses (onNotificationSelected and the notification-selected intent helpers). An
// IntentService that dispatches the push server's REGISTRATION and RECEIVE intents, and the
// "notification selected" intent of a tapped push notification, to the app's callbacks. The push
// server is the stand-in in C2DMessaging.
package com.google.android.c2dm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    public static final String NOTIFICATION_SELECTED_INTENT = "com.google.android.c2dm.intent.NOTIFICATION_SELECTED";

    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    /** Extra of the notification-selected intent holding the push's app data. */
    public static final String EXTRA_PUSH_APP_DATA = "pushAppData";

    public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    public static final String ERR_INVALID_SENDER = "INVALID_SENDER";

    private static final String TAG = "C2DM";

    private final String mSenderId;

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
        mSenderId = senderId;
    }

    public String getSenderId() {
        return mSenderId;
    }

    /** A push message arrived; its data is in the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registration failed, with one of the ERR_ codes. */
    public abstract void onError(Context context, String errorId);

    /** The push server gave this device a registration id. */
    public void onRegistered(Context context, String registrationId) throws IOException {
    }

    public void onUnregistered(Context context) {
    }

    /** The player tapped a notification made with getNotificationSelectedPendingIntent. */
    protected void onNotificationSelected(Context context, Intent intent) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The library's receiver service holds a wake lock, taken in runIntentInService, while it
        // handles the intent and releases it when done. This stub never takes or releases a wake
        // lock, so the device may sleep while a callback runs.
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (REGISTRATION_CALLBACK_INTENT.equals(action)) {
            handleRegistration(context, intent);
        } else if (C2DM_INTENT.equals(action)) {
            onMessage(context, intent);
        } else if (NOTIFICATION_SELECTED_INTENT.equals(action)) {
            onNotificationSelected(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        if (unregistered != null) {
            C2DMessaging.clearRegistrationId(context);
            onUnregistered(context);
        } else if (error != null) {
            // On SERVICE_NOT_AVAILABLE the library schedules a registration retry with backoff
            // through AlarmManager. This stub only clears the id and reports the error, so no
            // retry ever follows.
            C2DMessaging.clearRegistrationId(context);
            Log.e(TAG, "Registration error " + error);
            onError(context, error);
        } else if (registrationId != null) {
            C2DMessaging.setRegistrationId(context, registrationId);
            try {
                onRegistered(context, registrationId);
            } catch (IOException e) {
                Log.e(TAG, "Registration error " + e.getMessage());
            }
        }
    }

    /** Hands a push-server intent to this app's receiver service (the path C2DMBroadcastReceiver uses). */
    public static void runIntentInService(Context context, Intent intent) {
        // The library takes a wake lock and starts the class named C2DMReceiver in the app's
        // package. This stub takes no wake lock and instead looks for a manifest-declared service
        // that extends C2DMBaseReceiver, dropping the intent when none is found.
        ComponentName service = findReceiverService(context);
        if (service == null) {
            Log.e(TAG, "no C2DMBaseReceiver service declared in " + context.getPackageName());
            return;
        }
        Intent forService = new Intent(intent);
        forService.setComponent(service);
        context.startService(forService);
    }

    /** The intent that tells the receiver service a push notification carrying appData was tapped. */
    public static Intent getNotificationSelectedIntent(Context context, String appData) {
        Intent intent = new Intent(NOTIFICATION_SELECTED_INTENT);
        ComponentName service = findReceiverService(context);
        if (service != null) {
            intent.setComponent(service);
        } else {
            intent.setPackage(context.getPackageName());
        }
        if (appData != null) {
            intent.putExtra(EXTRA_PUSH_APP_DATA, appData);
        }
        return intent;
    }

    public static PendingIntent getNotificationSelectedPendingIntent(Context context, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, 0, intent, flags);
    }

    /** The app's service that extends this class, as declared in its manifest. */
    static ComponentName findReceiverService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo s : info.services) {
                    try {
                        Class<?> c = Class.forName(s.name, false, C2DMBaseReceiver.class.getClassLoader());
                        if (C2DMBaseReceiver.class.isAssignableFrom(c)) {
                            return new ComponentName(context.getPackageName(), s.name);
                        }
                    } catch (ClassNotFoundException e) {
                        // not ours
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "could not read the declared services", e);
        }
        return null;
    }
}
