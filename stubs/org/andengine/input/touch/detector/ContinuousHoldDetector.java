// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.detector.*): a hold detector that also,
// every "time between updates" seconds of onUpdate while a pointer is down, starts the hold (once the minimum
// time has passed and the distance is not exceeded) or reports onHold.
package org.andengine.input.touch.detector;

import android.os.SystemClock;

import org.andengine.engine.handler.IUpdateHandler;

public class ContinuousHoldDetector extends HoldDetector implements IUpdateHandler {
	protected static final float TIME_BETWEEN_UPDATES_DEFAULT = 0.1f;

	protected float mTimeBetweenUpdates;
	protected float mTimeSinceLastUpdate;

	public ContinuousHoldDetector(final IHoldDetectorListener pHoldDetectorListener) {
		this(TRIGGER_HOLD_MINIMUM_MILLISECONDS_DEFAULT, TRIGGER_HOLD_MAXIMUM_DISTANCE_DEFAULT, TIME_BETWEEN_UPDATES_DEFAULT, pHoldDetectorListener);
	}

	public ContinuousHoldDetector(final long pTriggerHoldMinimumMilliseconds, final float pTriggerHoldMaximumDistance, final float pTimeBetweenUpdates, final IHoldDetectorListener pHoldDetectorListener) {
		super(pTriggerHoldMinimumMilliseconds, pTriggerHoldMaximumDistance, pHoldDetectorListener);
		this.mTimeBetweenUpdates = pTimeBetweenUpdates;
	}

	public float getTimeBetweenUpdates() { return this.mTimeBetweenUpdates; }
	public void setTimeBetweenUpdates(final float pSeconds) { this.mTimeBetweenUpdates = pSeconds; }

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mTimeSinceLastUpdate += pSecondsElapsed;
		if(this.mTimeSinceLastUpdate < this.mTimeBetweenUpdates) {
			return;
		}
		this.mTimeSinceLastUpdate = 0;
		if(this.mPointerID == INVALID_POINTER_ID) {
			return;
		}
		final long holdTime = SystemClock.uptimeMillis() - this.mDownTimeMilliseconds;
		if(holdTime >= this.mTriggerHoldMinimumMilliseconds) {
			if(this.mTriggering) {
				this.triggerOnHold(holdTime);
			} else if(!this.mMaximumDistanceExceeded) {
				this.triggerOnHoldStarted();
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		this.mTimeSinceLastUpdate = 0;
	}
}
