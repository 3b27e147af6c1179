// Stand-in for the AndEngine 2D engine (org.andengine.util.*): tests on integer bounds, max edges exclusive (a cell x lies in [xMin, xMax)).
package org.andengine.util.adt.spatial.bounds.util;

import org.andengine.util.adt.bounds.IIntBounds;

public final class IntBoundsUtils {
	/** Overlap of area; bounds that only touch along an edge or a corner don't intersect. */
	public static final boolean intersects(final IIntBounds pA, final IIntBounds pB) {
		return intersects(pA.getXMin(), pA.getYMin(), pA.getXMax(), pA.getYMax(), pB.getXMin(), pB.getYMin(), pB.getXMax(), pB.getYMax());
	}
	public static final boolean intersects(final IIntBounds pA, final int pXMin, final int pYMin, final int pXMax, final int pYMax) {
		return intersects(pA.getXMin(), pA.getYMin(), pA.getXMax(), pA.getYMax(), pXMin, pYMin, pXMax, pYMax);
	}
	public static final boolean intersects(final int pXMinA, final int pYMinA, final int pXMaxA, final int pYMaxA, final int pXMinB, final int pYMinB, final int pXMaxB, final int pYMaxB) {
		return pXMinA < pXMaxB && pXMinB < pXMaxA && pYMinA < pYMaxB && pYMinB < pYMaxA;
	}

	/** Whether B lies wholly within A (edges may coincide). */
	public static final boolean contains(final IIntBounds pA, final IIntBounds pB) {
		return contains(pA.getXMin(), pA.getYMin(), pA.getXMax(), pA.getYMax(), pB.getXMin(), pB.getYMin(), pB.getXMax(), pB.getYMax());
	}
	public static final boolean contains(final IIntBounds pA, final int pXMin, final int pYMin, final int pXMax, final int pYMax) {
		return contains(pA.getXMin(), pA.getYMin(), pA.getXMax(), pA.getYMax(), pXMin, pYMin, pXMax, pYMax);
	}
	public static final boolean contains(final int pXMinA, final int pYMinA, final int pXMaxA, final int pYMaxA, final int pXMinB, final int pYMinB, final int pXMaxB, final int pYMaxB) {
		return pXMinA <= pXMinB && pXMaxB <= pXMaxA && pYMinA <= pYMinB && pYMaxB <= pYMaxA;
	}
	/** Whether the cell (pX, pY) lies in the bounds. */
	public static final boolean contains(final IIntBounds pA, final int pX, final int pY) {
		return pA.getXMin() <= pX && pX < pA.getXMax() && pA.getYMin() <= pY && pY < pA.getYMax();
	}

	/** Share a stretch of edge without overlapping; corner-only touches and overlaps are not adjacent. */
	public static final boolean adjacent(final IIntBounds pA, final IIntBounds pB) {
		return adjacent(pA.getXMin(), pA.getYMin(), pA.getXMax(), pA.getYMax(), pB.getXMin(), pB.getYMin(), pB.getXMax(), pB.getYMax());
	}
	public static final boolean adjacent(final int pXMinA, final int pYMinA, final int pXMaxA, final int pYMaxA, final int pXMinB, final int pYMinB, final int pXMaxB, final int pYMaxB) {
		final boolean touchX = (pXMaxA == pXMinB || pXMaxB == pXMinA) && pYMinA < pYMaxB && pYMinB < pYMaxA;
		final boolean touchY = (pYMaxA == pYMinB || pYMaxB == pYMinA) && pXMinA < pXMaxB && pXMinB < pXMaxA;
		return touchX || touchY;
	}
}
