/*
 * Projects grid coordinates onto a 2D scene with a diamond-shaped mapping, and inverts that
 * mapping for scene positions. A grid step in X adds half a cell width to scene X, a step in Y
 * subtracts it, and either step lowers scene Y by half a cell height. Tile sizes and world edges
 * come from combining the cell size with the IWorldBounds held in mWorldBounds, which calls back
 * into this layout to project its corners. Margin and over-scroll values are only stored and
 * returned.
 */
package com.meldelix.mobileville.world.layout;

import com.meldelix.mobileville.world.bounds.IWorldBounds;

public class WorldLayout implements IWorldLayout {
	// ===========================================================
	// Fields
	// ===========================================================

	private final IWorldBounds mWorldBounds;

	private final int mGridCellHeight;
	private final int mGridCellWidth;
	private final int mGridCellHeightHalf;
	private final int mGridCellWidthHalf;

	private final int mMarginLeft;
	private final int mMarginTop;
	private final int mMarginRight;
	private final int mMarginBottom;

	private final int mOverScrollLeft;
	private final int mOverScrollTop;
	private final int mOverScrollRight;
	private final int mOverScrollBottom;

	// ===========================================================
	// Constructors
	// ===========================================================

	public WorldLayout(final IWorldBounds pWorldBounds, final int pGridCellWidth, final int pGridCellHeight, final int pMarginLeft,
					   final int pMarginTop, final int pMarginRight, final int pMarginBottom, final int pOverScrollLeft,
					   final int pOverScrollTop, final int pOverScrollRight, final int pOverScrollBottom) {
		this.mWorldBounds = pWorldBounds;

		this.mGridCellHeight = pGridCellHeight;
		this.mGridCellWidth = pGridCellWidth;
		// Halves truncate, so an odd cell size loses a unit: width 65 gives 32, and every scene
		// projection uses that half.
		this.mGridCellHeightHalf = pGridCellHeight / 2;
		this.mGridCellWidthHalf = pGridCellWidth / 2;

		this.mMarginLeft = pMarginLeft;
		this.mMarginTop = pMarginTop;
		this.mMarginRight = pMarginRight;
		this.mMarginBottom = pMarginBottom;

		this.mOverScrollLeft = pOverScrollLeft;
		this.mOverScrollTop = pOverScrollTop;
		this.mOverScrollRight = pOverScrollRight;
		this.mOverScrollBottom = pOverScrollBottom;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public IWorldBounds getWorldBounds() {
		return this.mWorldBounds;
	}

	@Override
	public int getGridCellHeight() {
		return this.mGridCellHeight;
	}

	@Override
	public int getGridCellWidth() {
		return this.mGridCellWidth;
	}

	@Override
	public int getGridCellHeightHalf() {
		return this.mGridCellHeightHalf;
	}

	@Override
	public int getGridCellWidthHalf() {
		return this.mGridCellWidthHalf;
	}

	@Override
	public int getGridTileHeight() {
		// A tile spans getGridTileSize() cells per side, so with 32-unit cells and a tile size of
		// 4 a tile is 128 high.
		return this.mGridCellHeight * this.mWorldBounds.getGridTileSize();
	}

	@Override
	public int getGridTileHeightHalf() {
		return this.getGridTileHeight() / 2;
	}

	@Override
	public int getGridTileWidth() {
		return this.mGridCellWidth * this.mWorldBounds.getGridTileSize();
	}

	@Override
	public int getGridTileWidthHalf() {
		return this.getGridTileWidth() / 2;
	}

	@Override
	public int getMarginLeft() {
		return this.mMarginLeft;
	}

	@Override
	public int getMarginTop() {
		return this.mMarginTop;
	}

	@Override
	public int getMarginRight() {
		return this.mMarginRight;
	}

	@Override
	public int getMarginBottom() {
		return this.mMarginBottom;
	}

	@Override
	public int getOverScrollLeft() {
		return this.mOverScrollLeft;
	}

	@Override
	public int getOverScrollTop() {
		return this.mOverScrollTop;
	}

	@Override
	public int getOverScrollRight() {
		return this.mOverScrollRight;
	}

	@Override
	public int getOverScrollBottom() {
		return this.mOverScrollBottom;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interface
	// ===========================================================

	@Override
	public int getGridXFromSceneCoordinates(float pSceneX, float pSceneY) {
		// Inverts the grid-to-scene projection; negating a ceiling equals flooring the negated
		// value, so this is floor(sceneX / cellWidth - sceneY / cellHeight). With cells 64 by 32,
		// scene (64, -64) gives grid X 3, and scene (70, -64) still gives 3.
		return -(int)Math.ceil(pSceneY / this.mGridCellHeight - pSceneX / this.mGridCellWidth);
	}

	@Override
	public int getSnappedGridXFromSceneCoordinates(float pSceneX, float pSceneY) {
		// Maps to the grid first, then lets the bounds round the result down to a tile boundary.
		return this.mWorldBounds.snapGridXToGridTileX(this.getGridXFromSceneCoordinates(pSceneX, pSceneY));
	}
	
	@Override
	public int getGridYFromSceneCoordinates(float pSceneX, float pSceneY) {
		// Computes floor(-(sceneX / cellWidth + sceneY / cellHeight)); the scene point (64, -64)
		// with 64 by 32 cells gives grid Y 1.
		return -(int)Math.ceil(pSceneX / this.mGridCellWidth + pSceneY / this.mGridCellHeight);
	}

	@Override
	public int getSnappedGridYFromSceneCoordinates(float pSceneX, float pSceneY) {
		return this.mWorldBounds.snapGridYToGridTileY(this.getGridYFromSceneCoordinates(pSceneX, pSceneY));
	}

	@Override
	public int getSceneXFromGridCoordinates(final int pGridX, final int pGridY) {
		// Moves in half-cell steps: with a 64-wide cell, grid (3, 1) lands at scene X (3 - 1) * 32
		// = 64.
		return (pGridX - pGridY) * this.mGridCellWidthHalf;
	}

	@Override
	public int getSceneYFromGridCoordinates(final int pGridX, final int pGridY) {
		// The sum is negated, so larger grid coordinates move toward smaller scene Y; grid (3, 1)
		// with a 32-high cell gives -4 * 16 = -64.
		return -(pGridY + pGridX) * this.mGridCellHeightHalf;
	}

	@Override
	public float getSceneXFromGridCoordinates(final int pGridX, final int pGridY, float pGridSubX, float pGridSubY) {
		// Adds the fractions before scaling so that movement within a cell is not rounded away;
		// grid (3, 1) with a sub X of 0.5 gives 2.5 * 32 = 80.
		return (pGridX + pGridSubX - (pGridY + pGridSubY)) * this.mGridCellWidthHalf;
	}

	@Override
	public float getSceneYFromGridCoordinates(final int pGridX, final int pGridY, float pGridSubX, float pGridSubY) {
		return -(pGridY + pGridSubY + (pGridX + pGridSubX)) * this.mGridCellHeightHalf;
	}
	
	@Override
	public int getSceneXFromGridTileCoordinates(final int pGridTileX, final int pGridTileY) {
		// Converts tile indices to the grid coordinates of each tile's lower corner, then projects
		// those.
		return this.getSceneXFromGridCoordinates(this.mWorldBounds.getGridXFromGridTileX(pGridTileX), this.mWorldBounds.getGridYFromGridTileY(pGridTileY));
	}

	@Override
	public int getSceneYFromGridTileCoordinates(final int pGridTileX, final int pGridTileY) {
		return this.getSceneYFromGridCoordinates(this.mWorldBounds.getGridXFromGridTileX(pGridTileX), this.mWorldBounds.getGridYFromGridTileY(pGridTileY));
	}

	@Override
	public int getWorldLeft() {
		// The bounds choose the extreme corner and call back into this layout to project it.
		return this.mWorldBounds.getSceneXMin(this);
	}

	@Override
	public int getWorldRight() {
		return this.mWorldBounds.getSceneXMax(this);
	}

	@Override
	public int getWorldTop() {
		return this.mWorldBounds.getSceneYMin(this);
	}

	@Override
	public int getWorldBottom() {
		return this.mWorldBounds.getSceneYMax(this);
	}

	@Override
	public float getWorldWidth() {
		// Computed from the integer scene edges, then widened to float.
		return this.getWorldRight() - this.getWorldLeft();
	}

	@Override
	public float getWorldHeight() {
		return this.getWorldBottom() - this.getWorldTop();
	}

	@Override
	public int getZIndexFromGridPosition(int gridX, int gridY, float pGridSubX, float pGridSubY, int gridWidth, int gridHeight)
	{
		// Equals the negated scene Y of the position, (gridX + gridY) times half a cell height, so
		// positions further along both axes get a larger value.
		int Yindex = -(-( this.mGridCellHeightHalf * gridY) - this.mGridCellHeightHalf * gridX) ;
		// Subtracts the footprint's width plus height in full cell heights; with 32-high cells,
		// position (2, 3) and a 1 by 1 footprint give 80 - 64 = 16.
		int Xindex = (gridWidth + gridHeight) * this.mGridCellHeight;
		return (Yindex - Xindex);
	}

}
