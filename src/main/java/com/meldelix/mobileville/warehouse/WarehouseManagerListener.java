/*
 * Callback pair through which WarehouseManager reports the success or failure of each queued
 * transaction.
 */
package com.meldelix.mobileville.warehouse;

import com.meldelix.mobile.transport.ZMTransaction;

public interface WarehouseManagerListener
{
   void warehouseManagerTransactionSucceeded(ZMTransaction xact);
   void warehouseManagerTransactionFailed(ZMTransaction xact);
}
