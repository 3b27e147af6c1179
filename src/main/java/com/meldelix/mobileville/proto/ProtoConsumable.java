/*
 * Builds a store consumable from a cursor row. ProtoInventoryItem reads the shared item columns
 * and this class adds the store category, then answers the IMarketCard queries from those fields.
 * The lock state is held only in memory and set through setLocked.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.interfaces.IMarketCard;

/**
 * Consumable item sold in the store, built from a database cursor.
 */
public class ProtoConsumable extends ProtoInventoryItem implements IMarketCard  {

    private static final String FIELD_STORE_CATEGORY       = "storeCategory";
    
    
	public String _storeCategory;
	/**
	 * Not read from the cursor, so it stays false until setLocked is called.
	 */
	public boolean _isLocked;
	
	public ProtoConsumable(final Cursor cursor) {
	   super(cursor);
	   _storeCategory           = getString(cursor, FIELD_STORE_CATEGORY);
	}

    @Override
    public String getStoreCategory() {
        return _storeCategory;
}
    
    public String getPriceString() {
        // Joins the cost and the resource key with a space, e.g. a cost of 5 gives "5 " followed
        // by the key.
        return getResourceCost() + " " + getResourceType().getKey();
    }
    
    @Override
    public int getBuildLimit() {
        return 0;
    }
    
    @Override
    public boolean isLocked() {
        return this._isLocked;
    }
    
    @Override
    public void setLocked(boolean isLocked) {
        this._isLocked = isLocked;
}

    /**
         * Gets the string representation of what the currency for the purchaseCharges
         *
         * @return        string, representing the currency to use for purchase
         */
        @Override
        public ResourceType getResourceType() {
            // Any positive inherited cash cost selects CASH; a cost of zero or less falls back to
            // GOLD.
            return _cashCost > 0 ? ResourceType.CASH : ResourceType.GOLD;
}
        
        @Override
        public int getStorePriority() {
            // Store ordering reuses the id, so a lower id sorts by its value.
            return _objectId;
}
    
        @Override
        public String getStoreImageURL() {
            return _storeImageUrl;
}
        
        public String getDetails() {
            return "";
}
        
        @Override
        public boolean storeItemSelected() {
            return false;
        }
}
