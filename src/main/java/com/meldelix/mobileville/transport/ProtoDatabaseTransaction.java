/*
 * Sets up a user-session "create" call with no listener or parameters and holds the versions to
 * update; extractProtoDatabase hands the response straight to UserSessionTransaction's extractor.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;

import org.json.JSONObject;

public class ProtoDatabaseTransaction extends ZMTransaction {
	protected String _protoClassName;
	protected String _version;
	protected int _offset;
	protected JSONObject _versionsToUpdate;
	
	public ProtoDatabaseTransaction() {
		super("UserSessionController");
		_functionName = "create";
	}

	public static  JSONObject extractProtoDatabase(JSONObject pResponse) {
		return UserSessionTransaction.extractProtoDatabase(pResponse);
	}

	public void setVersionsToUpdate(JSONObject versionsToUpdate) {
		_versionsToUpdate = versionsToUpdate;
	}

}
