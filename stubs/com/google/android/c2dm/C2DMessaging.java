// Stand-in for Google's C2DM client library (com.google.android.c2dm.C2DMessaging) together with the
// push server it talks to. register() is answered by the stand-in server with a registration id it
// makes, sent as a REGISTRATION broadcast to this package (C2DMBroadcastReceiver -> the app's
// C2DMBaseReceiver service), the path a real answer takes; an empty sender is answered with
// INVALID_SENDER. sendMessage() is the server pushing a message: a RECEIVE broadcast on the same
// path (a test or the launcher calls it). The registration id is stored in preferences.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class C2DMessaging {
    public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
    static final String PREFERENCE = "com.google.android.c2dm";
    private static final String KEY_REGISTRATION_ID = "dm_registration";
    private static final String KEY_LAST_CHANGE = "last_registration_change";

    private static final Handler sServer = new Handler(Looper.getMainLooper());

    /** Asks the (stand-in) push server for a registration id; the answer arrives as a REGISTRATION intent. */
    public static void register(Context context, String senderId) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Intent answer = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
        if (senderId == null || senderId.length() == 0) {
            answer.putExtra(C2DMBaseReceiver.EXTRA_ERROR, C2DMBaseReceiver.ERR_INVALID_SENDER);
        } else {
            answer.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, "standin-c2dm-" + UUID.randomUUID().toString());
        }
        deliver(app, answer);
    }

    public static void unregister(Context context) {
        // The library's unregister sends an UNREGISTER request to the Google services package, and
        // the answer comes back from there. Here the unregistered answer is made and broadcast
        // locally, so it always succeeds.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent answer = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
        answer.putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, app.getPackageName());
        deliver(app, answer);
    }

    /** The stand-in server pushes a message with these data extras to this device. */
    public static void sendMessage(Context context, Bundle data) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent message = new Intent(C2DMBaseReceiver.C2DM_INTENT);
        if (data != null) {
            message.putExtras(data);
        }
        deliver(app, message);
    }

    private static void deliver(final Context context, final Intent intent) {
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        sServer.post(new Runnable() {
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    /** The stored registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static long getLastRegistrationChange(Context context) {
        return prefs(context).getLong(KEY_LAST_CHANGE, 0);
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId)
                .putLong(KEY_LAST_CHANGE, System.currentTimeMillis()).commit();
    }

    static void clearRegistrationId(Context context) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, "")
                .putLong(KEY_LAST_CHANGE, System.currentTimeMillis()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }
}
