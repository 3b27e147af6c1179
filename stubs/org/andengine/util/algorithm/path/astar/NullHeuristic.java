// Stand-in for the AndEngine 2D engine (org.andengine.util.*): A* heuristic that estimates nothing (plain Dijkstra).
package org.andengine.util.algorithm.path.astar;

import org.andengine.util.algorithm.path.IPathFinderMap;

public class NullHeuristic<T> implements IAStarHeuristic<T> {
	@Override
	public float getExpectedRestCost(final IPathFinderMap<T> pPathFinderMap, final T pEntity, final int pFromX, final int pFromY, final int pToX, final int pToY) { return 0; }
}
