// Stand-in for the AndEngine 2D engine (org.andengine.util.*): integer bounds holder.
package org.andengine.util.adt.bounds;

public class IntBounds implements IIntBounds {
	private int mXMin, mYMin, mXMax, mYMax;

	public IntBounds(final int pX, final int pY) { this.set(pX, pY); }
	public IntBounds(final int pXMin, final int pYMin, final int pXMax, final int pYMax) { this.set(pXMin, pYMin, pXMax, pYMax); }

	@Override public int getXMin() { return this.mXMin; }
	@Override public int getYMin() { return this.mYMin; }
	@Override public int getXMax() { return this.mXMax; }
	@Override public int getYMax() { return this.mYMax; }
	public int getWidth() { return this.mXMax - this.mXMin; }
	public int getHeight() { return this.mYMax - this.mYMin; }

	public void set(final int pX, final int pY) { this.set(pX, pY, pX, pY); }
	public void set(final int pXMin, final int pYMin, final int pXMax, final int pYMax) {
		this.mXMin = pXMin; this.mYMin = pYMin; this.mXMax = pXMax; this.mYMax = pYMax;
	}

	@Override public String toString() { return "IntBounds[XMin: " + this.mXMin + ", YMin: " + this.mYMin + ", XMax: " + this.mXMax + ", YMax: " + this.mYMax + "]"; }
}
