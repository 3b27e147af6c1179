/*
 * Prepares a request asking the in-app purchase controller for its product ids; the constructor
 * fixes both controller and function, so callers need no further setup.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

public class GetIapProductsTransaction extends ZMTransaction {

	private static final String CONTROLLER_NAME = "GameIapController";

	public GetIapProductsTransaction(ZMTransactionListener pListener) {
		super(pListener);
		_controllerName = CONTROLLER_NAME;
		_functionName = "getProductIds";
	}

}
