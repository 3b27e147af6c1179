/*
 * Requests the neighbor list from the getNeighbors function of UserController. Both constructors
 * set that function name after the superclass has recorded the controller. The two accessors name
 * the response keys for neighbors and for web friends.
 */
package com.meldelix.zooville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

public class ZooGetNeighborsTransaction extends ZMTransaction
{
	private static final String CONTROLLER_NAME = "UserController";
	private static final String FUNCTION_NAME = "getNeighbors";

	public ZooGetNeighborsTransaction(JSONObject jsonParams)
	{
		super(jsonParams, CONTROLLER_NAME);
		_functionName = FUNCTION_NAME;
	}

	public ZooGetNeighborsTransaction(JSONObject jsonParams, ZMTransactionListener listener)
	{
		super(jsonParams, listener, CONTROLLER_NAME);
		_functionName = FUNCTION_NAME;
	}

	public String friendsKeyInResponse()
	{
		return "neighbors";
	}

	public String webFriendsKeyInResponse()
	{
		return "webFriends";
	}
}
