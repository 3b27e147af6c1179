/*
 * Sprite visual for a road building, drawn with its bottom centre on its world-layout position.
 * Hit tests use grid cells rather than pixels.
 */
package com.meldelix.mobileville.visual;

import com.meldelix.mobileville.entity.RoadBuildingEntity;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class RoadBuildingVisual<D extends RoadBuildingEntity> extends SpriteVisual<D>
{
    public RoadBuildingVisual(final VilleScene pVilleScene, final D pBaseEntity,
                              final SpritesheetManager pSpritesheetManager, final ProtoVisual pProtoVisual,
                              final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super(pBaseEntity, pVilleScene.getWorldLayout(), pSpritesheetManager, pVertexBufferObjectManager, WorldLayoutPositionManager.POSITION_MANAGER, pProtoVisual);

        // This puts the anchor at the sprite's bottom middle; for example, a 128x64 sprite gets
        // offset (-64, -64).
        final float offsetX = -getWidth() * 0.5f;
        final float offsetY = -getHeight();

        setInternalOffset(offsetX, offsetY);
    }

    @Override
    public boolean containsCoordinates(final float pSceneX, final float pSceneY, final int gridX, final int gridY)
    {
        // The test is true when gridX lies in [x, x+width) and gridY in [y, y+height). For a
        // building at (3, 4) of size 2x2, cell (4, 5) hits and cell (5, 4) misses, because upper
        // bounds are exclusive.
        return !(gridX < _data.getGridX() || gridY < _data.getGridY()) && gridX < (_data.getGridX() + _data.getGridWidth()) && gridY < (_data.getGridY() + _data.getGridHeight());
    }
}
