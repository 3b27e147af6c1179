/*
 * Fixed rectangle of grid cells carrying a single obstruction bits value, acting as its own bounds
 * with exclusive maxima at position plus size. It reports blocking at every queried cell for any
 * bits, ignoring both cell and bits, so which cells it affects depends on the quadtree returning
 * only overlapping items. Its position cannot change: setGridPosition throws, so it cannot go
 * through positionAtClosestPossibleGridPosition, which moves the item it places.
 */
package com.meldelix.mobileville.obstruction;

import org.andengine.util.adt.bounds.IIntBounds;

public class SimpleObstructionData implements IObstructionData, IIntBounds
{
	private final int mGridX;
	private final int mGridY;
	private final int mGridWidth;
	private final int mGridHeight;

	private final int mObstructionBits;

	// ===========================================================
	// Constructors
	// ===========================================================

	public SimpleObstructionData(final int pGridX, final int pGridY, final int pGridWidth, final int pGridHeight, final int pObstructionBits)
	{
		this.mGridX = pGridX;
		this.mGridY = pGridY;
		this.mGridWidth = pGridWidth;
		this.mGridHeight = pGridHeight;
		this.mObstructionBits = pObstructionBits;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public IIntBounds getBounds()
	{
		return this;
	}

	@Override
	public int getGridX()
	{
		return this.mGridX;
	}

	@Override
	public int getGridY()
	{
		return this.mGridY;
	}

	@Override
	public int getXMin()
	{
		return this.mGridX;
	}

	@Override
	public int getYMin()
	{
		return this.mGridY;
	}

	@Override
	public int getXMax()
	{
		// Exclusive maximum: gridX 3 with width 2 gives 5, covering cells 3 and 4.
		return getXMin() + getGridWidth();
	}

	@Override
	public int getYMax()
	{
		return getYMin() + getGridHeight();
	}

	@Override
	public int getGridWidth()
	{
		return this.mGridWidth;
	}

	@Override
	public int getGridHeight()
	{
		return this.mGridHeight;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void setGridPosition(final int pGridX, final int pGridY) 
	{
		// The position is final, so any move attempt fails with this exception.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getObstructionBitsAtLocal(final int pLocalGridX, final int pLocalGridY)
	{
		return this.mObstructionBits;
	}

	@Override
	public boolean isObstructingAtLocal(final int pLocalGridX, final int pLocalGridY, final int pObstructionBits)
	{
		// Blocks unconditionally, ignoring the local cell and the bits asked about.
		return true;
	}

	@Override
	public int getObstructionBitsAt(final int pGridX, final int pGridY)
	{
		// The same bits are returned for any cell, even one outside the rectangle.
		return this.mObstructionBits;
	}

	@Override
	public boolean isObstructingAt(final int pGridX, final int pGridY, final int pObstructionBits)
	{
		return true;
	}
}
