// Stand-in for the AndEngine 2D engine (org.andengine.*): maps elapsed time to an eased fraction (0 at start, 1 at the end).
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	public float getPercentage(final float pSecondsElapsed, final float pDuration);
}
