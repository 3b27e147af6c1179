// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a path finder over an IPathFinderMap.
package org.andengine.util.algorithm.path;

import org.andengine.util.algorithm.path.astar.IAStarHeuristic;

public interface IPathFinder<T> {
	public Path findPath(final IPathFinderMap<T> pPathFinderMap, final int pXMin, final int pYMin, final int pXMax, final int pYMax, final T pEntity, final int pFromX, final int pFromY, final int pToX, final int pToY, final boolean pAllowDiagonal, final IAStarHeuristic<T> pAStarHeuristic, final ICostFunction<T> pCostFunction, final float pMaxCost, final IPathFinderListener<T> pPathFinderListener);

	public interface IPathFinderListener<T> {
		public void onStarted(final T pEntity, final int pX, final int pY);
		public void onVisited(final T pEntity, final int pX, final int pY);
	}
}
