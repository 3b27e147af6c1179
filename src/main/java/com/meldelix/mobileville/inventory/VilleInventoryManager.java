package com.meldelix.mobileville.inventory;

import android.util.Log;
import android.util.SparseIntArray;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.proto.database.ProtoDatabase;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Tracks item counts keyed by object id, filled from server inventory data.
 */
public class VilleInventoryManager implements ZMTransactionListener {
  private static final String TAG = VilleInventoryManager.class.getSimpleName();

  /**
   * The inventory
   */
  private SparseIntArray _inventory;

  /**
   * The containing villeController.
   */
  protected VilleController _villeController;
  
  public VilleInventoryManager(VilleController controller){
    _villeController = controller;
  }

  public void parseInventoryFromKingdomData(
    final JSONObject kingdomUpdates)
  {
    final JSONObject inventoryData = kingdomUpdates.optJSONObject("inventory");
    if (null != inventoryData) {
      parseInventoryData(inventoryData);
    }
  }

  public void parseInventoryData(final JSONObject inventoryData) {
    // Parse the inventory.
    _inventory = new SparseIntArray();
    
    // Missing or empty data leaves the inventory empty.
    if (inventoryData == null || inventoryData.length() == 0) {
      return;
    }
    Iterator<String> invIter = inventoryData.keys();
    SparseIntArray inventoryItems = getInventory();
    ProtoDatabase protoDb = _villeController.getProtoDatabase();
    while (invIter.hasNext()) {
      String protoId = invIter.next();
      int numItems = inventoryData.optInt(protoId);
      // Keys must be numeric proto ids; a non-numeric key throws NumberFormatException and stops
      // the parse.
      ProtoInventoryItem item = protoDb.getProtoInventoryItemById(Integer.valueOf(protoId));
      if (null != item) {
        // Counts are stored under the item's object id, not the proto id in the data key.
        inventoryItems.put(item._objectId, numItems);
        // Subclasses see each known item after it is stored.
        processInventoryItem(item, numItems);
      }
      else {
        Log.w(TAG, "unknown proto inventory item with id " + protoId);
      }
    }
  }
  
  /**
   * Utility method to add a quantity of an item to inventory.
   * @param item the item to be added to inventory.
   * @param quantity the number of items to add.
   */
  public void addInventoryItemToInventory(ProtoInventoryItem item, int quantity) {
    // Get the new item count.
    getInventory().put(item._objectId, getInventory().get(item._objectId, 0) + quantity);
  }    

  /**
   * Removes an object from the inventory.
   */
  public void removeItemFromInventory(int inventoryItemId, int numberOfItemsToBeRemoved) {
    // A missing item reads as 0 and is left untouched.
    int numberOfItemsPresent = getInventory().get(inventoryItemId);
    if(numberOfItemsPresent > 0) {
      int newNumberOfItems = numberOfItemsPresent - numberOfItemsToBeRemoved;
      // Removing more than are held leaves the count unchanged rather than going below zero.
      if(newNumberOfItems > 0 || newNumberOfItems == 0)
        getInventory().put(inventoryItemId, newNumberOfItems);
    }
  }
  
  /**
   * Override hook for additional item processing
   * @param protoItem
   * @param quantity
   */
  protected void processInventoryItem(
      ProtoInventoryItem protoItem,
      int quantity)
  {
  }
  
  /**
   * Gets the current player inventory.
   *
   * @return The inventory, mapping item id to number of items.
   */
  public SparseIntArray getInventory()
  {
    // Created lazily so callers never see a null inventory before any data is parsed.
    if (_inventory == null) {
      _inventory = new SparseIntArray();
    }

    return _inventory;
  }

  //
  // ZMTransactionListener implementation
  //

  @Override
  public void succeededWithResult(JSONObject results, ZMTransaction transaction) {
  }

  @Override
  public void failedWithResult(JSONObject results, ZMTransaction transaction) {
    // TODO add protoItemConfigLoadFailed to control's delegate
  }

  @Override
  public void maxRetriesReached(ZMTransaction transaction) {
    // TODO add protoItemConfigLoadFailed to control's delegate
  }
}
