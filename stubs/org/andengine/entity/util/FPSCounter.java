// Stand-in for the AndEngine 2D engine (org.andengine.*): counts frames and seconds to give frames per second.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

public class FPSCounter implements IUpdateHandler {
	protected float mSecondsElapsed;
	protected int mFrames;

	public FPSCounter() {
	}

	public float getFPS() { return this.mFrames / this.mSecondsElapsed; }

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mFrames++;
		this.mSecondsElapsed += pSecondsElapsed;
	}

	@Override
	public void reset() {
		this.mFrames = 0;
		this.mSecondsElapsed = 0;
	}
}
