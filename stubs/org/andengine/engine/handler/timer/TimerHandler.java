// Stand-in for the AndEngine 2D engine (org.andengine.engine.handler.timer.*): calls back once the summed
// update time reaches its seconds; with auto-reset it calls back every time the seconds pass again.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	protected float mTimerSeconds;
	protected float mTimerSecondsElapsed;
	protected boolean mTimerCallbackTriggered;
	protected final ITimerCallback mTimerCallback;
	protected boolean mAutoReset;

	public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
		this(pTimerSeconds, false, pTimerCallback);
	}

	public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
		if(pTimerSeconds <= 0) {
			throw new IllegalArgumentException("pTimerSeconds must be > 0!");
		}
		this.mTimerSeconds = pTimerSeconds;
		this.mAutoReset = pAutoReset;
		this.mTimerCallback = pTimerCallback;
	}

	public boolean isAutoReset() { return this.mAutoReset; }
	public void setAutoReset(final boolean pAutoReset) { this.mAutoReset = pAutoReset; }
	public float getTimerSeconds() { return this.mTimerSeconds; }
	public void setTimerSeconds(final float pTimerSeconds) { this.mTimerSeconds = pTimerSeconds; }
	public float getTimerSecondsElapsed() { return this.mTimerSecondsElapsed; }
	public boolean isTimerCallbackTriggered() { return this.mTimerCallbackTriggered; }
	public void setTimerCallbackTriggered(final boolean pTriggered) { this.mTimerCallbackTriggered = pTriggered; }

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if(this.mAutoReset) {
			this.mTimerSecondsElapsed += pSecondsElapsed;
			while(this.mTimerSecondsElapsed >= this.mTimerSeconds) {
				this.mTimerSecondsElapsed -= this.mTimerSeconds;
				this.mTimerCallback.onTimePassed(this);
			}
		} else if(!this.mTimerCallbackTriggered) {
			this.mTimerSecondsElapsed += pSecondsElapsed;
			if(this.mTimerSecondsElapsed >= this.mTimerSeconds) {
				this.mTimerCallbackTriggered = true;
				this.mTimerCallback.onTimePassed(this);
			}
		}
	}

	@Override
	public void reset() {
		this.mTimerCallbackTriggered = false;
		this.mTimerSecondsElapsed = 0;
	}
}
