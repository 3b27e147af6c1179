package com.meldelix.zooville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction addressed to the game controller; each public instance method picks the remote
 * function by setting _functionName and fills _parameters.
 */
public class GameControllerTransaction extends ZMTransaction
{
	private static final String CONTROLLER_NAME = "ZooGameController";

	private static final String TAG = GameControllerTransaction.class.getSimpleName();

	// ----------------------------------------------------------------------------------------------------
	public GameControllerTransaction()
	{
		super(CONTROLLER_NAME);
	}

	public GameControllerTransaction(ZMTransactionListener listener)
	{
		// The parameters object passed to the superclass is null here; the other constructor
		// passes none at all.
		super(null, listener, CONTROLLER_NAME);
	}

	/**
	 * Called when the application went to the background.
	 */
	public void applicationWentToBackground()
	{
		_functionName = "applicationWentToBackground";
	}

	/**
	 * Returns a display name for the application went to background function.
	 */
	public static String getApplicationWentToBackgroundName()
	{
		// Yields "ZooGameController.applicationWentToBackground", the controller and function
		// joined by a dot.
		return CONTROLLER_NAME + '.' + "applicationWentToBackground";
	}

	/**
	 * Called when the application came to the foreground.
	 *
	 * @param launchReason the reason the app was launched
	 */
	public void applicationCameToForeground(JSONObject launchReason)
	{
		_functionName = "applicationCameToForeground";

		try
		{
			// A failed put is only logged, so the call still goes out without launchReason.
			_parameters.put("launchReason", launchReason);
		}
		catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
}
