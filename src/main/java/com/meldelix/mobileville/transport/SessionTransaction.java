/*
 * Wraps parameters and an optional listener in a transaction whose controller-function name is
 * fixed to "SessionService".
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONObject;

public class SessionTransaction extends ZMTransaction {
	
	public SessionTransaction(JSONObject pParameters) {
		super(pParameters);
	}
	
	public SessionTransaction(JSONObject pParameters, ZMTransactionListener pListener) {
		super(pParameters, pListener);
	}
	
	/**
	 * Returns this fixed name whatever _controllerName or _functionName hold.
	 */
	@Override
	public String getControllerFunctionName() {
		return "SessionService";
	}

	public void setClientTime(final int pClientTime, final String pDeviceId, final String pDbVersion, final String pConfigVersion, final boolean pIsInitalSession) {
	}
}
