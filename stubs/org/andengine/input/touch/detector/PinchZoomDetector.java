// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.detector.*): when a second pointer goes
// down the distance between the first two pointers (surface pixels) is taken; moves report the zoom factor
// current distance / initial distance; a pointer going up (or reset) finishes - reset passes a null event.
package org.andengine.input.touch.detector;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class PinchZoomDetector extends BaseDetector {
	protected static final float TRIGGER_PINCHZOOM_MINIMUM_DISTANCE_DEFAULT = 10;

	protected final IPinchZoomDetectorListener mPinchZoomDetectorListener;
	protected float mInitialDistance;
	protected float mCurrentDistance;
	protected boolean mPinchZooming;

	public PinchZoomDetector(final IPinchZoomDetectorListener pPinchZoomDetectorListener) {
		this.mPinchZoomDetectorListener = pPinchZoomDetectorListener;
	}

	public boolean isZooming() { return this.mPinchZooming; }

	public float getZoomFactor() {
		return this.mInitialDistance == 0 ? 1 : this.mCurrentDistance / this.mInitialDistance;
	}

	@Override
	public void reset() {
		final boolean zooming = this.mPinchZooming;
		final float zoomFactor = this.getZoomFactor();
		this.mPinchZooming = false;
		this.mInitialDistance = 0;
		this.mCurrentDistance = 0;
		if(zooming) {
			this.mPinchZoomDetectorListener.onPinchZoomFinished(this, null, zoomFactor);
		}
	}

	@Override
	protected boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		final MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();
		if(motionEvent == null) {
			return false;
		}
		switch(motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if(!this.mPinchZooming && motionEvent.getPointerCount() >= 2) {
					final float distance = distance(motionEvent);
					if(distance > TRIGGER_PINCHZOOM_MINIMUM_DISTANCE_DEFAULT) {
						this.mInitialDistance = distance;
						this.mCurrentDistance = distance;
						this.mPinchZooming = true;
						this.mPinchZoomDetectorListener.onPinchZoomStarted(this, pSceneTouchEvent);
					}
				}
				return this.mPinchZooming;
			case MotionEvent.ACTION_MOVE:
				if(this.mPinchZooming && motionEvent.getPointerCount() >= 2) {
					this.mCurrentDistance = distance(motionEvent);
					this.mPinchZoomDetectorListener.onPinchZoom(this, pSceneTouchEvent, this.getZoomFactor());
					return true;
				}
				return this.mPinchZooming;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(this.mPinchZooming) {
					final float zoomFactor = this.getZoomFactor();
					this.mPinchZooming = false;
					this.mInitialDistance = 0;
					this.mCurrentDistance = 0;
					this.mPinchZoomDetectorListener.onPinchZoomFinished(this, pSceneTouchEvent, zoomFactor);
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	private static float distance(final MotionEvent pMotionEvent) {
		final float dX = pMotionEvent.getX(0) - pMotionEvent.getX(1);
		final float dY = pMotionEvent.getY(0) - pMotionEvent.getY(1);
		return (float)Math.sqrt(dX * dX + dY * dY);
	}

	public static interface IPinchZoomDetectorListener {
		public void onPinchZoomStarted(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pSceneTouchEvent);
		public void onPinchZoom(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent, final float pZoomFactor);
		public void onPinchZoomFinished(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent, final float pZoomFactor);
	}
}
