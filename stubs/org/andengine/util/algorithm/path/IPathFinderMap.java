// Stand-in for the AndEngine 2D engine (org.andengine.util.*): the grid a path finder searches.
package org.andengine.util.algorithm.path;

public interface IPathFinderMap<T> {
	public boolean isBlocked(final int pX, final int pY, final T pEntity);
}
