/*
 * Zoo subclass of KingdomsTransaction that adds nothing; both constructors pass the parameters,
 * and optionally a listener, straight to the superclass.
 */
package com.meldelix.zooville.transport;

import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.transport.KingdomsTransaction;

import org.json.JSONObject;

/**
 * ZooKingdomsTransaction: Zoo implementation of KingdomsTransaction.
 */
public class ZooKingdomsTransaction extends KingdomsTransaction
{
	public ZooKingdomsTransaction(JSONObject parameters)
	{
		super(parameters);
	}

	public ZooKingdomsTransaction(JSONObject parameters, ZMTransactionListener listener)
	{
		super(parameters, listener);
	}
}
