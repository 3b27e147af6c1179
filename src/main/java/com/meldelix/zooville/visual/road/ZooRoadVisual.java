/*
 * Draws a road tile entity as a tile-positioned sprite and tints it while the entity is bonus
 * highlighted. The constructor places the sprite and applies the entity's current highlight state.
 * After that, onHighlightUpdated switches the tint, and containsCoordinates hit-tests by the
 * entity's grid rectangle.
 */
package com.meldelix.zooville.visual.road;

import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.TilePositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.zooville.entity.ZooRoadEntity;

import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class ZooRoadVisual extends SpriteVisual<ZooRoadEntity>
{
    //------------------------------------------------------------------------------------------------------------------
    // MEMBERS
    //------------------------------------------------------------------------------------------------------------------
    private static final Color DRAG_COLOR_BONUS_CHAIN = new Color(0.7f, 0.7f, 1.0f, 0.75f);

    //------------------------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //------------------------------------------------------------------------------------------------------------------
    public ZooRoadVisual(VilleScene pVilleScene, ZooRoadEntity pData, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pSpriteVBOM, ProtoVisual pVisual)
    {
        super(pData, pVilleScene.getWorldLayout(), pSpritesheetManager, pSpriteVBOM, TilePositionManager.POSITION_MANAGER, pVisual);

        // Offsets the sprite by minus half its width and minus its full height relative to its
        // tile position.
        setInternalOffset(-getWidth() * 0.5f, -getHeight());

        // Applies the current highlight right away, so the tint matches the entity from the moment
        // the visual is created.
        onHighlightUpdated(pData.isBonusHighlighted());
    }

    //------------------------------------------------------------------------------------------------------------------
    // UI DELEGATE FUNCTIONS
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean containsCoordinates(float pX, float pY, int pTileX, int pTileY)
    {
    	// Matches by tile only: inclusive at gridX and gridY, exclusive at gridX + width and gridY
    	// + height.
    	if (pTileX >= _data.getGridX() && pTileY >= _data.getGridY() && pTileX < _data.getGridX() + _data.getGridWidth() && pTileY < _data.getGridY() + _data.getGridHeight())
        {
            return true;
        }

        return false;
    }

    //------------------------------------------------------------------------------------------------------------------
    // HIGHLIGHT
    //------------------------------------------------------------------------------------------------------------------
    public void onHighlightUpdated(boolean pIsHighlighted)
    {
        // The else branch sets the sprite back to white, which clears a tint left by an earlier
        // highlight.
        if (pIsHighlighted)
            getSprite().setColor(DRAG_COLOR_BONUS_CHAIN);
    	else
    	    getSprite().setColor(Color.WHITE);
    }
}
