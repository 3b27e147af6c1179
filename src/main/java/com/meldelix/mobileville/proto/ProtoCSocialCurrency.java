package com.meldelix.mobileville.proto;

import android.database.Cursor;

import org.json.JSONException;

/**
 * Social currency consumable item, built from a database cursor.
 */
public class ProtoCSocialCurrency extends ProtoConsumable {

    public ProtoCSocialCurrency(final Cursor cursor) throws JSONException {
    	super(cursor);
    }
}
