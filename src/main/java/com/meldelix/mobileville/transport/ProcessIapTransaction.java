/*
 * Sends an Android market purchase to the in-app purchase controller for processing, carrying the
 * signed purchase data and its signature. The constructor sets the listener and fixes the
 * controller; processTransaction then picks the function and fills the parameters. The public
 * status constants give names to outcome values.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessIapTransaction extends ZMTransaction {

	private static final String CONTROLLER_NAME = "GameIapController";
	private static final String TAG = "ProcessIapTransaction";

	/**
	 * Outcome codes 0 to 6, each distinct; STATUS_OK below is a string, not one of these ints.
	 */
	public static final int STATUS_INVALID_PARAMS = 0;
	public static final int STATUS_ALREADY_EXISTS = 1;
	public static final int STATUS_INVALID_DATE = 2;
	public static final int STATUS_RECEIPT_INVALID = 3;
	public static final int STATUS_NOT_GRANTED = 4;
	public static final int STATUS_NOT_A_PURCHASE = 5;
	public static final int STATUS_GRANTED = 6;
	public static final String STATUS_OK = "ok";

	public JSONObject _result;
	
	public ProcessIapTransaction(ZMTransactionListener pListener) {
		super(pListener);
		_controllerName = CONTROLLER_NAME;
	}
	
	/*
	 * Process the Android market transaction. A missing signature is sent
	 * as an empty string.
	 */
	public void processTransaction(String pSignedData, String pSignature){
		_functionName = "processAndroidMarketTransaction";
		try {
			_parameters.put("signedData", pSignedData);
			// A null signature becomes "" so the "signature" key is present in both cases; a
			// non-null one is put unchanged.
			if( pSignature != null ) {
				_parameters.put("signature", pSignature);
			} else {
				_parameters.put("signature", "");
			}
			
			
		} catch (JSONException e) {
			Log.e(TAG, "Unable to create processTransaction parameters", e);
		}
	}
	
}
