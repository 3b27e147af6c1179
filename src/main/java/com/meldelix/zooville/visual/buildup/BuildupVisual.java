/*
 * Draws a habitat-expansion image on a grid tile, stretched to the tile's footprint in grid cells.
 */
package com.meldelix.zooville.visual.buildup;

import com.meldelix.mobileville.entity.GridTile;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BuildupVisual extends SpriteVisual<GridTile>
{
    protected static final String BUILDUP_ASSET = "zoo_habitat_expansion_SE.png";

    public BuildupVisual(VilleScene scene, final GridTile gridtile, VertexBufferObjectManager pVertexBufferObjectManager, SpritesheetManager pTextureBucketLoader)
    {
        super(gridtile, scene.getWorldLayout(), pTextureBucketLoader, pVertexBufferObjectManager, WorldLayoutPositionManager.POSITION_MANAGER, BUILDUP_ASSET);

        // stretch the sprite to cover the tile's grid footprint
        _sprite.setWidth(gridtile.getGridWidth() * scene.getWorldLayout().getGridCellWidth());
        // Height is cells times cell height; for example, a 3-by-2 tile with 64-by-32 cells gives
        // a 192-by-64 sprite.
        _sprite.setHeight(gridtile.getGridHeight() * scene.getWorldLayout().getGridCellHeight());
        // Shifts the visual left by half its width and by its full height; for example, a
        // 192-by-64 visual gets an offset of (-96, -64).
        this.setInternalOffset(-this.getWidth() * 0.5f, -this.getHeight());
    }
}
