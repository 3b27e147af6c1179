// Stand-in for the AndEngine 2D engine (org.andengine.engine.*): an engine whose frames run at the given rate.
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

public class LimitedFPSEngine extends Engine {
	protected final int mFramesPerSecond;

	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions);
		this.mFramesPerSecond = pFramesPerSecond;
	}

	/**
	 * Only sets the frame period. AndEngine's LimitedFPSEngine instead sleeps inside onUpdate to
	 * cap the frame rate.
	 */
	@Override
	protected int getFramesPerSecond() { return this.mFramesPerSecond; }
}
