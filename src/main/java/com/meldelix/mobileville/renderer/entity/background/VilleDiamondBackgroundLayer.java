/*
 * Builds the static ground of the map: border sprites along the top and right edges plus a corner,
 * and one batched diamond per in-bounds grid tile, textured by whether the provider reports that
 * tile's expansion as owned. The constructor only stores the offsets and z index. The sprites and
 * batch appear when initSpriteBatch runs, reached publicly through reinitSpriteBatch, which first
 * drops any earlier batch. Sizes and edges come from IWorldLayout and IWorldBounds, and the tile
 * grid is walked twice: once to size the batch and once to fill it.
 */
package com.meldelix.mobileville.renderer.entity.background;

import android.util.FloatMath;

import com.meldelix.mobileville.controller.IExpansionOwnageProvider;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;

public class VilleDiamondBackgroundLayer extends Entity {

	/**
	 * Horizontal shift added to worldRight for the right border column and the corner.
	 */
	protected final float mBorderOffsetX;
	/**
	 * Extra horizontal shift for the corner and the start of the top border row, added on top of
	 * mBorderOffsetX.
	 */
	protected final float mBorderTopOffsetX;
	
    /**
     * The current diamond batch, which reinitSpriteBatch replaces; it is null until
     * initSpriteBatch has run.
     */
    private SpriteBatch mSpriteBatch;

    public VilleDiamondBackgroundLayer(final IExpansionOwnageProvider pExpansionOwnageProvider, final VilleScene pVilleScene, final ITextureRegion pExpansionOwnedTextureRegion, final ITextureRegion pExpansionNotOwnedTextureRegion, final ITextureRegion pBorderTopTextureRegion, final ITextureRegion pBorderTopRightTextureRegion, final ITextureRegion pBorderRightTextureRegion, final float pBorderOffsetX, final float pBorderTopOffsetX, final int pZIndex, final VertexBufferObjectManager pVertexBufferObjectManager) {
    	this.setZIndex(pZIndex);
    	
    	mBorderOffsetX = pBorderOffsetX;
    	mBorderTopOffsetX = pBorderTopOffsetX;
        
        // children of this entity have nothing to update
        this.setChildrenIgnoreUpdate(true);
    }

    /**
     * Attaches the corner, then the right column, then the top row as child sprites, and finally
     * the diamond batch; all use pVertexBufferObjectManager and take their positions from
     * pWorldLayout.
     */
    protected void initSpriteBatch(final IExpansionOwnageProvider pExpansionOwnageProvider, final IWorldLayout pWorldLayout, final ITextureRegion pExpansionOwnedTextureRegion, final ITextureRegion pExpansionNotOwnedTextureRegion, final ITextureRegion pBorderTopTextureRegion, final ITextureRegion pBorderTopRightTextureRegion, final ITextureRegion pBorderRightTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
    	final IWorldBounds worldBounds = pWorldLayout.getWorldBounds();

    	final int gridTileSize = worldBounds.getGridTileSize();

    	final int gridXMin = worldBounds.getGridXMin();
    	final int gridXMax = worldBounds.getGridXMax();

    	final int gridYMin = worldBounds.getGridYMin();
    	final int gridYMax = worldBounds.getGridYMax();

    	final int gridCellWidth = pWorldLayout.getGridCellWidth();
    	final int gridCellWidthHalf = pWorldLayout.getGridCellWidthHalf();
    	final int gridCellHeight = pWorldLayout.getGridCellHeight();
    	final int gridCellHeightHalf = pWorldLayout.getGridCellHeightHalf();

    	final int gridTileWidth = gridTileSize * gridCellWidth;
    	final int gridTileHeight = gridTileSize * gridCellHeight;
    	// Tile sizes in scene units, with gridTileSize cells per tile side; for example, 4 cells
    	// of 64 by 32 give a 256 by 128 tile and a half height of 64.
    	final int gridTileHeightHalf = gridTileSize * gridCellHeightHalf;

    	final int worldLeft = pWorldLayout.getWorldLeft();
    	final int worldRight = pWorldLayout.getWorldRight();
    	final int worldTop = pWorldLayout.getWorldTop();
    	final int worldBottom = pWorldLayout.getWorldBottom();

    	final int overScrollLeft = pWorldLayout.getOverScrollLeft();
    	final int overScrollBottom = pWorldLayout.getOverScrollBottom();

    	final int marginLeft = pWorldLayout.getMarginLeft();
    	final int marginBottom = pWorldLayout.getMarginBottom();
    	
    	{
	    	final float x;
	    	final float y;
	    	{
	    		final float w = pBorderTopRightTextureRegion.getHeight();
	    		// The corner sits right of worldRight by both offsets, and its lower edge is half
	    		// a tile height above worldTop.
	    		x = worldRight + mBorderTopOffsetX + mBorderOffsetX;
	    		y = worldTop - w - gridTileHeightHalf;
	    	}
	    	
	    	final Sprite corner = new Sprite(x, y, pBorderTopRightTextureRegion, pVertexBufferObjectManager);
	    	this.attachChild(corner);
    	}
    	
    	{
	    	final float x;
	    	float y;
	    	final float h;
	    	final float h2;
	    	{
            	h = pBorderRightTextureRegion.getHeight();
            	// The right column starts half a tile height above worldTop and runs down past
            	// worldBottom into the bottom margin and over-scroll area.
            	x = worldRight + mBorderOffsetX; y = worldTop - gridTileHeightHalf;
            	h2 = worldBottom + marginBottom + overScrollBottom;
	    	}
	        // Rounds up so the column reaches h2. With y -64, h2 1000 and h 256, 1064/256=4.16
	        // gives 5 sprites, the last ending at 1216. If h2 - y is zero or negative, the loop
	        // adds none.
	        final float c = FloatMath.ceil((h2 - y) / h);
	        for(int i = 0; i < c; i++) {
	        	final Sprite sprite = new Sprite(x, y, pBorderRightTextureRegion, pVertexBufferObjectManager);
	        	// Culling lets sprites outside the camera be skipped when drawing.
	        	sprite.setCullingEnabled(true);
	        	this.attachChild(sprite);
	        	y += h;
	        }
    	}
    	
    	{
	    	float x;
	    	float y;
	    	final float w;
	    	final float w2;
	    	{
	    		w = pBorderTopTextureRegion.getWidth();
	    		// The top row starts at the corner's left edge and y and runs left until it passes
	    		// worldLeft minus the left margin and over-scroll.
	    		x = worldRight + mBorderTopOffsetX + mBorderOffsetX;
	    		y = worldTop - pBorderTopRightTextureRegion.getHeight() - gridTileHeightHalf;
	    		w2 = worldLeft - marginLeft - overScrollLeft;
	    	}
	        // Rounds up: with x 1000, w2 -100 and w 128, 1100/128=8.6 gives 9 sprites whose left
	        // edges step 872, 744 and so on down to -152.
	        final float c = FloatMath.ceil((x - w2) / w);
	        for(int i = 0; i < c; i++) {
	        	// Each sprite is placed one width left of x, so the first one ends exactly where
	        	// the corner starts.
	        	final Sprite sprite = new Sprite(x - w, y, pBorderTopTextureRegion, pVertexBufferObjectManager);
	        	sprite.setCullingEnabled(true);
	        	this.attachChild(sprite);
	        	x -= w;
	        }
    	}

    	// Tile index range covering the grid bounds; the loops below treat the max as exclusive.
    	final int gridTileXMin = worldBounds.getGridTileXFromGridX(gridXMin);
    	final int gridTileXMax = worldBounds.getGridTileXFromGridX(gridXMax);

    	final int gridTileYMin = worldBounds.getGridTileYFromGridY(gridYMin);
    	final int gridTileYMax = worldBounds.getGridTileYFromGridY(gridYMax);

    	// This expansion origin is subtracted below, so the provider is asked with zero-based
    	// expansion indices.
    	final int expansionXMin = worldBounds.getExpansionXFromGridX(gridXMin);
    	final int expansionYMin = worldBounds.getExpansionYFromGridY(gridYMin);

    	// The first pass counts in-bounds tiles so the batch is sized exactly. The second pass
    	// repeats the same loops and test, so it writes exactly that many diamonds.
    	int capacity = 0;
    	
    	for(int gridTileX = gridTileXMin; gridTileX < gridTileXMax; gridTileX++) {
    		for(int gridTileY = gridTileYMin; gridTileY < gridTileYMax; gridTileY++) {
    			final int gridX = worldBounds.getGridXFromGridTileX(gridTileX);
    			final int gridY = worldBounds.getGridYFromGridTileY(gridTileY);
    			if( worldBounds.isInBounds(gridX, gridY) ) {
    				capacity++;
    			}
    		}
    	}
    	
    	// One texture serves the whole batch, so both the owned and the not-owned region are
    	// sampled from the owned region's texture. The buffer is filled once here, matching the
    	// STATIC draw type.
    	final VilleBackgroundSpriteBatch backgroundSpriteBatch = new VilleBackgroundSpriteBatch(pExpansionOwnedTextureRegion.getTexture(), pVertexBufferObjectManager, capacity, VertexBufferObject.DrawType.STATIC, true);

    	for(int gridTileX = gridTileXMin; gridTileX < gridTileXMax; gridTileX++) {
    		for(int gridTileY = gridTileYMin; gridTileY < gridTileYMax; gridTileY++) {
    			final int gridX = worldBounds.getGridXFromGridTileX(gridTileX);
    			final int gridY = worldBounds.getGridYFromGridTileY(gridTileY);
    			if( worldBounds.isInBounds(gridX, gridY) ) {
    				final int expansionX = worldBounds.getExpansionXFromGridTileX(gridTileX);
    				final int expansionY = worldBounds.getExpansionYFromGridTileY(gridTileY);
    				
    				final ITextureRegion expansionTextureRegion;
    			    if(pExpansionOwnageProvider.ownsExpansion(expansionX - expansionXMin, expansionY - expansionYMin)) {
    			        expansionTextureRegion = pExpansionOwnedTextureRegion;
    			    } else {
    			        expansionTextureRegion = pExpansionNotOwnedTextureRegion;
    			    }
    			    
    				final int expansionSceneX = pWorldLayout.getSceneXFromGridCoordinates(gridX, gridY);
    				final int expansionSceneY = pWorldLayout.getSceneYFromGridCoordinates(gridX, gridY);

    				// The rectangle is shifted left by gridTileSize half cell widths and up by a
    				// full tile height. With sceneX 500, sceneY 300, tile size 4 and cells 64 by
    				// 32 (half width 32), it spans 372..628 by 172..300, and the diamond's bottom
    				// corner lands at (500,300).
    				backgroundSpriteBatch.drawDiamond(expansionTextureRegion, expansionSceneX - (gridCellWidthHalf * gridTileSize), expansionSceneY - gridTileHeight, gridTileWidth, gridTileHeight);
    			}
    		}
    	}

    	// The diamonds are submitted once; showing different ownage needs a new batch through
    	// reinitSpriteBatch.
    	backgroundSpriteBatch.submit();
    	mSpriteBatch = backgroundSpriteBatch;
    	this.attachChild(mSpriteBatch);
    }

    /**
     * Removes the current batch from the scene graph and frees its vertex buffer, then builds a
     * new batch with the given inputs.
     */
    public void reinitSpriteBatch(final IExpansionOwnageProvider pExpansionOwnageProvider, final IWorldLayout pWorldLayout, final ITextureRegion pExpansionOwnedTextureRegion, final ITextureRegion pExpansionNotOwnedTextureRegion, final ITextureRegion pBorderTopTextureRegion, final ITextureRegion pBorderTopRightTextureRegion, final ITextureRegion pBorderRightTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
    	if(mSpriteBatch != null) {
    		mSpriteBatch.detachSelf();
							
            try {
                mSpriteBatch.getVertexBufferObject().dispose();
            } catch (IDisposable.AlreadyDisposedException e) { }
            
            mSpriteBatch = null;
    	}
    	
    	this.initSpriteBatch(pExpansionOwnageProvider, pWorldLayout, pExpansionOwnedTextureRegion, pExpansionNotOwnedTextureRegion, pBorderTopTextureRegion, pBorderTopRightTextureRegion, pBorderRightTextureRegion, pVertexBufferObjectManager);
    }
}
