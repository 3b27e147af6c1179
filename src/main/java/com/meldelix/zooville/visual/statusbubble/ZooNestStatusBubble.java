/*
 * A status bubble that carries which nest icon to show. setIcon stores the choice and then calls
 * refresh. ZooNestStatusBubbleVisual reads the choice back through getIcon to pick an image.
 */
package com.meldelix.zooville.visual.statusbubble;

import com.meldelix.mobileville.entity.StatusBubble;

public class ZooNestStatusBubble extends StatusBubble
{
    //------------------------------------------------------------------------------------------------------------------
    // ENUMS
    //------------------------------------------------------------------------------------------------------------------
    public static enum ZooNestStatusIcon
    {
        /**
         * The enum order mirrors the icon index constants in ZooNestStatusBubbleVisual, but that
         * class maps each value explicitly rather than by ordinal.
         */
        BABY_IN_DELIVERY,
        BABY_DELIVERED,
        BABY_WITHERED,
    }

    //------------------------------------------------------------------------------------------------------------------
    // MEMBERS
    //------------------------------------------------------------------------------------------------------------------
    private ZooNestStatusIcon _iconType;

    //------------------------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    //------------------------------------------------------------------------------------------------------------------
    public ZooNestStatusBubble()
    {
        // The default bubble shape is GUITAR_PICK.
        this(StatusBubbleType.GUITAR_PICK);
    }

    public ZooNestStatusBubble(StatusBubbleType pType)
    {
        super(pType);
    }

    //------------------------------------------------------------------------------------------------------------------
    // GETTERS AND SETTERS
    //------------------------------------------------------------------------------------------------------------------
    public void setIcon(ZooNestStatusIcon pIconType)
    {
        _iconType = pIconType;
        // Refresh runs after the field is set, so it sees the new icon.
        refresh();
    }

    public ZooNestStatusIcon getIcon()
    {
        return _iconType;
    }
}
