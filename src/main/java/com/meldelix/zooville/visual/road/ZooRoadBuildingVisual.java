/*
 * Positions and hit-tests the sprite for a road building entity on the tile grid. The constructor
 * builds the sprite through SpriteVisual with tile positioning, mirrors it when the visual
 * orientation is flipped, then picks a draw offset by proto entity id. containsCoordinates later
 * answers taps from the entity's grid rectangle alone.
 */
package com.meldelix.zooville.visual.road;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.TilePositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooRoadBuildingVisual extends SpriteVisual
{
    //------------------------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //------------------------------------------------------------------------------------------------------------------
    public ZooRoadBuildingVisual(VilleScene pVilleScene, BaseEntity pData, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pSpriteVBOM, ProtoVisual pVisual)
    {
        super(pData, pVilleScene.getWorldLayout(), pSpritesheetManager, pSpriteVBOM, TilePositionManager.POSITION_MANAGER, pVisual);

        if (pVisual.getVisualOrientation().isFlipped())
        {
            // A negative horizontal scale mirrors the sprite left to right.
            setScaleX(-1.0f);
        }

        switch (pData.getProtoEntityId())
        {
        // these road buildings are drawn raised by a quarter of their footprint
        case 311164:
        case 311165:
        case 311166:
        case 311167:

            IWorldLayout worldLayout = pVilleScene.getWorldLayout();
            // The lift grows with the footprint: a 2 by 2 building on a layout whose half cell
            // height is 16 gives 0.25 * (2 + 2) * 16 = 16.
            float yOffset = 0.25f * (pData.getGridWidth() + pData.getGridHeight()) * worldLayout.getGridCellHeightHalf();
            float xOffset = -getWidth() * 0.5f;
            // Uses the same horizontal centering as the default case, with the extra lift added on
            // top of the full sprite height.
            setInternalOffset(xOffset, -getHeight() - yOffset);
            break;
        default:
            setInternalOffset(-getWidth() * 0.5f, -getHeight());
            break;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // UI DELEGATE FUNCTIONS
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean containsCoordinates(float pX, float pY, int pTileX, int pTileY)
    {
        // Screen coordinates are ignored. The tile must lie in the footprint, with lower bounds
        // inclusive and upper bounds exclusive, so gridX 10 with width 2 matches tiles 10 and 11
        // but not 12.
        if (pTileX >= _data.getGridX() &&
                pTileY >= _data.getGridY() &&
                pTileX < _data.getGridX() + _data.getGridWidth() &&
                pTileY < _data.getGridY() + _data.getGridHeight())
        {
            return true;
        }

        return false;
    }
}
