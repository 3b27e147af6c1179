/*
 * Builds purchase requests for required inventory items against the inventory items controller,
 * each method setting the function name and adding its fields to the inherited _parameters.
 * buyRequiredItem targets one required item of an entity, while buyAllRequiredItemsForEntity
 * covers all of an entity's required items under a named purchase type.
 */
package com.meldelix.mobileville.transport;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryItemTransaction extends ZMTransaction {

	private static final String CONTROLLER_NAME = "InventoryItemsController";

	public InventoryItemTransaction(JSONObject pParameters) {
		super(pParameters, CONTROLLER_NAME);
	}

	public InventoryItemTransaction(JSONObject pParameters,
			ZMTransactionListener pListener) {
		super(pParameters, pListener, CONTROLLER_NAME);
	}
	
	public void buyRequiredItem(int pRequiredProtoInventoryItemId, int pTargetEntityId) {
		this._functionName = "buyRequiredItemForEntity";
		try {
			this._parameters.put("requiredProtoInventoryItemId", pRequiredProtoInventoryItemId);
			this._parameters.put("entityId", pTargetEntityId);
	   	} catch (JSONException e) {
			// A failed put only prints the stack trace, and any fields already added stay in
			// place.
			e.printStackTrace();
		}
	}
	
	public void buyAllRequiredItemsForEntity(int pTargetEntityId, String pPurchaseType) {
		this._functionName = "buyAllRequiredItemsForEntity";
		try {
			this._parameters.put("entityId", pTargetEntityId);
			this._parameters.put("purchaseType", pPurchaseType);
	   	} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
