/*
 * Renders a nest status bubble by mapping the bubble's icon enum to an index into a fixed list of
 * image names. Its overrides supply StatusBubbleVisual with the name list, the current index into
 * that list, and fixed bubble and icon scales.
 */
package com.meldelix.zooville.visual.statusbubble;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.visual.StatusBubbleVisual;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooNestStatusBubbleVisual extends StatusBubbleVisual<ZooNestStatusBubble>
{
    //------------------------------------------------------------------------------------------------------------------
    // MEMBERS
    //------------------------------------------------------------------------------------------------------------------
    public static final String[] _zooNestStatusBubbleIconNames = new String[]
    {
        "stork_bubble_icon.png",
        "stork_bubble_icon_done.png",
        "stork_bubble_icon_withered.png",
    };

    public static final int TILEINDEX_ICON_BABY_IN_DELIVERY = 0, TILEINDEX_ICON_BABY_DELIVERED = 1, TILEINDEX_ICON_BABY_WITHERED = 2;

    //------------------------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //------------------------------------------------------------------------------------------------------------------
    public ZooNestStatusBubbleVisual(VilleScene pVilleScene, ZooNestStatusBubble pStatusBubble, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pSpriteVBOM)
    {
        super(pStatusBubble, pVilleScene.getWorldLayout(), pSpritesheetManager, pSpriteVBOM);
    }

    //------------------------------------------------------------------------------------------------------------------
    // OVERRIDE BASE CLASS FUNCTIONS
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public String[] getIconNames()
    {
        return _zooNestStatusBubbleIconNames;
    }

    @Override
    public int getCurrentIconIndex()
    {
        ZooNestStatusBubble.ZooNestStatusIcon statusBubbleIconType = _data.getIcon();

        // A bubble whose icon was never set returns null here and falls through to the in-delivery
        // image at index 0.
        if(statusBubbleIconType != null) {
            switch (statusBubbleIconType) {
                case BABY_IN_DELIVERY:
                    return TILEINDEX_ICON_BABY_IN_DELIVERY;
                case BABY_DELIVERED:
                    return TILEINDEX_ICON_BABY_DELIVERED;
                case BABY_WITHERED:
                    return TILEINDEX_ICON_BABY_WITHERED;
                // Enum values not listed above also fall back to index 0.
                default:
                    break;
            }
        }

        return TILEINDEX_ICON_BABY_IN_DELIVERY;
    }

    @Override
    public float getBubbleScale()
    {
        // The bubble is drawn at 78 percent of its base size.
        return 0.78f;
    }

    @Override
    public float getIconScale(int pIconIndex)
    {
        // Every icon gets the same 80 percent scale; pIconIndex is not used.
        return 0.80f;
    }
}
