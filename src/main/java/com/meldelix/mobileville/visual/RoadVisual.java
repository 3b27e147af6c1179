/*
 * Sprite visual for a road entity, placed through the world layout with its bottom centre on the
 * entity's position. Hit tests check the entity's grid footprint, not pixels.
 */
package com.meldelix.mobileville.visual;

import com.meldelix.mobileville.entity.RoadEntity;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class RoadVisual<D extends RoadEntity> extends SpriteVisual<D>
{
    /**
     * The proto passed at construction, kept with package access.
     */
    ProtoVisual _baseProtoVisual;

    public RoadVisual(final D pBaseEntity, IWorldLayout worldLayout,
                      final SpritesheetManager pSpritesheetManager,
                      final ProtoVisual pProtoVisual,
                      final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super(pBaseEntity, worldLayout,
                pSpritesheetManager, pVertexBufferObjectManager,
                WorldLayoutPositionManager.POSITION_MANAGER, pProtoVisual);

        _baseProtoVisual = pProtoVisual;

        // For example, a 64x32 sprite gets offset (-32, -32), which puts its bottom middle on the
        // anchor.
        final float offsetX = -getWidth() * 0.5f;
        final float offsetY = -getHeight();

        setInternalOffset(offsetX, offsetY);

    }

    @Override
    public boolean containsCoordinates(final float pSceneX, final float pSceneY, final int gridX, final int gridY)
    {
        // Lower bounds are inclusive and upper bounds exclusive. A road at grid (10, 2) of size
        // 1x3 covers x 10 and y 2 to 4, so (10, 5) misses.
        return !(gridX < _data.getGridX() || gridY < _data.getGridY()) && gridX < (_data.getGridX() + _data.getGridWidth()) && gridY < (_data.getGridY() + _data.getGridHeight());
    }
}
