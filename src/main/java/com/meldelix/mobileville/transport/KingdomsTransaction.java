/*
 * Prepares kingdom-controller requests for quests, grass harvesting, city naming, asset versions,
 * fruit and minigames. Every method overwrites _functionName and adds its own keys to the
 * inherited _parameters, so the last method called decides what the instance asks for.
 * completeQuest, semiCompleteQuest, startQuest and nameCity return this so a caller can build and
 * hand on the transaction in one expression. JSON errors are logged under the class tag and stop
 * the remaining puts of that method.
 */
package com.meldelix.mobileville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.proto.AnimalInteractionType;

import org.json.JSONException;
import org.json.JSONObject;

public class KingdomsTransaction extends ZMTransaction {
    private static final String CONTROLLER_NAME = "KingdomController";
    private static final String TAG = KingdomsTransaction.class.getSimpleName();

    public KingdomsTransaction() {
        // Delegates with null parameters and no listener; the methods below put into _parameters,
        // so they rely on it being non-null after construction.
        this(null, null);
    }

    public KingdomsTransaction(JSONObject pParameters) {
        super(pParameters, CONTROLLER_NAME);
    }

    public KingdomsTransaction(JSONObject pParameters,
                               ZMTransactionListener pListener) {
        super(pParameters, pListener, CONTROLLER_NAME);
    }

	public void harvestGrassEntity(int pEntityId, int pProtoProductId, int pLocationX, int pLocationY) {
        this._functionName = "harvestGrass";
		try {
			this._parameters.put("entityId", pEntityId);
			this._parameters.put("protoProductId", pProtoProductId);
			this._parameters.put("locationX", pLocationX);
			this._parameters.put("locationY", pLocationY);
	   	} catch (JSONException e) {
	   		Log.e(TAG, "error while inserting into _parameters", e);
		}
	}

    /**
     * Sends both the source entity and the quest id, where semiCompleteQuest sends the quest id
     * alone.
     */
    public KingdomsTransaction completeQuest(int pSourceEntityId,int pProtoQuestId) {
    	this._functionName = "completedQuests";
    	try {
	    	this._parameters.put("sourceEntityId", pSourceEntityId);
			this._parameters.put("protoQuestId", pProtoQuestId);
    	} catch (JSONException e) {
    		Log.e(TAG, "error while inserting into _parameters", e);
    	}
    	return this;
	}
    
    public KingdomsTransaction semiCompleteQuest(int pProtoQuestId) {
    	this._functionName = "SemiCompleteQuests"; 
    	try {
			this._parameters.put("protoQuestId", pProtoQuestId);
    	} catch (JSONException e) {
    		Log.e(TAG, "error while inserting into _parameters", e);
    	}
    	return this;
	}

	/**
	 * Maps to the "buyQuestCondition" function, naming the condition by its quest data id together
	 * with the owning quest id.
	 */
	public void completeForCash(int pProtoQuestDataId,int pProtoQuestId) {
		this._functionName = "buyQuestCondition";
		try {
			this._parameters.put("protoQuestDataId", pProtoQuestDataId);
			this._parameters.put("protoQuestId", pProtoQuestId);
		} catch (JSONException e) {
			Log.e(TAG, "error while inserting into _parameters", e);
		}
	}

	public KingdomsTransaction startQuest(int pEntityId, int pQuestId) {
		this._functionName = "startQuest";
		try {
			this._parameters.put("entityId", pEntityId);
			this._parameters.put("protoQuestId", pQuestId);
		} catch (JSONException e) {
			Log.e(TAG, "error while inserting into _parameters", e);
		}
		return this;
	}

	public KingdomsTransaction nameCity(String pName) {
		this._functionName = "setName";
		try {
			this._parameters.put("name", pName);
    	} catch (JSONException e) {
    		Log.e(TAG, "error while inserting name into JSONObject", e);
    	}
		return this;
	}
	
	public void setClientAssetVersion(final int pVersion) {
		this._functionName = "setClientAssetVersion";
		try {
			this._parameters.put("clientAssetVersion", pVersion);
    	} catch (JSONException e) {
    		Log.e(TAG, "error while inserting into _parameters", e);
    	}
	}
	
	/**
	 * This, changeStateForCleaning and selectFruitToDrop set only the function name and add no
	 * fields, so the request carries just what _parameters already held.
	 */
	public void changeStateForPetting()	{
		this._functionName = "changeStateForPetting";
	}
	
	public void changeStateForCleaning()	{
		this._functionName = "changeStateForCleaning";
	}

	public void selectFruitToDrop() 
	{
		this._functionName = "dropFruit";
	}
	
	public void pickupFruit(int fruitItemId)
	{
		this._functionName = "pickupFruit";
		try {
			this._parameters.put("fruitItemId", fruitItemId);
    	} catch (JSONException e) {
    		Log.e(TAG, "error while inserting into _parameters: ", e);
    	}
	}
	
	public void finishMinigame(AnimalInteractionType pMiniGame, 
							   int pLevel,
							   int pWinCount) {
		this._functionName = "finishMinigame";
		try {
			// The enum is turned into its wire value through
			// AnimalInteractionType.getValueForTransaction rather than being put directly.
			this._parameters.put("minigame", AnimalInteractionType.getValueForTransaction(pMiniGame));
			this._parameters.put("level", pLevel);
			this._parameters.put("winCount", pWinCount);
		} catch (JSONException e) {
    		Log.e(TAG, "error while inserting into _parameters", e);
    	}
	}

    public void incrementServerQuestCount(QuestDataSubType pQuestHook, int pFirstId, String pSecondId ) {
        this._functionName = "incrementSpecialQuestHook";
    	try {
            // The quest hook is sent as its getKey() string; a null pQuestHook throws
            // NullPointerException before any field is put. firstId goes in as a number and
            // secondId as a string.
            this._parameters.put("questHookName", pQuestHook.getKey());
            this._parameters.put("firstId", pFirstId);
            this._parameters.put("secondId", pSecondId);
    	} catch (JSONException e) {
            Log.e(TAG, "error while inserting into _parameters", e);
    	}
    }
}
