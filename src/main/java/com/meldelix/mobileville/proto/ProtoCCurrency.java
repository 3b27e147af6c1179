package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.enums.ResourceType;

/**
 * Currency consumable item, built from a database cursor.
 */
public class ProtoCCurrency extends ProtoConsumable {

	public ProtoCCurrency(final Cursor cursor) {
    	super(cursor);
    }
    
    /**
     * Gets the Type of Resource this proto represents
     * 
     * @return            ResourceType
     */
    public ResourceType resourceType() {
    	return ResourceType.CASH;
    }
    
    @Override
    public boolean isLocked() {
        return false;
}
    
    /**
     * Always the cash cost, even if a gold cost is set.
     */
    @Override
    public int getResourceCost() {
        return getCashCost();
}

}
