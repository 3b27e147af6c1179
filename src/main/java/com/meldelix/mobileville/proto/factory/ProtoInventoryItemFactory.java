/*
 * Turns the current row of a Cursor into the ProtoInventoryItem subclass named by that row's
 * className column. It also defines the className strings it recognizes. createProtoInventoryItem
 * reads className through ProtoBase.getString, compares it against the constants one by one, and
 * hands the same cursor to the matching constructor, so the caller must position the cursor on the
 * row first. MARKET_FILTER_QUERY_PREDICATE holds five of those class names formatted as quoted,
 * comma-separated SQL string literals.
 */
package com.meldelix.mobileville.proto.factory;

import android.database.Cursor;
import android.util.Log;

import com.meldelix.mobileville.proto.ProtoBase;
import com.meldelix.mobileville.proto.ProtoCCurrency;
import com.meldelix.mobileville.proto.ProtoCEnergy;
import com.meldelix.mobileville.proto.ProtoCLove;
import com.meldelix.mobileville.proto.ProtoCSocialCurrency;
import com.meldelix.mobileville.proto.ProtoCStork;
import com.meldelix.mobileville.proto.ProtoExpeditionTicket;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.proto.ProtoMaterial;

import org.json.JSONException;

public class ProtoInventoryItemFactory 
{    
    public static final String INVENTORY_TYPE_ENERGY                    = "CEnergy";
    public static final String INVENTORY_TYPE_CURRENCY                  = "CCurrency";
    public static final String INVENTORY_TYPE_SOCIAL_CURRENCY           = "CSocialCurrency";
    public static final String INVENTORY_TYPE_EXPEDITION_TICKET         = "MExpeditionTicketItem";
    public static final String INVENTORY_TYPE_FRUIT                     = "MFruitItem";
    public static final String INVENTORY_TYPE_LOVE                      = "CLove";
    public static final String INVENTORY_TYPE_MATERIAL                  = "Material";
    public static final String INVENTORY_TYPE_STORK                     = "CStork";
    /**
     * Covers the currency, energy, love, social currency and stork classes, but not material,
     * fruit or expedition ticket.
     */
    public static final String MARKET_FILTER_QUERY_PREDICATE            = "'CCurrency','CEnergy','CLove','CSocialCurrency','CStork'";
    
    private static final String TAG = ProtoInventoryItemFactory.class.getSimpleName();

    public ProtoInventoryItemFactory()
    {
        super();
    }
    
    /**
     * Creates a proto inventory item from the current cursor row
     * @param protoInventoryItemCursor The row data; its className selects the item type to create
     * @return The created item or null if anything goes wrong 
     */
    public ProtoInventoryItem createProtoInventoryItem(Cursor protoInventoryItemCursor)
    {
        ProtoInventoryItem widget = null;
        
        try
        {
            // Calling equals on the constants rather than on lClassName means a null className
            // reaches the final else branch instead of throwing NullPointerException.
            String lClassName = ProtoBase.getString(protoInventoryItemCursor, "className");
            
            if (INVENTORY_TYPE_CURRENCY.equals(lClassName))
            {
                widget = new ProtoCCurrency(protoInventoryItemCursor);
            }
            else if (INVENTORY_TYPE_ENERGY.equals(lClassName))
            {
                widget = new ProtoCEnergy(protoInventoryItemCursor);
            }
            else if (INVENTORY_TYPE_LOVE.equals(lClassName))
            {
                widget = new ProtoCLove(protoInventoryItemCursor);
            }
            else if (INVENTORY_TYPE_SOCIAL_CURRENCY.equals(lClassName))
            {
                widget = new ProtoCSocialCurrency(protoInventoryItemCursor);
            }
            else if (INVENTORY_TYPE_STORK.equals(lClassName))
            {
                widget = new ProtoCStork(protoInventoryItemCursor);
            }
            else if (INVENTORY_TYPE_MATERIAL.equals(lClassName))
            {
                widget = new ProtoMaterial(protoInventoryItemCursor);
            }
            else if (INVENTORY_TYPE_FRUIT.equals(lClassName))
            {
                // Fruit items have no subclass of their own, so they are built as a plain
                // ProtoInventoryItem. This matches the unknown-type fallback, except that nothing
                // is logged.
                widget = new ProtoInventoryItem(protoInventoryItemCursor);
            }
            else if (INVENTORY_TYPE_EXPEDITION_TICKET.equals(lClassName))
            {
                widget = new ProtoExpeditionTicket(protoInventoryItemCursor);
            }
            else
            {
                // unknown className: log it and fall back to a plain inventory item
                Log.e(TAG,  "No matching className for " + lClassName);
                widget = new ProtoInventoryItem(protoInventoryItemCursor);
            }
        }
        catch (JSONException jse)
        {
            // Only JSONException is caught, and it leaves widget null, so the caller receives
            // null. Any other exception propagates to the caller.
            Log.wtf(TAG, "JSON error", jse);
        }

        return widget;
    }
    
}
