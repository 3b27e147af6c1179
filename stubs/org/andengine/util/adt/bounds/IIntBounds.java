// Stand-in for the AndEngine 2D engine (org.andengine.util.*): integer bounds; the game treats the max edges as exclusive (min + size).
package org.andengine.util.adt.bounds;

public interface IIntBounds extends IBounds {
	public int getXMin();
	public int getYMin();
	public int getXMax();
	public int getYMax();
}
