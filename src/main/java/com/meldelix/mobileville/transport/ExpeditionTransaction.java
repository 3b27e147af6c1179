/*
 * Builds requests for the ExpeditionsController covering expedition rewards, sending and rerolling
 * expeditions, camp results, flat tires, and trading, releasing, buying and unlocking animals.
 * Each method sets the inherited function name and puts its own fields into the inherited
 * parameter object, so one transaction carries one of these calls.
 */
package com.meldelix.mobileville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.enums.ResourceType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpeditionTransaction extends ZMTransaction {

    private static final String TAG = ExpeditionTransaction.class.getSimpleName();
    private static final String CONTROLLER_NAME = "ExpeditionsController";

    public ExpeditionTransaction(final ZMTransactionListener transactionListener) {
        super(transactionListener, CONTROLLER_NAME);
    }

    /**
     * The table id argument is sent under the protoExpeditionId key, the same key
     * buyExpeditionWithFreeSpin uses.
     */
    public void getAllExpeditionRewards(final int expeditionTableId) {
        _functionName = "requestAllExpeditionRewards";
        try {
            _parameters.put("protoExpeditionId", expeditionTableId);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    /**
     * Sends the expeditionSent function with the expedition id, free spin ticket id and potential
     * mate rarity, all as integers.
     */
    public void buyExpeditionWithFreeSpin(final int expeditionTableId, final int freeSpinTicketId,
            final int potentialMateRarity) {
        _functionName = "expeditionSent";
        try {
            _parameters.put("protoExpeditionId", expeditionTableId);
            _parameters.put("freeSpinTicketId", freeSpinTicketId);
            _parameters.put("potentialMateRarity", potentialMateRarity);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    /**
     * Rerolling, inflating a flat tire and accepting results or the FT reward all identify the
     * camp by the campNum key.
     */
    public void reRollExpedition(final int currentCampSelected) {
        _functionName = "expeditionRolled";
        try {
            _parameters.put("campNum", currentCampSelected);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    public void inflateFlatTire(final ResourceType resourceType, final int currentCampSelected) {
        _functionName = "inflateFlatTire";
        try {
            // The resource type is sent as its key string under currency, so a null resourceType
            // throws a NullPointerException before anything is put.
            _parameters.put("currency", resourceType.getKey());
            _parameters.put("campNum", currentCampSelected);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    public void acceptExpeditionResults(final int currentCampSelected) {
        _functionName = "expeditionResultsAccepted";
        try {
            _parameters.put("campNum", currentCampSelected);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    public void acceptExpeditionFTReward(final int campNum) {
        _functionName = "expeditionFTRewardAccepted";
        try {
            _parameters.put("campNum", campNum);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    /**
     * Trade-in and release send the rarity string as metaData, while buyAnimal sends the integer 1
     * there and addAnimalToWarehouse sends a JSON object.
     */
    public void tradeInAnimal(final int protoEntityId, final String protoRarity) {
        _functionName = "tradeInAnimal";
        try {
            _parameters.put("animalId", protoEntityId);
            _parameters.put("metaData", protoRarity);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    public void releaseAnimal(final int protoEntityId, final String rarity) {
        _functionName = "releaseAnimal";
        try {
            _parameters.put("animalId", protoEntityId);
            _parameters.put("metaData", rarity);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    public void buyAnimal(final int protoEntityId) {
        _functionName = "buyAnimal";
        try {
            _parameters.put("animalId", protoEntityId);
            _parameters.put("metaData", 1);
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    public void addAnimalToWarehouse(final int animalId, final String clicked) {
        _functionName = "unlockAnimal";
        try {
            _parameters.put("animalId", animalId);
            // Builds metaData as a one-entry object mapping the clicked string to "1"; for example
            // clicked = "tap" yields {"tap":"1"}.
            final Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(clicked, "1");
            _parameters.put("metaData", new JSONObject(parameters));
        } catch (final JSONException e) {
            Log.e(TAG, "Exception while inserting into mparameters", e);
        }
    }

    /**
     * Sets only the function name; no parameters are added for this request.
     */
    public void refundFromTimeout() {
        _functionName = "refundFromTimeout";
    }

}
