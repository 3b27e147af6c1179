// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.detector.*): a scroll starts when one
// pointer moves more than the minimum distance (per axis) from where it went down; each report carries the
// distance since the previous report. Coordinates come from getX/getY (scene coordinates here).
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class ScrollDetector extends BaseDetector {
	protected static final float TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT = 10;

	protected float mTriggerScrollMinimumDistance;
	protected final IScrollDetectorListener mScrollDetectorListener;
	protected int mPointerID = INVALID_POINTER_ID;
	protected boolean mTriggering;
	protected float mLastX, mLastY;

	public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		this(TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT, pScrollDetectorListener);
	}

	public ScrollDetector(final float pTriggerScrollMinimumDistance, final IScrollDetectorListener pScrollDetectorListener) {
		this.mTriggerScrollMinimumDistance = pTriggerScrollMinimumDistance;
		this.mScrollDetectorListener = pScrollDetectorListener;
	}

	public float getTriggerScrollMinimumDistance() { return this.mTriggerScrollMinimumDistance; }
	public void setTriggerScrollMinimumDistance(final float pDistance) { this.mTriggerScrollMinimumDistance = pDistance; }
	public boolean isScrolling() { return this.mTriggering; }

	@Override
	public void reset() {
		this.mTriggering = false;
		this.mPointerID = INVALID_POINTER_ID;
	}

	protected float getX(final TouchEvent pTouchEvent) { return pTouchEvent.getX(); }
	protected float getY(final TouchEvent pTouchEvent) { return pTouchEvent.getY(); }

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int pointerID = pSceneTouchEvent.getPointerID();
		final float x = this.getX(pSceneTouchEvent), y = this.getY(pSceneTouchEvent);
		switch(pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				if(this.mPointerID == INVALID_POINTER_ID) {
					this.mPointerID = pointerID;
					this.mTriggering = false;
					this.mLastX = x;
					this.mLastY = y;
					return true;
				}
				return false;
			case TouchEvent.ACTION_MOVE:
				// A move from a pointer that was never seen going down is ignored here, whereas
				// AndEngine's ScrollDetector starts tracking that pointer on such a move.
				if(this.mPointerID == pointerID) {
					final float dX = x - this.mLastX, dY = y - this.mLastY;
					if(this.mTriggering) {
						this.mLastX = x;
						this.mLastY = y;
						this.mScrollDetectorListener.onScroll(this, pointerID, dX, dY);
					} else if(Math.abs(dX) > this.mTriggerScrollMinimumDistance || Math.abs(dY) > this.mTriggerScrollMinimumDistance) {
						this.mTriggering = true;
						this.mLastX = x;
						this.mLastY = y;
						this.mScrollDetectorListener.onScrollStarted(this, pointerID, dX, dY);
					}
					return true;
				}
				return false;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if(this.mPointerID == pointerID) {
					final boolean triggering = this.mTriggering;
					final float dX = x - this.mLastX, dY = y - this.mLastY;
					this.reset();
					if(triggering) {
						this.mScrollDetectorListener.onScrollFinished(this, pointerID, dX, dY);
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	public static interface IScrollDetectorListener {
		public void onScrollStarted(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);
		public void onScroll(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);
		public void onScrollFinished(final ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY);
	}
}
