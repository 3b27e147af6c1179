/*
 * Wraps caller-supplied parameters and an optional listener in a transaction; it sets no
 * controller or function name itself.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

public class MtxProductsTransaction extends ZMTransaction 
{

	public MtxProductsTransaction(JSONObject pParameters) 
	{
		super(pParameters);
	}

	public MtxProductsTransaction(JSONObject pParameters, ZMTransactionListener pListener) 
	{
		super(pParameters, pListener);
	}

}
