// Stand-in for the AndEngine 2D engine (org.andengine.engine.handler.timer.*): called when a timer runs out.
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
	public void onTimePassed(final TimerHandler pTimerHandler);
}
