/*
 * Declares the cooldown type that, when it expires, queues a zoo animal transaction switching
 * animals into their cleaning state; scheduling and response handling come from the shared animal
 * state-change base.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.zooville.transport.ZooKingdomsTransaction;

import java.util.List;

public class CleaningStateChangeCooldown extends ZooAnimalStateChangeCooldown {

    public CleaningStateChangeCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(CleaningStateChangeCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
    }

    /**
     * Hook called by the base class's onUpdate after the transaction is built and before it is
     * queued.
     */
    protected void customizeTransaction(ZooKingdomsTransaction trans) {
        trans.changeStateForCleaning();
    }
}
