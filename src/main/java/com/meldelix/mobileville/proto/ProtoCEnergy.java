package com.meldelix.mobileville.proto;

import android.database.Cursor;

import org.json.JSONException;

/**
 * Energy consumable item, built from a database cursor.
 */
public class ProtoCEnergy extends ProtoConsumable {

    public ProtoCEnergy(final Cursor cursor) throws JSONException {
    	super(cursor);
    }
}
