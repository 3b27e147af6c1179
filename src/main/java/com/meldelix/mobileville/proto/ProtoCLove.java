/*
 * Consumable subclass that adds no behavior; ProtoConsumable parses the whole cursor row.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import org.json.JSONException;

public class ProtoCLove extends ProtoConsumable{
    public ProtoCLove(final Cursor cursor) throws JSONException
    {
        super(cursor);
    }
}
