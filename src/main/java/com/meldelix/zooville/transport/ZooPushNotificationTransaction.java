/*
 * Push-notification transaction bound to ZooPushNotificationController. Both constructors forward
 * the parameters and an optional listener to ZMPushNotificationTransaction with that controller
 * name. The public constants are category ids for test, gifting and community notifications.
 */
package com.meldelix.zooville.transport;

import com.meldelix.mobile.transport.ZMPushNotificationTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

public class ZooPushNotificationTransaction extends ZMPushNotificationTransaction
{
	private static final String CONTROLLER_NAME = "ZooPushNotificationController";

	public static final String PUSH_CATEGORY_ID_TEST = "TestPushNotification";
	public static final String PUSH_CATEGORY_ID_GIFTING = "GiftPushNotification";
	public static final String PUSH_CATEGORY_ID_COMMUNITY = "CommunityPushNotification";

	public ZooPushNotificationTransaction(JSONObject parameters)
	{
		super(parameters, CONTROLLER_NAME);
	}

	public ZooPushNotificationTransaction(JSONObject parameters, ZMTransactionListener listener)
	{
		super(parameters, listener, CONTROLLER_NAME);
	}
}
