/*
 * Shows an Expansion as a sprite, choosing the placed or unplaced image from the data's placed
 * flag at construction. Each frame it checks whether the data has since become placed and, the
 * first time it has, swaps in the placed image. Hit testing compares grid cells against the
 * expansion's grid rectangle, not the sprite's pixels.
 */
package com.meldelix.zooville.visual.expansion;

import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.TilePositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ExpansionVisual extends SpriteVisual<Expansion>
{
    protected static final String UNPLACED = "SPR_hilite_expansion_green.png";
    protected static final String PLACED = "zoo_habitat_expansion_SE.png";
    
    protected boolean _placed;
    protected SpritesheetManager _spritesheetManager;
    
    
    public ExpansionVisual(VilleScene scene, Expansion data, SpritesheetManager spritesheetManager, VertexBufferObjectManager vertexBufferObjectManager)
    {
        super(data, scene.getWorldLayout(), spritesheetManager, vertexBufferObjectManager, TilePositionManager.POSITION_MANAGER, data.isPlaced() ? PLACED : UNPLACED);
        
        // Remembered separately from the data so onManagedUpdate can detect the unplaced-to-placed
        // change.
        _placed = data.isPlaced();
        this.setInternalOffset(-0.5f * this.getWidth(), -this.getHeight());
        
        _spritesheetManager = spritesheetManager;
    }
    
    @Override
    public boolean containsCoordinates(float sceneX, float sceneY, int gridX, int gridY)
    {
        // Half-open rectangle: gridX 10 with width 3 matches cells 10, 11 and 12 but not 13; the
        // scene coordinates are ignored.
        return gridX >= _data.getGridX() && gridY >= _data.getGridY() && gridX < _data.getGridX() + _data.getGridWidth() && gridY < _data.getGridY() + _data.getGridHeight();
    }
    
    @Override
    protected void onManagedUpdate(float sceneTimeElapsedSinceLastFrameSeconds)
    {
        super.onManagedUpdate(sceneTimeElapsedSinceLastFrameSeconds);
        
        // True only on the first frame after the data turns placed, so the sprite is rebuilt once.
        if (!_placed && _data.isPlaced())
        {
            _placed = true;
            _sprite = new Sprite(0, 0, _spritesheetManager.getTextureRegion(PLACED), _vertexBufferObjectManager);
            // Recomputed because the new image can differ in size from the unplaced one.
            this.setInternalOffset(-0.5f * this.getWidth(), -this.getHeight());
        }
    }
}
