/*
 * Reports a stork cell click with its index, slot and gold price.
 */
package com.meldelix.zooville.ui.breeding;

import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlot;

public interface StorkDeliveryCellListener {
    void onStorkClicked(int pStorkClicked, StorkSlot pStork, int pGoldPrice);
}
