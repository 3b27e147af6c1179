/*
 * Callbacks that receive the outcome of each transaction queued by the harvest manager.
 */
package com.meldelix.zooville.harvest;

import com.meldelix.mobile.transport.ZMTransaction;

public interface ZooHarvestManagerListener {
     void zooHarvestManagerTransactionSucceeded(ZMTransaction transaction);
     void zooHarvestManagerTransactionFailed(ZMTransaction transaction);
}
