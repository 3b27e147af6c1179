package com.meldelix.mobileville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntitiesTransaction extends ZMTransaction {

    /**
     * These are the different end point actions for sell commands
     */
    public enum SellActionType {

        /**
         * _key is the value sent as "action" to the sell endpoints.
         */
        SELL("sell"), RETIRE("retire");

        public String _key = "";

        SellActionType(final String key) {
            _key = key;
        }
    }

    private static final String TAG = EntitiesTransaction.class.getSimpleName();
    private static final String CONTROLLER_NAME = "EntityController";
    protected static final String ENTITY_OBJECT_ID = "entityObjectId";

    /**
     * Plain and simple construction of a transaction
     *
     * @param params
     */
    public EntitiesTransaction(final JSONObject params) {
        super(params, CONTROLLER_NAME);
    }

    /**
     * Simple construction but this takes a transaction listener.
     *
     * @param params
     * @param transactionListener
     */
    public EntitiesTransaction(final JSONObject params, final ZMTransactionListener transactionListener) {
        super(params, transactionListener, CONTROLLER_NAME);
    }

    /**
     * Even simpler one param constructor for transaction listener.
     *
     * @param transactionListener
     */
    public EntitiesTransaction(final ZMTransactionListener transactionListener) {
        super(transactionListener, CONTROLLER_NAME);
    }

    /**
     * Call the update function on the entity
     *
     * @param id This is the object id
     * @param params These are the param parameters
     */
    public void updateEntity(final int id, final JSONObject params, final JSONObject newConfiguration) {
        _functionName = "update";

        try {
            _parameters.put("objectId", id);
            _parameters.put("params", params);

            if (newConfiguration != null) {
                // requestObject is only sent when a new configuration is given; the update works
                // without it.
                _parameters.put("requestObject", newConfiguration);
            }
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This will update an entity through updateMultiple
     *
     * @param entityId
     * @param entityParams
     * @param collectStateReward
     * @param collectBonus
     */
    public void updateEntity(final int entityId, final JSONObject entityParams, final boolean collectStateReward,
            final boolean collectBonus) {
        _functionName = "updateMultiple";

        final JSONObject params = new JSONObject();
        final JSONObject requestParams = new JSONObject();

        try {
            // Entities are keyed by their id as a string, giving {"entities": {"<id>": params}}.
            requestParams.put(Integer.toString(entityId), entityParams);
            params.put("entities", requestParams);
            // Flags are sent as 1 or 0, not as JSON booleans.
            params.put("collectStateReward", collectStateReward ? 1 : 0);
            params.put("collectBonus", collectBonus ? 1 : 0);

            _parameters.put("requestObject", params);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Batch entities that need updated!
     *
     * @param params
     */
    public void updateMultiple(final JSONObject params) {
        _functionName = "updateMultiple";

        try {
            _parameters.put("requestObject", params);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Create an entity
     *
     * @param entityParams
     * @param additionalData
     */
    public void create(final JSONObject entityParams, final JSONObject additionalData) {
        _functionName = "create";

        try {
            _parameters.put("entityParams", entityParams);
            _parameters.put("additionalData", additionalData);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This call and produce use "entityObjectId", while the sell, consumeGoods and levelUp calls
     * use "entityId"; the key must match what each endpoint reads.
     */
    public void harvestEntity(final int entityId, final float harvestBonusPercent) {
        _functionName = "harvest";
        try {
            _parameters.put(ENTITY_OBJECT_ID, entityId);
            _parameters.put("harvestBonusPercent", harvestBonusPercent);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void produce(final int entityId, final int id) {
        _functionName = "produce";
        try {
            _parameters.put(ENTITY_OBJECT_ID, entityId);
            _parameters.put("newProductId", id);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Add goods to the entity.
     *
     * @param entityId
     */
    public void addGoodsToEntity(final int entityId) {
        _functionName = "consumeGoods";

        try {
            _parameters.put("entityId", entityId);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void sellEntity(final BaseEntity entity, final SellActionType type) {
        if (entity != null) {
            sellEntity(entity.getEntityId(), type);
        }
    }

    /**
     * This sells the entity
     *
     * @param id
     */
    public void sellEntity(final int id, final SellActionType type) {
        _functionName = "sell";

        try {
            _parameters.put("entityId", id);
            _parameters.put("action", type._key);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This sells the entities
     *
     * @param entities
     */
    public void sellMultipleEntities(final List<BaseEntity> entities, final SellActionType type) {
        _functionName = "sellMultiple";

        final JSONObject jsonEntities = new JSONObject();

        try {
            // A null list still sends an empty requestObject. All entities share one params
            // object, e.g. ids 4 and 7 give {"4": {"action": "sell"}, "7": {"action": "sell"}}.
            if (entities != null) {
                final JSONObject jsonEntityParams = new JSONObject();
                jsonEntityParams.put("action", type._key);
                for (final BaseEntity entity : entities) {
                    if (entity != null) {
                        jsonEntities.put(Integer.toString(entity.getEntityId()), jsonEntityParams);
                    }
                }
            }

            _parameters.put("requestObject", jsonEntities);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void collectBonusReward(final JSONObject requestObject) {
        _functionName = "collectBonusReward";

        try {
            _parameters.put("requestObject", requestObject);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Level up the habitat
     *
     * @param entityId
     */
    public void levelUpHabitat(final int entityId) {
        _functionName = "levelUpHabitat";

        try {
            _parameters.put("entityId", entityId);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Let server know which visits from the given zids the user saw
     *
     * @param zidsToRemove
     * @param entityId
     */
    public void userSawEntityVisitsFromZids(final ArrayList<Integer> zidsToRemove, final int entityId) {
        _functionName = "userSawEntityVisits";

        try {
            // The list is sent as a JSON array of ids.
            _parameters.put("zidsToRemove", new JSONArray(zidsToRemove));
            _parameters.put("entityId", entityId);
        } catch (final JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
