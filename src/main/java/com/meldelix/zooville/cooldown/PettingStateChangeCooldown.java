/*
 * Declares the cooldown type that, when it expires, queues a zoo animal transaction switching
 * animals into their petting state; the shared base does the scheduling and response handling.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.zooville.transport.ZooKingdomsTransaction;

import java.util.List;

public class PettingStateChangeCooldown extends ZooAnimalStateChangeCooldown {

    public PettingStateChangeCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(PettingStateChangeCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
    }

    /**
     * Hook called by the base class's onUpdate after the transaction is built and before it is
     * queued.
     */
    protected void customizeTransaction(ZooKingdomsTransaction trans) {
        trans.changeStateForPetting();
    }
}
