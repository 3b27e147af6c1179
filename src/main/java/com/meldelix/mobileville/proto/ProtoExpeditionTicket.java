/*
 * Expedition ticket item that reads its roll count and habitat id from the inherited _requirements
 * JSON.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

public class ProtoExpeditionTicket extends ProtoInventoryItem
{    
	private static final String FIELD_ROLLS      = "rolls";
	private static final String FIELD_HABITAT_ID = "habitatId";
	
	/**
	 * These initializers run after super(cursor) returns, so _requirements is read as the base
	 * constructor left it.
	 */
	public int _rolls = _requirements.optInt(FIELD_ROLLS);
	public int _habitatId = _requirements.optInt(FIELD_HABITAT_ID);
	
    public ProtoExpeditionTicket(Cursor cursor)
    {
        super(cursor);
    }	
}
