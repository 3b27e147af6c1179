/*
 * Forwards each received broadcast's action string, with the context, to
 * NotificationUtility.handleBroadcast; the receiver keeps no state of its own.
 */
package com.meldelix.mobile.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local-notification alarm (NotificationUtility.ACTION_ALARM_EXPIRED) and the boot
 * broadcast, and hands them to NotificationUtility.handleBroadcast. Declared in the manifest.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null and is passed on unchecked.
        NotificationUtility.handleBroadcast(intent.getAction(), context);
    }
}
