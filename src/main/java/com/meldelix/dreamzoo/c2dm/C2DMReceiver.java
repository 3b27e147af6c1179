/*
 * Receives C2DM callbacks for SENDER_ID and forwards each one to the push notification manager
 * owned by the application's controller. A registration ID goes to
 * didRegisterForPushNotifications, and unregistering calls clearPushNotificationToken. Message
 * extras are parsed into a ZMPushNotification before delivery, and a selected notification passes
 * on its pushAppData string. Each forward is skipped when there is no controller or manager, and
 * errors are only logged.
 */
package com.meldelix.dreamzoo.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.notification.ZMPushNotification;
import com.meldelix.mobile.notification.ZMPushNotificationManager;
import com.meldelix.zooville.controller.ZooVilleController;

public class C2DMReceiver extends C2DMBaseReceiver {
	public C2DMReceiver() {
		super(SENDER_ID);
	}

	private static final String TAG = C2DMReceiver.class.getSimpleName();
	private static final String SENDER_ID_DEV = "pushsender@mail.example";
	public static final String SENDER_ID = "pushsender@mail.example";
	
	@Override
	public void onRegistered(Context context, String code) {
		Log.i(TAG, "C2DM registration ID received: " + code);
		
		ZMPushNotificationManager pushMan = getPushNotificationManager();
		if(pushMan != null) {
			pushMan.didRegisterForPushNotifications(code);
		}
	}

	@Override
	public void onUnregistered(Context context) {
		Log.i(TAG, "Unregistered from C2DM");
		
		ZMPushNotificationManager pushMan = getPushNotificationManager();
		if(pushMan != null) {
			pushMan.clearPushNotificationToken();
		}
	}

	@Override
	public void onError(Context context, String msg) {
		Log.e(TAG, "C2DM error: " + msg);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if(extras != null) {
			// Any exception from parsing or delivery is caught and logged, so a malformed message
			// is dropped without ending the receiver callback.
			try {
				ZMPushNotification notification = new ZMPushNotification(extras);
				
				ZMPushNotificationManager pushMan = getPushNotificationManager();
				if(pushMan != null) {
					pushMan.receivedPushNotification(this, notification);
				}
				
			} catch(Exception ex) {
				Log.e(TAG, "Could not parse push notification data as a ZMPushNotification!", ex);
			}
		}
	}
	
	@Override
	protected void onNotificationSelected(Context context, Intent intent) {
		// Stays null when the intent has no extras or no pushAppData key, and the manager then
		// receives null.
		String pushData = null;
		
		Bundle bundle = intent.getExtras();
        if(bundle != null && bundle.containsKey("pushAppData")) {
        	pushData = bundle.getString("pushAppData");
        }
        
        ZMPushNotificationManager pushMan = getPushNotificationManager();
		if(pushMan != null) {
			pushMan.selectedPushNotification(this, pushData);
		}
	}
	
	private ZMPushNotificationManager getPushNotificationManager() {
		// The cast expects the running Application to be DreamZooApplication; the result is null
		// while the controller does not exist yet.
		DreamZooApplication app = (DreamZooApplication)getApplication();
		ZooVilleController controller = app.getController();
		return (controller != null ? controller.getPushNotificationManager() : null);
	}
}
