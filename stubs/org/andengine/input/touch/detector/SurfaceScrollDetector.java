// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.detector.*): a scroll detector measuring in
// surface pixels (the pointer's position in the MotionEvent), so distances don't depend on the camera.
package org.andengine.input.touch.detector;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class SurfaceScrollDetector extends ScrollDetector {
	public SurfaceScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		super(pScrollDetectorListener);
	}

	public SurfaceScrollDetector(final float pTriggerScrollMinimumDistance, final IScrollDetectorListener pScrollDetectorListener) {
		super(pTriggerScrollMinimumDistance, pScrollDetectorListener);
	}

	@Override
	protected float getX(final TouchEvent pTouchEvent) {
		final MotionEvent motionEvent = pTouchEvent.getMotionEvent();
		return motionEvent != null ? HoldDetector.surfaceX(motionEvent, pTouchEvent.getPointerID()) : pTouchEvent.getX();
	}

	@Override
	protected float getY(final TouchEvent pTouchEvent) {
		final MotionEvent motionEvent = pTouchEvent.getMotionEvent();
		return motionEvent != null ? HoldDetector.surfaceY(motionEvent, pTouchEvent.getPointerID()) : pTouchEvent.getY();
	}
}
