/*
 * Periodically asks the server to choose a fruit drop and hands the reply to the zoo controller.
 * onUpdate checks expiry, restarts the timer, remembers the controller and queues a transaction
 * whose listener is this object. The success callback then reads the remembered controller, so
 * that field links the update to the later response. Failures and retry exhaustion are only
 * logged.
 */
package com.meldelix.zooville.cooldown;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.mobileville.transport.KingdomsTransaction;
import com.meldelix.zooville.controller.ZooVilleController;

import java.util.List;

import org.json.JSONObject;

public class FruitDropCooldown extends BaseCooldown implements ZMTransactionListener {

    private static final String TAG = FruitDropCooldown.class.getSimpleName();

    public FruitDropCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(FruitDropCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
    }

    /**
     * Set in onUpdate just before the transaction is queued, and read later by
     * succeededWithResult.
     */
    private ZooVilleController _controller;

    @Override
    public boolean onUpdate(long currentServerTime, VilleController controller) {
        VilleController vc = controller;
        if (vc.isCurrentUser() && isExpired(currentServerTime) && !vc.getQuestEffectManager().isMarketLocked()) {
            // Restarting the timer before queueing means later updates do not queue a second
            // request while this one is in flight.
            reset(currentServerTime);
            // Kept before addTransaction so the response callback has a controller to pass the
            // result to.
            _controller = (ZooVilleController)controller;
            KingdomsTransaction trans;
            // The second argument registers this cooldown as the transaction's listener.
            trans = new KingdomsTransaction(null,this);
            trans.selectFruitToDrop();
            controller.getTransactionManager().addTransaction(trans, false);
        }
        return false;
    }

    public void succeededWithResult(JSONObject entityJSON, ZMTransaction trans)
    {
         // Passes the whole response JSON to the controller without reading it here.
         _controller.handleFruitDropResponse(entityJSON);
    }

    public void failedWithResult(JSONObject lastJSONReturned, ZMTransaction trans)
    {
        Log.d(TAG, getClass().getSimpleName() + " failed with result: " + lastJSONReturned.toString());
    }

    public void maxRetriesReached(ZMTransaction trans)
    {
        Log.d(TAG, "ZMFruitDropTransactionListener max retries reached");
    }
}
