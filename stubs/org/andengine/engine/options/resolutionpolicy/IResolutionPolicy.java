// Stand-in for the AndEngine 2D engine (org.andengine.engine.options.resolutionpolicy.*): decides the render
// surface's measured size from the measure specs.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
	public void onMeasure(final Callback pCallback, final int pWidthMeasureSpec, final int pHeightMeasureSpec);

	public interface Callback {
		public void onResolutionChanged(final int pWidth, final int pHeight);
	}
}
