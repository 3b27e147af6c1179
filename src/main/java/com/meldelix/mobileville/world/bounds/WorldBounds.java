/*
 * Describes a rectangular world on an integer grid and converts between three coordinate levels:
 * raw grid units, tiles of mGridTileSize grid units, and expansions, which are blocks of whole
 * tiles numbered from zero. Either constructor checks that the bounds, expansion size and tile
 * size divide evenly, then precomputes every derived size into final fields. Negative coordinates
 * are floored rather than truncated, so conversions stay continuous across zero. Expansion numbers
 * are shifted by an offset so that the expansion at the grid minimum is number 0. Scene-space
 * extents are worked out by an IWorldLayout that the caller passes in.
 */
package com.meldelix.mobileville.world.bounds;

import android.util.FloatMath;

import com.meldelix.mobileville.world.layout.IWorldLayout;

public class WorldBounds implements IWorldBounds {
	// ===========================================================
	// Fields
	// ===========================================================

	protected final int mGridXMin;
	protected final int mGridYMin;
	protected final int mGridXMax;
	protected final int mGridYMax;

	/**
	 * Grid units per tile edge; every tile conversion divides or multiplies by this value.
	 */
	protected final int mGridTileSize;
	protected final int mExpansionGridWidth;
	protected final int mExpansionGridHeight;
	/**
	 * Expansion size counted in tiles instead of grid units, which is exact because both
	 * constructors require the expansion size to be a multiple of the tile size.
	 */
	protected final int mExpansionGridTileWidth;
	protected final int mExpansionGridTileHeight;
	/**
	 * Number of expansions along each axis; valid expansion coordinates run from 0 to this value
	 * minus one.
	 */
	protected final int mExpansionMaxX;
	protected final int mExpansionMaxY;
	/**
	 * Number of expansions between the grid minimum and grid zero, added when mapping grid
	 * positions to expansions so that the minimum maps to 0.
	 */
	protected final int mExpansionOffsetX;
	protected final int mExpansionOffsetY;

	// ===========================================================
	// Constructors
	// ===========================================================

	public WorldBounds(final int pWorldSize, final int pGridTileSize, final int pExpansionWidth, final int pExpansionHeight) {
		// Builds a square world centred on the grid origin, half the size on each side. For
		// example, size 200 with expansions of 20 and tiles of 4 gives grid bounds -100 to 100, 10
		// expansions per axis, an offset of 5 and expansions 5 tiles wide. A zero expansion or
		// tile size makes a modulus check throw ArithmeticException.
		final int WORLD_BORDER = pWorldSize / 2;
		if((WORLD_BORDER % pExpansionWidth) != 0) {
			throw new IllegalArgumentException("pWorldSize / 2 has to be a multiple of pExpansionWidth.");
		}
		if((WORLD_BORDER % pExpansionHeight) != 0) {
			throw new IllegalArgumentException("pWorldSize / 2 has to be a multiple of pExpansionHeight.");
		}
		if((pExpansionWidth % pGridTileSize) != 0) {
			throw new IllegalArgumentException("pExpansionWidth has to be a multiple of pGridTileSize.");
		}
		if((pExpansionHeight % pGridTileSize) != 0) {
			throw new IllegalArgumentException("pExpansionHeight has to be a multiple of pGridTileSize.");
		}

		this.mGridXMin = -WORLD_BORDER;
		this.mGridYMin = -WORLD_BORDER;
		this.mGridXMax = WORLD_BORDER;
		this.mGridYMax = this.mGridXMax;
		this.mGridTileSize = pGridTileSize;

		this.mExpansionGridWidth = pExpansionWidth;
		this.mExpansionGridHeight = pExpansionHeight;
		this.mExpansionGridTileWidth = pExpansionWidth / pGridTileSize;
		this.mExpansionGridTileHeight = pExpansionHeight / pGridTileSize;

		this.mExpansionMaxX = pWorldSize / pExpansionWidth;
		this.mExpansionMaxY = pWorldSize / pExpansionHeight;
		// Both offsets count the expansions in one half of the world, since mGridYMax holds the
		// border here; in the example above, 100 / 20 gives 5.
		this.mExpansionOffsetX = this.mGridYMax / pExpansionWidth;
		this.mExpansionOffsetY = this.mGridYMax / pExpansionHeight;
	}
	
	public WorldBounds(final int pGridXMin, final int pGridYMin, final int pGridXMax, final int pGridYMax, final int pGridTileSize, final int pExpansionWidth, final int pExpansionHeight) {
		this.mGridXMin = pGridXMin;
		this.mGridYMin = pGridYMin;
		this.mGridXMax = pGridXMax;
		this.mGridYMax = pGridYMax;
		this.mGridTileSize = pGridTileSize;
		
		// The bounds may be any rectangle, not only a centred one, but each edge must sit on an
		// expansion boundary and each expansion on a tile boundary, which keeps every later
		// division exact.
		if(pGridXMax <= pGridXMin) {
			throw new IllegalArgumentException("pGridXMax has to be greater than pGridXMin.");
		}
		if(pGridYMax <= pGridYMin) {
			throw new IllegalArgumentException("pGridYMax has to be greater than pGridYMin.");
		}
		
		if((pGridXMin % pExpansionWidth) != 0) {
			throw new IllegalArgumentException("pGridXMin has to be a multiple of pExpansionWidth.");
		}
		if((pGridXMax % pExpansionWidth) != 0) {
			throw new IllegalArgumentException("pGridXMax has to be a multiple of pExpansionWidth.");
		}
		if((pGridYMin % pExpansionHeight) != 0) {
			throw new IllegalArgumentException("pGridYMin has to be a multiple of pExpansionHeight.");
		}
		if((pGridYMax % pExpansionHeight) != 0) {
			throw new IllegalArgumentException("pGridYMax has to be a multiple of pExpansionHeight.");
		}
		if((pExpansionWidth % pGridTileSize) != 0) {
			throw new IllegalArgumentException("pExpansionWidth has to be a multiple of pGridTileSize.");
		}
		if((pExpansionHeight % pGridTileSize) != 0) {
			throw new IllegalArgumentException("pExpansionHeight has to be a multiple of pGridTileSize.");
		}
		
		this.mExpansionGridWidth = pExpansionWidth;
		this.mExpansionGridHeight = pExpansionHeight;
		this.mExpansionGridTileWidth = pExpansionWidth / pGridTileSize;
		this.mExpansionGridTileHeight = pExpansionHeight / pGridTileSize;
		
		this.mExpansionMaxX = (pGridXMax - pGridXMin) / pExpansionWidth;
		this.mExpansionMaxY = (pGridYMax - pGridYMin) / pExpansionHeight;
		// Java division truncates toward zero, so this is exact only because of the multiple
		// checks above; for example a minimum of -50 with size 10 gives an offset of 5.
		this.mExpansionOffsetX = -pGridXMin / pExpansionWidth;
		this.mExpansionOffsetY = -pGridYMin / pExpansionHeight;
	}
	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public int getGridXMin() {
		return this.mGridXMin;
	}

	@Override
	public int getGridXMax() {
		return this.mGridXMax;
	}

	@Override
	public int getGridYMin() {
		return this.mGridYMin;
	}

	@Override
	public int getGridYMax() {
		return this.mGridYMax;
	}

	@Override
	public int getGridTileXMin() {
		// The grid maximum lies on a tile boundary and isInBounds treats it as exclusive, so the
		// max tile values name the first tile just outside the world.
		return this.getGridTileXFromGridX(this.mGridXMin);
	}

	@Override
	public int getGridTileXMax() {
		return this.getGridTileXFromGridX(this.mGridXMax);
	}

	@Override
	public int getGridTileYMin() {
		return this.getGridTileYFromGridY(this.mGridYMin);
	}	

	@Override
	public int getGridTileYMax() {
		return this.getGridTileYFromGridY(this.mGridYMax);
	}

	@Override
	public int getExpansionXMax() {
		return this.mExpansionMaxX;
	}

	@Override
	public int getExpansionYMax() {
		return this.mExpansionMaxY;
	}

	@Override
	public int getGridTileSize() {
		return this.mGridTileSize;
	}

	@Override
	public int getSceneXMin(final IWorldLayout pWorldLayout) {
		// Scene X grows with gridX minus gridY, so the leftmost point is the corner with the
		// smallest X and the largest Y; the other three scene extents pick their corners the same
		// way.
		return pWorldLayout.getSceneXFromGridCoordinates(this.mGridXMin, this.mGridYMax);
	}

	@Override
	public int getSceneXMax(final IWorldLayout pWorldLayout) {
		return pWorldLayout.getSceneXFromGridCoordinates(this.mGridXMax, this.mGridYMin);
	}

	@Override
	public int getSceneYMin(final IWorldLayout pWorldLayout) {
		return pWorldLayout.getSceneYFromGridCoordinates(this.mGridXMax, this.mGridYMax);
	}

	@Override
	public int getSceneYMax(final IWorldLayout pWorldLayout) {
		return pWorldLayout.getSceneYFromGridCoordinates(this.mGridXMin, this.mGridYMin);
	}

	@Override
	public int getExpansionOffsetX() {
		return this.mExpansionOffsetX;
	}

	@Override
	public int getExpansionOffsetY() {
		return this.mExpansionOffsetY;
	}

	@Override
	public int getExpansionGridWidth() {
		return this.mExpansionGridWidth;
	}

	@Override
	public int getExpansionGridHeight() {
		return this.mExpansionGridHeight;
	}

	@Override
	public int getExpansionGridTileWidth() {
		return this.mExpansionGridTileWidth;
	}

	@Override
	public int getExpansionGridTileHeight() {
		return this.mExpansionGridTileHeight;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public int getGridTileXFromGridX(final int pGridX) {
		// Java integer division truncates toward zero, so negative inputs go through floor
		// instead: with a tile size of 4, grid -5 gives tile -2 rather than -1, while grid 5 gives
		// 1.
		return (pGridX >= 0) ? (pGridX / this.mGridTileSize) : (int)FloatMath.floor((float)pGridX / this.mGridTileSize);
	}

	@Override
	public int getGridTileYFromGridY(final int pGridY) {
		return (pGridY >= 0) ? (pGridY / this.mGridTileSize) : (int)FloatMath.floor((float)pGridY / this.mGridTileSize);
	}

	@Override
	public int getGridXFromGridTileX(final int pGridTileX) {
		// Gives the grid coordinate of the tile's lower edge; tile -2 with size 4 gives -8.
		return this.mGridTileSize * pGridTileX;
	}

	@Override
	public int getGridYFromGridTileY(final int pGridTileY) {
		return this.mGridTileSize * pGridTileY;
	}

	@Override
	public int snapGridXToGridTileX(final int pGridX) {
		// Rounds down to the nearest tile boundary, so with a tile size of 4 both -5 and -8 snap
		// to -8.
		return this.getGridXFromGridTileX(this.getGridTileXFromGridX(pGridX));
	}

	@Override
	public int snapGridYToGridTileY(final int pGridY) {
		return this.getGridYFromGridTileY(this.getGridTileXFromGridX(pGridY));
	}

	@Override
	public int getGridXFromExpansionX(final int pExpansionX) {
		// Gives the lower edge of an expansion: with an offset of 5 and a width of 10, expansion 0
		// starts at grid -50 and expansion 9 at grid 40.
		return (pExpansionX - this.mExpansionOffsetX) * this.mExpansionGridWidth;
	}
	
	@Override
	public int getGridYFromExpansionY(final int pExpansionY) {
		return (pExpansionY - this.mExpansionOffsetY) * this.mExpansionGridHeight;
	}

	@Override
	public int snapGridXToExpansionX(final int pGridX) {
		// Rounds a grid X down to the start of its expansion, for example 47 to 40 with the values
		// above.
		return this.getGridXFromExpansionX(this.getExpansionXFromGridX(pGridX));
	}
	
	@Override
	public int snapGridYToExpansionY(final int pGridY) {
		return this.getGridYFromExpansionY(this.getExpansionYFromGridY(pGridY));
	}

	@Override
	public boolean isInBounds(final int pGridX, final int pGridY) {
		// Minimums are inclusive and maximums exclusive, so a world from -50 to 50 accepts 49 but
		// not 50.
		return ((pGridX >= this.mGridXMin) && (pGridY >= this.mGridYMin) && (pGridX < this.mGridXMax) && (pGridY < this.mGridYMax));
	}

	@Override
	public boolean isExpansionInBounds(final int pExpansionX, final int pExpansionY) {
		// Works on zero-based expansion coordinates, not grid coordinates; values from
		// getExpansionXFromGridX already include the offset.
		return ((pExpansionX >= 0) && (pExpansionX < this.mExpansionMaxX) && (pExpansionY >= 0) && (pExpansionY < this.mExpansionMaxY));
	}

	@Override
	public int getExpansionIndexFromExpansionCordinates(final int pExpansionX, final int pExpansionY) {
		// Row-major index: with 10 expansions per row, expansion (3, 2) gets index 23.
		return (this.getExpansionXMax() * pExpansionY + pExpansionX);
	}

	@Override
	public int getExpansionXFromExpansionIndex(final int pExpansionIndex) {
		// With 10 per row, index 23 gives 3; a negative index gives a remainder of zero or less,
		// because Java keeps the dividend's sign.
		return pExpansionIndex % this.getExpansionXMax();
	}

	@Override
	public int getExpansionYFromExpansionIndex(final int pExpansionIndex) {
		// Indices are laid out row by row, so each row holds getExpansionXMax() expansions.
		return pExpansionIndex / this.getExpansionXMax();
	}

	@Override
	public int getExpansionXFromGridX(final int pGridX) {
		// Floors the grid value to whole expansions, then adds the offset: with width 10 and
		// offset 5, grid -50 maps to 0, -1 maps to 4 and 49 maps to 9.
		return ((pGridX >= 0) ? (pGridX / this.mExpansionGridWidth) : (int)FloatMath.floor((float)pGridX / this.mExpansionGridWidth)) + this.mExpansionOffsetX;
	}

	@Override
	public int getExpansionYFromGridY(final int pGridY) {
		return ((pGridY >= 0) ? (pGridY / this.mExpansionGridHeight) : (int)FloatMath.floor((float)pGridY / this.mExpansionGridHeight)) + this.mExpansionOffsetY;
	}

	@Override
	public int getExpansionXFromGridTileX(final int pGridTileX) {
		// Same as the grid version but counted in tiles, using the expansion width in tiles; with
		// 5 tiles per expansion and offset 5, tile -1 maps to 4.
		return ((pGridTileX >= 0) ? (pGridTileX / this.mExpansionGridTileWidth) : (int)FloatMath.floor((float)pGridTileX / this.mExpansionGridTileWidth)) + this.mExpansionOffsetX;
	}

	@Override
	public int getExpansionYFromGridTileY(final int pGridTileY) {
		return ((pGridTileY >= 0) ? (pGridTileY / this.mExpansionGridTileHeight) : (int)FloatMath.floor((float)pGridTileY / this.mExpansionGridTileHeight)) + this.mExpansionOffsetY;
	}

}
