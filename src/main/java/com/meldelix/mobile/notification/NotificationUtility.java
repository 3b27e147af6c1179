package com.meldelix.mobile.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldelix.toybox.utils.CurrentDevice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * Persists scheduled and already-sent notifications in two cache files and chains a single
 * one-shot alarm, so only the first pending notification ever has an alarm set.
 */
public class NotificationUtility {
    private static final String TAG = NotificationUtility.class.getSimpleName();
    
    /**
     * Broadcast action for notifications that have expired.
     */
    public static final String ACTION_ALARM_EXPIRED = "com.meldelix.mobile.alarmnotif";
    
    /**
     * Broadcast action for system boot events.
     */
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    private static final String NOTIF_TAG = "com.meldelix.localnotif_";
    private static final int CONST_ID = 63423401;
    /**
     * Mixed into the notify tag so each posted notification gets its own tag under the shared
     * CONST_ID and does not replace the previous one; wraps after 999998.
     */
    private static int UNIQUE_COUNTER = 0;
    private static final int FILE_IO_BUFFER_SIZE = 8192;
    private static final String FILENAME = "localNotifs.txt";
    private static final String FILENAME_SENT = "sentLocalNotifs.txt";
    
    //
    // APIs
    //

    /**
     * Initialize a notification schedule.  Cancels any current pending alarm.
     * @param context Application or activity context.
     * @param notifList List of notifications to schedule.
     */
    public static void scheduleNotificationAlarm(Context context, ArrayList<ZMNotification> notifList) {
        scheduleNotificationAlarm(context, notifList, null);
    }

    /**
     * Initialize a notification schedule.  Cancels any current pending alarm.
     * @param context Application or activity context.
     * @param notifList List of notifications to schedule.
     * @param sentNotifList List of notifications that have been sent.  May be null for none or to clear.
     */
    public static void scheduleNotificationAlarm(Context context, ArrayList<ZMNotification> notifList, ArrayList<ZMNotification> sentNotifList) {
        // clean up any old persisted notifications
        clearPersistedNotifications(context);
        
        if (notifList != null && notifList.size() > 0) {
            Log.d(TAG, "scheduling " + notifList.size() + " notifications");
            
            // write notifications
            writeNotifications(context, notifList, sentNotifList);
            
            // schedule first notification to fire (later ones are scheduled when this alarm fires)
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 with the same action yields the same PendingIntent that
            // cleanUpNotifications cancels.
            PendingIntent newNotifIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_EXPIRED),
                PendingIntent.FLAG_ONE_SHOT);
            // _fireWhenSeconds is in epoch seconds; the alarm needs milliseconds, e.g. 1700000000
            // becomes 1700000000000. The list is assumed sorted so index 0 fires first.
            alarmMgr.set(AlarmManager.RTC, (1000 * notifList.get(0)._fireWhenSeconds), newNotifIntent);
            Log.d(TAG, "alarm scheduled to fire on " + 
                new Date(1000 * notifList.get(0)._fireWhenSeconds) + " for " +
                notifList.get(0)._type + " notification");
        } else {
            Log.d(TAG, "no notifications available to schedule");
            writeNotifications(context, sentNotifList, FILENAME_SENT);
        }
    }

    /**
     * Perform appropriate action for a given broadcast.  For external classes.
     * @param action The action of the received broadcast that is being handled.
     * @param context A context.
     */
    public static void handleBroadcast(String action, Context context) {
        Log.d(TAG, "received broadcast: " + action);
        if (ACTION_ALARM_EXPIRED.equals(action)) {
            NotificationUtility.onAlarmExpired(context);
        } else if (ACTION_BOOT_COMPLETED.equals(action)) {
            NotificationUtility.onDeviceBoot(context);
        }
    }

    /**
     * Handle the expiration of an alarm.
     * @param context Application or activity context.
     */
    public static void onAlarmExpired(Context context) {
        Log.d(TAG, "handling alarm expired");
        // Read unfiltered: the alarm does not wake the device and may go off late, when the
        // notification it was set for is already in the past.
        ArrayList<ZMNotification> notifList = readNotifications(context, FILENAME, false);
        ArrayList<ZMNotification> sentNotifList = readSentNotifications(context);
        if (notifList != null && notifList.size() > 0) {
        	// Posts the earliest notification, records it as sent, then rewrites both files and
        	// arms the alarm for the next one.
        	ZMNotification notif = notifList.remove(0);
            notifyImmediately(context, notif);
            // When there is no sent file, the sent history is not started here; scheduling then
            // writes an empty sent file.
            if (sentNotifList != null) {
                sentNotifList.add(notif);
            }
        }
        scheduleNotificationAlarm(context, notifList, sentNotifList);
    }
    
    /**
     * Handle a device boot event by re-establishing scheduled notifications.
     * @param context Application or activity context.
     */
    public static void onDeviceBoot(Context context) {
        Log.d(TAG, "handling device boot");
        // Alarms do not survive a reboot, so the schedule is rebuilt from the persisted files;
        // one that fell due while the device was off fires at once.
        scheduleNotificationAlarm(context, readNotifications(context, FILENAME, false), readSentNotifications(context));
    }
    
    /**
     * Clean up any scheduled and shown notifications.
     * @param context Application or activity context.
     */
    public static void cleanUpNotifications(Context context) {
        // delete persisted notifications
        clearPersistedNotifications(context);
        
        // cancel any shown notifications
        NotificationManager sysNotifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        sysNotifManager.cancelAll();
        
        // cancel any pending alarm
        PendingIntent newNotifIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_EXPIRED),
                        PendingIntent.FLAG_ONE_SHOT);
        newNotifIntent.cancel();        
    }

    
    /**
     * Notify immediately with the given notification.
     * @param context Application or activity context.
     * @param notif Notification to use.
     */
    public static void notifyImmediately(Context context, ZMNotification notif) {
        if (context != null && notif != null) {
            try {
                // The activity is resolved by class name at fire time; a missing or unknown class
                // only logs and posts nothing.
                if (notif._activity != null && notif._activity.length() > 0) {
                    NotificationUtility.notifyImmediately(context, Class.forName(notif._activity), notif._icon,
                            notif._message, notif._title, notif._message,
                            notif._type, notif._messageKey, notif._entityType, notif._fireWhenSeconds);
                } else {
                    Log.e(TAG, "activity class name missing from notification");
                }
            } catch (Exception e) {
                Log.e(TAG, "could not send immediate notification", e);
            }
        }
    }
    
    /**
     * Notify the given activity immediately with the specified information.
     * @param context A context.
     * @param activity Destination activity for notification.
     * @param icon Notification icon to show.
     * @param tickerText Text for the initial status bar ticker event.
     * @param titleText Title (first) line of the notification when notified.
     * @param contentText Content (second) line of the notification when notified.
     * @param type Notification type, used in the notification tag and passed to the activity.
     * @param messageKey Message key passed to the activity.
     * @param entityType Type of entity related to the message, passed to the activity.
     * @param scheduledTime Scheduled time passed to the activity.
     */
    public static void notifyImmediately(Context context, Class<?> activity, int icon, String tickerText, String titleText, String contentText, String type, String messageKey, String entityType, long scheduledTime) {
        Log.d(TAG, "notify immediately: " + contentText);
        Notification notification = buildNotification(context, activity, icon, System.currentTimeMillis(), tickerText, titleText, contentText, type, messageKey, entityType, scheduledTime);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIF_TAG + type + UNIQUE_COUNTER, CONST_ID, notification);
        // Shares the static counter without synchronization; calls are expected on one thread.
        UNIQUE_COUNTER = (UNIQUE_COUNTER + 1) % 999999;
    }

    //
    // Implementation
    //
    private static Notification buildNotification(Context context, Class<?> activity, int icon, long when, String tickerText, String titleText, String contentText, String type, String messageKey, String entityType, long scheduledTime) {
        // Set the meta data for the activity.
        Intent notificationIntent = new Intent(context, activity);
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("message", contentText);
        notificationIntent.putExtra("messageKey", messageKey);
        notificationIntent.putExtra("entityType", entityType);
        notificationIntent.putExtra("scheduledTime", scheduledTime);
        // The per-notification counter is the request code, so each notification gets its own
        // PendingIntent carrying its own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, UNIQUE_COUNTER, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Create the notification and setting the meta information.
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, titleText, contentText, contentIntent);

        // Return the notification.
        return notification;
    }

    private static void clearPersistedNotifications(Context context) {
        CurrentDevice.deleteCacheData(context, FILENAME);
        CurrentDevice.deleteCacheData(context, FILENAME_SENT);
    }

    private static void writeNotifications(Context context, ArrayList<ZMNotification> notifList, ArrayList<ZMNotification> sentNotifList) {
        writeNotifications(context, notifList, FILENAME);
        writeNotifications(context, sentNotifList, FILENAME_SENT);
    }
    
    private static void writeNotifications(Context context, ArrayList<ZMNotification> notifList, String filename) {
        BufferedWriter fw = null;
        try {
            fw = new BufferedWriter(new OutputStreamWriter(CurrentDevice.getCacheFileOutputStream(context, filename)), FILE_IO_BUFFER_SIZE);
            // A null list writes an empty file.
            int size = (notifList != null) ? notifList.size() : 0;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                sb.setLength(0);
                // One serialized notification per line; readNotifications parses the same line
                // format.
                notifList.get(i).serialize(sb);
                fw.write(sb.toString());
                fw.newLine();
            }
        } catch (Exception ex) {
            Log.e(TAG, "could not write notif list");
        } finally {
            if (fw != null) {
                // Closing also flushes the buffer; close errors are ignored.
                try { fw.close(); } catch (Throwable th) { }
            }
        }
    }

    public static ArrayList<ZMNotification> readNotifications(Context context) {
        return readNotifications(context, FILENAME, true);
    }

    public static ArrayList<ZMNotification> readSentNotifications(Context context) {
        return readNotifications(context, FILENAME_SENT, false);
    }
    
    private static ArrayList<ZMNotification> readNotifications(Context context, String filename, boolean filterPastNotifs) {
        // Stays null when the file does not exist; callers treat null as no schedule.
        ArrayList<ZMNotification> notifList = null;
        BufferedReader fr = null;

        try {
            InputStream in = CurrentDevice.getCacheFileInputStream(context, filename);
            if (in != null) {
                fr = new BufferedReader(new InputStreamReader(in), FILE_IO_BUFFER_SIZE);
                notifList = new ArrayList<ZMNotification>();
                long now = System.currentTimeMillis() / 1000L;
                String s = null;
                while ((s = fr.readLine()) != null) {
                    ZMNotification notif = new ZMNotification().deserialize(s);
                    // Keeps entries due up to one second ago. Sent lists are never filtered.
                    if (!filterPastNotifs || ((notif._fireWhenSeconds - now) >= -1)) {
                        notifList.add(notif);
                    }
                }
            }
        } catch (Exception ex) {
            // keep whatever was read before the failure
            Log.e(TAG, "could not read notif list");
        } finally {
            if (fr != null) {
                try { fr.close(); } catch (Throwable th) { }
            }
        }
        return notifList;
    }
}
