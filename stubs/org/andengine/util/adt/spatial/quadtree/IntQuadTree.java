// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a quad tree over integer bounds with exclusive max edges: an item covering
// [xMin, xMax) x [yMin, yMax) is found by a query area it overlaps; a point query (x, y) asks for the cell [x, x+1) x [y, y+1).
package org.andengine.util.adt.spatial.quadtree;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.IMatcher;
import org.andengine.util.adt.bounds.IIntBounds;
import org.andengine.util.adt.bounds.IntBounds;
import org.andengine.util.adt.spatial.ISpatialItem;
import org.andengine.util.adt.spatial.bounds.util.IntBoundsUtils;

public class IntQuadTree<T extends ISpatialItem<IIntBounds>> extends QuadTree<IIntBounds, T> implements IIntBounds {
	public IntQuadTree(final IIntBounds pIntBounds) { super(pIntBounds); }
	public IntQuadTree(final IIntBounds pIntBounds, final int pMaxLevel) { super(pIntBounds, pMaxLevel); }
	public IntQuadTree(final int pXMin, final int pYMin, final int pXMax, final int pYMax) { super(new IntBounds(pXMin, pYMin, pXMax, pYMax)); }

	@Override public int getXMin() { return this.mBounds.getXMin(); }
	@Override public int getYMin() { return this.mBounds.getYMin(); }
	@Override public int getXMax() { return this.mBounds.getXMax(); }
	@Override public int getYMax() { return this.mBounds.getYMax(); }

	@Override protected boolean contains(final IIntBounds pOuter, final IIntBounds pInner) { return IntBoundsUtils.contains(pOuter, pInner); }
	@Override protected boolean intersects(final IIntBounds pA, final IIntBounds pB) { return IntBoundsUtils.intersects(pA, pB); }
	@Override protected IIntBounds[] split(final IIntBounds pBounds) {
		final int xMin = pBounds.getXMin(), yMin = pBounds.getYMin(), xMax = pBounds.getXMax(), yMax = pBounds.getYMax();
		if(xMax - xMin < 2 || yMax - yMin < 2) { return null; }
		final int xMid = xMin + (xMax - xMin) / 2, yMid = yMin + (yMax - yMin) / 2;
		return new IIntBounds[] { new IntBounds(xMin, yMin, xMid, yMid), new IntBounds(xMid, yMin, xMax, yMid), new IntBounds(xMin, yMid, xMid, yMax), new IntBounds(xMid, yMid, xMax, yMax) };
	}

	private static IIntBounds cell(final int pX, final int pY) { return new IntBounds(pX, pY, pX + 1, pY + 1); }
	private static IIntBounds area(final int pXMin, final int pYMin, final int pXMax, final int pYMax) { return new IntBounds(pXMin, pYMin, pXMax, pYMax); }

	public ArrayList<T> query(final int pX, final int pY) { return this.query(cell(pX, pY)); }
	public ArrayList<T> query(final int pX, final int pY, final IMatcher<T> pMatcher) { return this.query(cell(pX, pY), pMatcher); }
	public <L extends List<T>> L query(final int pX, final int pY, final L pResult) { return this.query(cell(pX, pY), pResult); }
	public <L extends List<T>> L query(final int pX, final int pY, final IMatcher<T> pMatcher, final L pResult) { return this.query(cell(pX, pY), pMatcher, pResult); }
	public ArrayList<T> query(final int pXMin, final int pYMin, final int pXMax, final int pYMax) { return this.query(area(pXMin, pYMin, pXMax, pYMax)); }
	public ArrayList<T> query(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IMatcher<T> pMatcher) { return this.query(area(pXMin, pYMin, pXMax, pYMax), pMatcher); }
	public <L extends List<T>> L query(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final L pResult) { return this.query(area(pXMin, pYMin, pXMax, pYMax), pResult); }
	public <L extends List<T>> L query(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IMatcher<T> pMatcher, final L pResult) { return this.query(area(pXMin, pYMin, pXMax, pYMax), pMatcher, pResult); }

	public <L extends List<S>, S extends T> L queryForSubclass(final int pX, final int pY, final IMatcher<T> pMatcher, final L pResult) throws ClassCastException { return this.queryForSubclass(cell(pX, pY), pMatcher, pResult); }
	public <L extends List<S>, S extends T> L queryForSubclass(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IMatcher<T> pMatcher, final L pResult) throws ClassCastException { return this.queryForSubclass(area(pXMin, pYMin, pXMax, pYMax), pMatcher, pResult); }

	public boolean containsAny(final int pX, final int pY) { return this.containsAny(cell(pX, pY)); }
	public boolean containsAny(final int pX, final int pY, final IMatcher<T> pMatcher) { return this.containsAny(cell(pX, pY), pMatcher); }
	public boolean containsAny(final int pXMin, final int pYMin, final int pXMax, final int pYMax) { return this.containsAny(area(pXMin, pYMin, pXMax, pYMax)); }
	public boolean containsAny(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IMatcher<T> pMatcher) { return this.containsAny(area(pXMin, pYMin, pXMax, pYMax), pMatcher); }
}
