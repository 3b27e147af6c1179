/*
 * Template for cooldowns that change zoo animal states on a timer. When expired, onUpdate restarts
 * the timer, stores the controller, builds a transaction, lets the subclass set which state change
 * to request, and queues it with this object as listener. The success callback reads the entity id
 * and new state from the response and applies the state to that animal through the stored
 * controller. The controller field is cleared afterwards, so one onUpdate pairs with one applied
 * response.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.transport.ZooKingdomsTransaction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZooAnimalStateChangeCooldown extends BaseCooldown implements ZMTransactionListener {
    private static final String TAG = ZooAnimalStateChangeCooldown.class.getSimpleName();
    private static final boolean DEBUG_LOGGING = false;
    /**
     * Holds the controller from onUpdate until a success response arrives; null means no response
     * is expected.
     */
    private VilleController _controller;

    public ZooAnimalStateChangeCooldown(String type, List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(type, times, cooldownPeriod, currentServerTime);
    }

    /**
     * Subclasses choose the state change here; it runs before the transaction is queued.
     */
    protected abstract void customizeTransaction(ZooKingdomsTransaction trans);

    /**
     * Returns false on every path.
     */
    public boolean onUpdate(long currentServerTime, VilleController controller) {
        if(this.isExpired(currentServerTime)) {
            this.reset(currentServerTime);
            this._controller = controller;
            ZooKingdomsTransaction trans = new ZooKingdomsTransaction((JSONObject)null, this);
            this.customizeTransaction(trans);
            controller.getTransactionManager().addTransaction(trans, false);
        }

        return false;
    }

    /**
     * Reads "id" and "state"; a missing key throws JSONException and leaves the entity as it was.
     */
    public void succeededWithResult(JSONObject entityJSON, ZMTransaction trans) {
        try {
            if(this._controller != null) {
                int entityId = entityJSON.getInt("id");
                int newState = entityJSON.getInt("state");
                BaseEntity be = this._controller.getEntity(entityId);
                // Applies only to zoo animals and only while quest effects do not lock state
                // changes; other entities or a missing id are ignored.
                if(be != null && be instanceof ZooAnimalEntity && !this._controller.getQuestEffectManager().isStateChangeLocked()) {
                    ((ZooAnimalEntity)be).setState(AnimalState.getEntityStateByOrdinal(newState));
                }
            }
        } catch (JSONException e) {
            // malformed response: leave the entity unchanged
        } finally {
            // Cleared on every outcome of the success path, so a repeated success response is
            // ignored until the next onUpdate.
            this._controller = null;
        }

    }

    public void failedWithResult(JSONObject lastJSONReturned, ZMTransaction trans) {
    }

    public void maxRetriesReached(ZMTransaction trans) {
    }
}
