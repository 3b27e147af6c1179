/*
 * Handles the device side of push notifications. It sends the device token and per-category opt-in
 * settings to the game server as push transactions, and shows incoming pushes in the status bar.
 * On a tap it relaunches the game activity with the push data in its intent extras. When the
 * tapped push's JSON app data holds a send key, the tap is reported back to the server through
 * returnPushNotificationInfo. keyChanged turns changes to two user settings into setting
 * transactions.
 */
package com.meldelix.zooville.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.meldelix.mobile.controller.BaseController;
import com.meldelix.mobile.notification.ZMPushNotification;
import com.meldelix.mobile.notification.ZMPushNotificationManager;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.transport.ZooPushNotificationTransaction;

import org.andengine.R;
import org.json.JSONException;
import org.json.JSONObject;

public class ZooPushNotificationManager extends ZMPushNotificationManager {
	protected static final String TAG = ZooPushNotificationManager.class.getSimpleName();
	private static final boolean DEBUG_LOGGING = false;

    /**
     * Extra keys and value written by selectedPushNotification and read back by
     * processLaunchIntent, to tell a push launch from a normal launch.
     */
    public final String INTENT_EXTRA_LAUNCH_SOURCE = "intentLaunchType";
    public final String INTENT_EXTRA_LAUNCH_TYPE_PUSH = "pushNotification";
    public final String INTENT_EXTRA_PUSH_APP_DATA = "pushAppData";

    /**
     * The presence of this key in a push's app data marks the tap as one to report to the game
     * server.
     */
    private static final String APP_DATA_JSON_SENDKEY = "sendkey";
    
    private int _icon;
    
    public ZooPushNotificationManager(BaseController controller, int icon) {
    	super(controller);
    	_icon = icon;
    }
    
    @Override
    public void registerTokenWithGameServer(String deviceToken) {
    	// Without a token nothing is sent, and the PushNotifications user setting is switched off.
    	if (deviceToken == null) {
    		Log.w(TAG, "Could not register with game server: no push notification token saved");
    		_controller.getUserSettings().setBoolean("PushNotifications", false);
    	} else {
    		ZooPushNotificationTransaction trans = new ZooPushNotificationTransaction(null, new ZMPushNotificationManager.RegisterTransactionListener());
	    	trans.addDeviceToken(deviceToken);
	    	_controller.sendTransaction(trans);
    	}
    }
    
    @Override
	public void receivedPushNotification(Context context, ZMPushNotification zmNotification) {
        long expiry = zmNotification.getExpiry();
        // An expiry of 0 means the push never expires. Otherwise expiry is compared with the
        // server-adjusted time, so a push with expiry 1000 that arrives at adjusted time 1001 is
        // dropped before anything is shown.
        if (expiry != 0 && getServerAdjustedTime() > expiry) {
            Log.w(TAG, "Ignoring push notification that expired at " + expiry);
            return;
        }

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

        //Create the intents needed by the notification manager to bring
        //the user back to this application with the correct activity
        //when the notification is tapped.
        Intent notificationIntent = C2DMBaseReceiver.getNotificationSelectedIntent(context, zmNotification.getAppData());
        PendingIntent contentIntent = C2DMBaseReceiver.getNotificationSelectedPendingIntent(context, notificationIntent);

        //We set the contents of the notification and fillin the intent
        //that will be fired when the user taps the notification.
        Notification notification = new Notification(_icon, zmNotification.getMessage(), System.currentTimeMillis());
        // The title is the app name and the body is the push message. Tapping fires contentIntent,
        // which is built from the push's app data.
        notification.setLatestEventInfo(context, context.getString(R.string.app_name),
        		zmNotification.getMessage(), contentIntent);
        // Adds the default sound and makes the notification disappear once it is tapped.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        //Fire the notification.
        int id = 0;
        // A fixed id of 0 means each new push replaces the one already shown instead of stacking.
        notificationManager.notify(id, notification);
	}

    @Override
	public void selectedPushNotification(Context context, String appData) {
		Log.i(TAG, "Selected push notification " + appData);
		Intent notificationIntent = new Intent(context, ZooVilleGameActivity.class);
        // NEW_TASK is required because the context here need not be an Activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra(INTENT_EXTRA_LAUNCH_SOURCE, INTENT_EXTRA_LAUNCH_TYPE_PUSH);
        if (appData != null) {
            notificationIntent.putExtra(INTENT_EXTRA_PUSH_APP_DATA, appData);
        }
        context.startActivity(notificationIntent);

        // Parse the appData to see if we need to tell the game server that the user tapped on the notification
         try {
                // The activity has already been started, so a parse failure only skips the report.
                // A null appData ends up in the NullPointerException branch.
                JSONObject appDataJson = new JSONObject(appData);

                if (appDataJson.has(APP_DATA_JSON_SENDKEY)) {
                   	returnPushNotificationInfo(appDataJson);
                }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse notification appData as JSON", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to parse notification appData as JSON", e);
        }
	}

    @Override
	public void processLaunchIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Intents without extras, or without a launch-source extra, are ignored.
        if (extras != null && extras.containsKey(INTENT_EXTRA_LAUNCH_SOURCE)) {
        	if (extras.getString(INTENT_EXTRA_LAUNCH_SOURCE).equals(INTENT_EXTRA_LAUNCH_TYPE_PUSH)) {
        		extras.getString(INTENT_EXTRA_PUSH_APP_DATA);
			}
		}
	}
	
    @Override
    public void setPushNotificationSetting(String category, boolean isEnabled) {
        // Sends one setting as a JSON object that maps the category to 1 or 0. For example,
        // ("GiftPushNotification", true) gives {"GiftPushNotification":1}. On a JSON error nothing
        // is sent.
        ZooPushNotificationTransaction trans = new ZooPushNotificationTransaction(null, new ZMPushNotificationManager.DefaultTransactionListener());
        JSONObject settings = new JSONObject();
        try {
        	int i = 0;
        	
        	if (isEnabled==true)
        	{
        		i = 1;
        	}
        	
            settings.put(category, i);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create push notification setting transaction due to JSON error: ", e);
            return;
        }
        trans.setPnSettings(settings);
        _controller.sendTransaction(trans);
    }
    
    @Override
    public void returnPushNotificationInfo(JSONObject info) {
        // Checked here as well, so info without the send key never reaches the server, whoever
        // calls this.
        if (!info.has(APP_DATA_JSON_SENDKEY)) {
            Log.w(TAG, "Returned push notification info does not contain key '" + APP_DATA_JSON_SENDKEY + "'");
            return;
        }
        ZooPushNotificationTransaction trans = new ZooPushNotificationTransaction(null, new ZMPushNotificationManager.DefaultTransactionListener());
        trans.receivedPushNotificationInfo(info);
        _controller.sendTransaction(trans);
    }

    @Override
    public void keyChanged(String scope, String key, Object newValue, Object oldValue) {
        // If the notifications setting was changed, send a transaction to update push notification settings
        if (key.equals("PNGifting") && newValue instanceof Boolean) {
        	setPushNotificationSetting("GiftPushNotification", (Boolean)newValue);
        } else if (key.equals("PNCommunity") && newValue instanceof Boolean) {
        	setPushNotificationSetting("CommunityPushNotification", (Boolean)newValue);
        }
    }
}
