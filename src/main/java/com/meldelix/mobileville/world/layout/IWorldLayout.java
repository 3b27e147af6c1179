/*
 * Declares how grid coordinates map to scene coordinates and back, along with cell and tile sizes,
 * margins, over-scroll amounts and the world's scene edges. An implementation is paired with an
 * IWorldBounds, which calls back into the layout to place its corners in the scene.
 */
package com.meldelix.mobileville.world.layout;

import com.meldelix.mobileville.world.bounds.IWorldBounds;

public interface IWorldLayout {
	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public IWorldBounds getWorldBounds();

	public int getGridCellHeight();
	public int getGridCellWidth();
	public int getGridCellHeightHalf();
	public int getGridCellWidthHalf();
	public int getGridTileHeight();
	public int getGridTileHeightHalf();
	public int getGridTileWidth();
	public int getGridTileWidthHalf();

	public int getMarginLeft();
	public int getMarginTop();
	public int getMarginRight();
	public int getMarginBottom();

	public int getOverScrollLeft();
	public int getOverScrollTop();
	public int getOverScrollRight();
	public int getOverScrollBottom();

	public int getGridXFromSceneCoordinates(float pSceneX, float pSceneY);
	/**
	 * Snapped variants round the grid result down to a tile boundary through the world bounds.
	 */
	public int getSnappedGridXFromSceneCoordinates(float pSceneX, float pSceneY);
	public int getGridYFromSceneCoordinates(float pSceneX, float pSceneY);
	public int getSnappedGridYFromSceneCoordinates(float pSceneX, float pSceneY);
	public int getSceneXFromGridCoordinates(final int pGridX, final int pGridY);
	public int getSceneYFromGridCoordinates(final int pGridX, final int pGridY);
	/**
	 * The float forms add the sub-cell fractions pGridSubX and pGridSubY before projecting, so a
	 * point can be placed inside a cell.
	 */
	public float getSceneXFromGridCoordinates(final int pGridX, final int pGridY, float pGridSubX, float pGridSubY);
	public float getSceneYFromGridCoordinates(final int pGridX, final int pGridY, float pGridSubX, float pGridSubY);
	
	public int getSceneXFromGridTileCoordinates(final int pGridTileX, final int pGridTileY);
	public int getSceneYFromGridTileCoordinates(final int pGridTileX, final int pGridTileY);
	/**
	 * Gives a drawing order for an object at a grid position with a footprint of gridWidth by
	 * gridHeight cells.
	 */
	public int getZIndexFromGridPosition(int gridX, int gridY, float pGridSubX, float pGridSubY, int gridWidth, int gridHeight);

	// ===========================================================
	// Methods
	// ===========================================================
	public int getWorldLeft();
	public int getWorldRight();
	public int getWorldTop();
	public int getWorldBottom();
	/**
	 * Width and height are measured in scene units between the opposite world edges.
	 */
	public float getWorldWidth();
	public float getWorldHeight();
}
