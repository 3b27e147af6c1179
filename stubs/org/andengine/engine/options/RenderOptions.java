// Stand-in for the AndEngine 2D engine (org.andengine.engine.options.*): render settings, kept but unused.
package org.andengine.engine.options;

public class RenderOptions {
	private boolean mMultiSampling;
	private boolean mDithering;

	public boolean isMultiSampling() { return this.mMultiSampling; }
	public RenderOptions setMultiSampling(final boolean pMultiSampling) { this.mMultiSampling = pMultiSampling; return this; }
	public boolean isDithering() { return this.mDithering; }
	public RenderOptions setDithering(final boolean pDithering) { this.mDithering = pDithering; return this; }
}
