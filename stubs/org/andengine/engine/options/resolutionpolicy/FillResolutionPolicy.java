// Stand-in for the AndEngine 2D engine (org.andengine.engine.options.resolutionpolicy.*): the surface takes
// all the room it is given.
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy extends BaseResolutionPolicy {
	@Override
	public void onMeasure(final Callback pCallback, final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		// The sizes are used whatever the measure mode, whereas AndEngine's FillResolutionPolicy
		// first throws unless both specs are EXACTLY.
		pCallback.onResolutionChanged(size(pWidthMeasureSpec), size(pHeightMeasureSpec));
	}
}
