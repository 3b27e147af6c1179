/*
 * Keeps the device's push notification token in the controller's user settings under
 * "PushNotificationToken", gets a new one from Google through C2DMessaging.register, and sends it
 * to the game server in a ZMPushNotificationTransaction. The "PushNotifications" setting records
 * the outcome. It is set false when no token is saved or when the register transaction fails or
 * runs out of retries, and true when it succeeds. A newly issued token enters through
 * didRegisterForPushNotifications(String), which saves it before sending it. The class also builds
 * transactions for per-category settings and for received notification info, and leaves its
 * notification and key-change hooks empty for subclasses.
 */
package com.meldelix.mobile.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.meldelix.mobile.config.IKeyValueChangeListener;
import com.meldelix.mobile.controller.BaseController;
import com.meldelix.mobile.transport.ZMPushNotificationTransaction;
import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

public class ZMPushNotificationManager implements IKeyValueChangeListener
{
	
	protected static final String TAG = ZMPushNotificationManager.class.getSimpleName();
	
	private static final boolean DEBUG_LOGGING = false;
	
	/**
	 * Supplies both the user-settings store and transaction sending, so the token and the on/off
	 * flag live there and not in this object.
	 */
	protected BaseController _controller;
	
	public ZMPushNotificationManager(BaseController c) 
	{
       this._controller = c;
	}
	
	/**
	 * A new registration with Google happens when it is forced or when no token is saved;
	 * otherwise the saved token is resent. Example: forceRegistration false with token "abc" saved
	 * skips register and sends "abc" to the game server.
	 */
	public void registerForPushNotifications(Context context, String senderId, boolean forceRegistration) 
	{		
		if (forceRegistration) 
		{
			C2DMessaging.register(context, senderId);
		}
		else if (!hasRegisteredForPushNotifications())
		{
			C2DMessaging.register(context, senderId);
		}
		else
		{
			// even if we're already registered with Google, we still send the saved token to the game server
			didRegisterForPushNotifications();
		}
	}
	
	public void didRegisterForPushNotifications() 
	{
		registerTokenWithGameServer();
	}
	
	/**
	 * Saving must come first because registerTokenWithGameServer() reads the token back from
	 * settings; in the other order it would send the previous token, or null.
	 */
	public void didRegisterForPushNotifications(String token)
	{
		savePushNotificationToken(token);
		registerTokenWithGameServer();
	}
	
	public void savePushNotificationToken(String token)
	{
		_controller.getUserSettings().setString("PushNotificationToken", token);
	}
	
	/**
	 * Once the token is cleared, hasRegisteredForPushNotifications returns false, so the next
	 * unforced registerForPushNotifications asks Google again.
	 */
	public void clearPushNotificationToken()
	{
		_controller.getUserSettings().setString("PushNotificationToken", null);
	}
	
	public String getPushNotificationToken()
	{
		return _controller.getUserSettings().getString("PushNotificationToken", null);
	}
	
	public boolean hasRegisteredForPushNotifications()
	{
		// Registration is judged only by a saved token being present, not by whether the game
		// server accepted it.
		return getPushNotificationToken() != null;
	}
	
	public void registerTokenWithGameServer()
	{
		String deviceToken = _controller.getUserSettings().getString("PushNotificationToken", null);
		
		registerTokenWithGameServer(deviceToken);
	}
	
	public void registerTokenWithGameServer(String deviceToken)
	{
		// With no token, no transaction is sent and the flag is turned off at once.
		if (deviceToken == null) 
		{
			Log.w(TAG, "Could not register with game server: no push notification token saved");
			// We were unable to get a token, so we must assume that push notifications are off.
			_controller.getUserSettings().setBoolean("PushNotifications", false);
		}
		else
		{
			// RegisterTransactionListener sets the "PushNotifications" flag from the server's
			// answer when the transaction reports back.
			ZMPushNotificationTransaction trans = new ZMPushNotificationTransaction(null, new RegisterTransactionListener());
			trans.addDeviceToken(deviceToken);

			_controller.sendTransaction(trans);
		}
	}
	
	public void receivedPushNotification(Context context, ZMPushNotification notification)
	{
		// override in subclass
	}
	
	public void selectedPushNotification(Context context, String appData)
	{
		// override in subclass
	}
	
	public void processLaunchIntent(Intent intent)
	{
		// override in subclass
	}
	
	@Override
	public void keyChanged(String scope, String key, Object value, Object old)
	{
		// override in subclass
	}

	/**
	 * Returns the transaction unsent; setPushNotificationSetting is the variant that sends it
	 * straight through the controller. Its listener only logs failures.
	 */
	public ZMTransaction buildPushNotificationSettingTransaction(String category, boolean value)
	{
		ZMPushNotificationTransaction trans = new ZMPushNotificationTransaction(null, new DefaultTransactionListener());
		trans.setSinglePnSetting(category, value);
		
		return trans;
	}

	public void setPushNotificationSetting(final String category, final boolean value)
	{
		_controller.sendTransaction(buildPushNotificationSettingTransaction(category, value));
	}

	/**
	 * Wraps the given result in a new transaction and sends it; the outcome is only logged.
	 */
	public void returnPushNotificationInfo(JSONObject result)
	{
		ZMPushNotificationTransaction trans = new ZMPushNotificationTransaction(null, new DefaultTransactionListener());
		
		trans.receivedPushNotificationInfo(result);
		
		_controller.sendTransaction(trans);
	}
	
	/**
	 * Returns seconds, not milliseconds, shifted by the stored offset, which defaults to 0.
	 * Example: 5,000,750 ms with offset 12 gives 5000 + 12 = 5012.
	 */
	protected long getServerAdjustedTime() 
	{
		int adjustment = _controller.getUserSettings().getInt("server_time_offset", 0);
		return (System.currentTimeMillis() / 1000) + adjustment;
	}
	
	/**
	 * An inner, non-static class so that it can reach _controller and update the flag.
	 */
	public class RegisterTransactionListener implements ZMTransactionListener
	{
		@Override
		public void succeededWithResult(JSONObject result, ZMTransaction transaction)
		{
			_controller.getUserSettings().setBoolean("PushNotifications", true);
		}

		@Override
		public void failedWithResult(JSONObject result, ZMTransaction transaction)
		{
			Log.e(TAG, transaction.getFunctionName() + " FAILED: " + result.toString());
			_controller.getUserSettings().setBoolean("PushNotifications", false);
		}
		
		@Override
		public void maxRetriesReached(ZMTransaction transaction)
		{
			Log.e(TAG, transaction.getFunctionName() + " max retries reached");
			_controller.getUserSettings().setBoolean("PushNotifications", false);
		}
	}
	
	/**
	 * Success is ignored; failures and exhausted retries are only logged.
	 */
	public class DefaultTransactionListener implements ZMTransactionListener
	{
		@Override
		public void succeededWithResult(JSONObject result, ZMTransaction transaction)
		{
			
		}
		
		@Override
		public void failedWithResult(JSONObject result, ZMTransaction transaction)
		{
			Log.e(TAG, transaction.getFunctionName() + " FAILED: " + result.toString());
		}
		
		@Override
		public void maxRetriesReached(ZMTransaction transaction)
		{
			Log.e(TAG, transaction.getFunctionName() + " max retries reached");
		}
	}
	
	
	
}
