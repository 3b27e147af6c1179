// Stand-in for the AndEngine 2D engine (org.andengine.util.*): estimate of the remaining cost.
package org.andengine.util.algorithm.path.astar;

import org.andengine.util.algorithm.path.IPathFinderMap;

public interface IAStarHeuristic<T> {
	public float getExpectedRestCost(final IPathFinderMap<T> pPathFinderMap, final T pEntity, final int pFromX, final int pFromY, final int pToX, final int pToY);
}
