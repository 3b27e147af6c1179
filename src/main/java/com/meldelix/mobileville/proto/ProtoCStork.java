/*
 * Consumable subclass with no additions; ProtoConsumable parses the cursor row.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

public class ProtoCStork extends ProtoConsumable{
    
    public ProtoCStork(Cursor c) {
        super(c);
    }
}
