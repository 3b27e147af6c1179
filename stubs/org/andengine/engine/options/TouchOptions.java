// Stand-in for the AndEngine 2D engine (org.andengine.engine.options.*): touch settings.
package org.andengine.engine.options;

public class TouchOptions {
	private boolean mNeedsMultiTouch;

	public boolean needsMultiTouch() { return this.mNeedsMultiTouch; }
	public TouchOptions setNeedsMultiTouch(final boolean pNeedsMultiTouch) { this.mNeedsMultiTouch = pNeedsMultiTouch; return this; }
}
