// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.detector.*): a hold starts once a pointer
// has been down for the minimum milliseconds without moving further than the maximum distance (per axis,
// surface pixels of the MotionEvent); moves then report onHold and the up reports onHoldFinished.
// Times are SystemClock.uptimeMillis().
package org.andengine.input.touch.detector;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class HoldDetector extends BaseDetector {
	protected static final long TRIGGER_HOLD_MINIMUM_MILLISECONDS_DEFAULT = 200;
	protected static final float TRIGGER_HOLD_MAXIMUM_DISTANCE_DEFAULT = 10;

	protected long mTriggerHoldMinimumMilliseconds;
	protected float mTriggerHoldMaximumDistance;
	protected final IHoldDetectorListener mHoldDetectorListener;

	protected int mPointerID = INVALID_POINTER_ID;
	protected long mDownTimeMilliseconds = Long.MIN_VALUE;
	protected float mDownX, mDownY;
	protected float mHoldX, mHoldY;
	protected boolean mMaximumDistanceExceeded;
	protected boolean mTriggering;

	public HoldDetector(final IHoldDetectorListener pHoldDetectorListener) {
		this(TRIGGER_HOLD_MINIMUM_MILLISECONDS_DEFAULT, TRIGGER_HOLD_MAXIMUM_DISTANCE_DEFAULT, pHoldDetectorListener);
	}

	public HoldDetector(final long pTriggerHoldMinimumMilliseconds, final float pTriggerHoldMaximumDistance, final IHoldDetectorListener pHoldDetectorListener) {
		this.mTriggerHoldMinimumMilliseconds = pTriggerHoldMinimumMilliseconds;
		this.mTriggerHoldMaximumDistance = pTriggerHoldMaximumDistance;
		this.mHoldDetectorListener = pHoldDetectorListener;
	}

	public long getTriggerHoldMinimumMilliseconds() { return this.mTriggerHoldMinimumMilliseconds; }
	public void setTriggerHoldMinimumMilliseconds(final long pMilliseconds) { this.mTriggerHoldMinimumMilliseconds = pMilliseconds; }
	public float getTriggerHoldMaximumDistance() { return this.mTriggerHoldMaximumDistance; }
	public void setTriggerHoldMaximumDistance(final float pDistance) { this.mTriggerHoldMaximumDistance = pDistance; }
	public boolean isHolding() { return this.mTriggering; }

	@Override
	public void reset() {
		this.mTriggering = false;
		this.mMaximumDistanceExceeded = false;
		this.mDownTimeMilliseconds = Long.MIN_VALUE;
		this.mPointerID = INVALID_POINTER_ID;
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int pointerID = pSceneTouchEvent.getPointerID();
		switch(pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				if(this.mPointerID == INVALID_POINTER_ID) {
					this.prepareHold(pSceneTouchEvent);
					return true;
				}
				return false;
			case TouchEvent.ACTION_MOVE:
				if(this.mPointerID == pointerID) {
					this.mHoldX = pSceneTouchEvent.getX();
					this.mHoldY = pSceneTouchEvent.getY();
					// This stub checks the distance on every move, even before the minimum hold
					// time has passed, so an early drift that comes back still blocks the hold;
					// AndEngine checks it only once that time has passed and the hold has not yet
					// started.
					this.checkDistance(pSceneTouchEvent);
					final long holdTime = SystemClock.uptimeMillis() - this.mDownTimeMilliseconds;
					if(holdTime >= this.mTriggerHoldMinimumMilliseconds) {
						if(this.mTriggering) {
							this.triggerOnHold(holdTime);
						} else if(!this.mMaximumDistanceExceeded) {
							this.triggerOnHoldStarted();
						}
					}
					return true;
				}
				return false;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if(this.mPointerID == pointerID) {
					this.mHoldX = pSceneTouchEvent.getX();
					this.mHoldY = pSceneTouchEvent.getY();
					final long holdTime = SystemClock.uptimeMillis() - this.mDownTimeMilliseconds;
					if(this.mTriggering) {
						this.triggerOnHoldFinished(holdTime);
					}
					this.reset();
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	protected void prepareHold(final TouchEvent pSceneTouchEvent) {
		final MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();
		this.mDownTimeMilliseconds = SystemClock.uptimeMillis();
		this.mPointerID = pSceneTouchEvent.getPointerID();
		this.mDownX = motionEvent != null ? surfaceX(motionEvent, this.mPointerID) : pSceneTouchEvent.getX();
		this.mDownY = motionEvent != null ? surfaceY(motionEvent, this.mPointerID) : pSceneTouchEvent.getY();
		this.mHoldX = pSceneTouchEvent.getX();
		this.mHoldY = pSceneTouchEvent.getY();
		this.mMaximumDistanceExceeded = false;
		this.mTriggering = false;
	}

	protected void checkDistance(final TouchEvent pSceneTouchEvent) {
		final MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();
		if(motionEvent == null) {
			return;
		}
		final int pointerID = pSceneTouchEvent.getPointerID();
		if(Math.abs(this.mDownX - surfaceX(motionEvent, pointerID)) > this.mTriggerHoldMaximumDistance
				|| Math.abs(this.mDownY - surfaceY(motionEvent, pointerID)) > this.mTriggerHoldMaximumDistance) {
			this.mMaximumDistanceExceeded = true;
		}
	}

	protected void triggerOnHoldStarted() {
		this.mTriggering = true;
		if(this.mPointerID != INVALID_POINTER_ID) {
			this.mHoldDetectorListener.onHoldStarted(this, this.mPointerID, this.mHoldX, this.mHoldY);
		}
	}

	protected void triggerOnHold(final long pHoldTimeMilliseconds) {
		if(this.mPointerID != INVALID_POINTER_ID) {
			this.mHoldDetectorListener.onHold(this, pHoldTimeMilliseconds, this.mPointerID, this.mHoldX, this.mHoldY);
		}
	}

	protected void triggerOnHoldFinished(final long pHoldTimeMilliseconds) {
		this.mTriggering = false;
		if(this.mPointerID != INVALID_POINTER_ID) {
			this.mHoldDetectorListener.onHoldFinished(this, pHoldTimeMilliseconds, this.mPointerID, this.mHoldX, this.mHoldY);
		}
	}

	static float surfaceX(final MotionEvent pMotionEvent, final int pPointerID) {
		final int index = pMotionEvent.findPointerIndex(pPointerID);
		return index >= 0 ? pMotionEvent.getX(index) : pMotionEvent.getX();
	}

	static float surfaceY(final MotionEvent pMotionEvent, final int pPointerID) {
		final int index = pMotionEvent.findPointerIndex(pPointerID);
		return index >= 0 ? pMotionEvent.getY(index) : pMotionEvent.getY();
	}

	public static interface IHoldDetectorListener {
		public void onHoldStarted(final HoldDetector pHoldDetector, final int pPointerID, final float pHoldX, final float pHoldY);
		public void onHold(final HoldDetector pHoldDetector, final long pHoldTimeMilliseconds, final int pPointerID, final float pHoldX, final float pHoldY);
		public void onHoldFinished(final HoldDetector pHoldDetector, final long pHoldTimeMilliseconds, final int pPointerID, final float pHoldX, final float pHoldY);
	}
}
