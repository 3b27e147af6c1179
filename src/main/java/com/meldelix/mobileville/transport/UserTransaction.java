/*
 * Builds requests for the user controller: each method sets the server function name, and most
 * return this so that calls can be chained before sending. Timing behaviour comes from
 * TimedTransaction.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTransaction extends TimedTransaction {
	private static final String		CONTROLLER_NAME					= "UserController";
	public static final String 		KEY_RECOMMENDED_COMMUNITY   	= "recommendedCommunityMembers";
	
	public UserTransaction() {
		this(null);
	}

	public UserTransaction(JSONObject parameters) {
		super(parameters, CONTROLLER_NAME);
	}

	public UserTransaction(JSONObject parameters, ZMTransactionListener listener) {
		super(parameters, listener, CONTROLLER_NAME);
	}

	/**
	 * Also puts the token into the request parameters; a JSONException is only printed, and the
	 * function name stays set.
	 */
	public void updateAccessToken(String accessToken) {
		_functionName = "updateAccessToken";
		try {
			_parameters.put("accessToken", accessToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public UserTransaction getRecommendedCommunityMembers(){
		_functionName = "getRecommendedCommunityMembers";
		return this;
	}
	
	public UserTransaction optOutOfCommunityRecommendation(){
		_functionName = "optOutOfCommunityRecommendation";
		return this;
	}
	
	public UserTransaction gotoHomeVille(){
		_functionName = "gotoHomeZoo";
		return this;
	}
	
	public UserTransaction userAskedToRateGame() {
		_functionName = "userAskedToRateGame";
		return this;
	}
	
	public UserTransaction userRatedGameInAppStore(){
		_functionName = "userRatedGameInAppStore";
		return this;
	}
	
	public UserTransaction logoutFromFB(){
		_functionName = "logoutFromFB";
		return this;
	}
}
