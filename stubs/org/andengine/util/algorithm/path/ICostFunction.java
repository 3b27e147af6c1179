// Stand-in for the AndEngine 2D engine (org.andengine.util.*): the cost of one step.
package org.andengine.util.algorithm.path;

public interface ICostFunction<T> {
	public float getCost(final IPathFinderMap<T> pPathFinderMap, final int pFromX, final int pFromY, final int pToX, final int pToY, final T pEntity);
}
