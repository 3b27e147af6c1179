// Stand-in for the AndEngine 2D engine (org.andengine.util.*): A* heuristic, straight-line distance.
package org.andengine.util.algorithm.path.astar;

import org.andengine.util.algorithm.path.IPathFinderMap;

public class EuclideanHeuristic<T> implements IAStarHeuristic<T> {
	@Override
	public float getExpectedRestCost(final IPathFinderMap<T> pPathFinderMap, final T pEntity, final int pFromX, final int pFromY, final int pToX, final int pToY) {
		final float dx = pToX - pFromX, dy = pToY - pFromY;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
