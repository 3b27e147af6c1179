// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.detector.*): a click is a down and an up
// of the same pointer within the maximum milliseconds (MotionEvent event time minus down time).
package org.andengine.input.touch.detector;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class ClickDetector extends BaseDetector {
	protected static final long TRIGGER_CLICK_MAXIMUM_MILLISECONDS_DEFAULT = 200;

	protected long mTriggerClickMaximumMilliseconds;
	protected final IClickDetectorListener mClickDetectorListener;
	protected int mPointerID = INVALID_POINTER_ID;
	protected long mDownTimeMilliseconds = Long.MIN_VALUE;

	public ClickDetector(final IClickDetectorListener pClickDetectorListener) {
		this(TRIGGER_CLICK_MAXIMUM_MILLISECONDS_DEFAULT, pClickDetectorListener);
	}

	public ClickDetector(final long pTriggerClickMaximumMilliseconds, final IClickDetectorListener pClickDetectorListener) {
		this.mTriggerClickMaximumMilliseconds = pTriggerClickMaximumMilliseconds;
		this.mClickDetectorListener = pClickDetectorListener;
	}

	public long getTriggerClickMaximumMilliseconds() { return this.mTriggerClickMaximumMilliseconds; }
	public void setTriggerClickMaximumMilliseconds(final long pMilliseconds) { this.mTriggerClickMaximumMilliseconds = pMilliseconds; }

	@Override
	public void reset() {
		this.mDownTimeMilliseconds = Long.MIN_VALUE;
		this.mPointerID = INVALID_POINTER_ID;
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		final MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();
		switch(pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				this.mPointerID = pSceneTouchEvent.getPointerID();
				// A TouchEvent without a MotionEvent counts as time 0 here, whereas AndEngine's
				// ClickDetector reads both times from the MotionEvent directly; with a down and an
				// up that both lack one, 0 - 0 <= 200, so the up is a click.
				this.mDownTimeMilliseconds = motionEvent != null ? motionEvent.getDownTime() : 0;
				return true;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if(this.mPointerID == pSceneTouchEvent.getPointerID()) {
					final long upTime = motionEvent != null ? motionEvent.getEventTime() : 0;
					final boolean inTime = upTime - this.mDownTimeMilliseconds <= this.mTriggerClickMaximumMilliseconds;
					final boolean click = inTime && pSceneTouchEvent.isActionUp();
					this.reset();
					if(click) {
						this.mClickDetectorListener.onClick(this, pSceneTouchEvent.getPointerID(), pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					}
					return true;
				}
				return false;
			case TouchEvent.ACTION_MOVE:
				return this.mPointerID == pSceneTouchEvent.getPointerID();
			default:
				return false;
		}
	}

	public static interface IClickDetectorListener {
		public void onClick(final ClickDetector pClickDetector, final int pPointerID, final float pSceneX, final float pSceneY);
	}
}
