/*
 * Builds NPC-controller requests: creating a named NPC in a residence slot, and moving an existing
 * NPC into a business slot. Each method sets the server function and adds its keys to the
 * inherited _parameters; a JSONException is logged with its message and stops the remaining puts.
 */
package com.meldelix.mobileville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NPCTransaction extends ZMTransaction
{
	private static final String CONTROLLER_NAME = "NPCController";
	private static final String TAG = NPCTransaction.class.getSimpleName();

    public NPCTransaction(JSONObject pParameters) {
        super(pParameters, CONTROLLER_NAME);
    }

    public NPCTransaction(JSONObject pParameters,
			ZMTransactionListener pListener) {
    	  super(pParameters, pListener, CONTROLLER_NAME);
	}

	public void createNPCWithName(String pName, int pNPCProtoId, int pResidenceEntityId, int pSlot)
	{
		this._functionName = "createNPC" ;

		try {
			this._parameters.put("name", pName);
			this._parameters.put("protoNpcId", pNPCProtoId);
			this._parameters.put("residenceEntityId", pResidenceEntityId);
			this._parameters.put("slot", pSlot);
		} catch (JSONException e) {
			Log.e(TAG,e.getMessage());
		}
	}
	
	/**
	 * Sends "moveNPCToBusiness", placing NPC pNPCId into slot pSlotId of business pBusinessId
	 * under the same "slot" key that createNPCWithName uses for a residence.
	 */
	public void addNPC(int pNPCId,int pBusinessId,int pSlotId)
	{
		this._functionName = "moveNPCToBusiness";
		
		try {
			this._parameters.put("npcId", pNPCId);
			this._parameters.put("businessEntityId", pBusinessId);
			this._parameters.put("slot", pSlotId);
		} catch (JSONException e) {
			Log.e(TAG,e.getMessage());
		}
	}
}
