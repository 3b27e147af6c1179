// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.controller.*): turns MotionEvents into
// per-pointer TouchEvents for a callback.
package org.andengine.input.touch.controller;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public interface ITouchController {
	public void onHandleMotionEvent(final MotionEvent pMotionEvent);

	public interface ITouchEventCallback {
		public boolean onTouchEvent(final TouchEvent pTouchEvent);
	}
}
