// Stand-in for the AndEngine 2D engine (org.andengine.engine.handler.*): something ticked once per frame.
package org.andengine.engine.handler;

import org.andengine.util.IMatcher;

public interface IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed);
	public void reset();

	public interface IUpdateHandlerMatcher extends IMatcher<IUpdateHandler> {
	}
}
