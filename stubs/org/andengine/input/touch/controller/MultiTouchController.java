// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.controller.*): splits a MotionEvent into
// TouchEvents in surface pixels, one per pointer concerned: POINTER_DOWN/POINTER_UP become DOWN/UP of that
// pointer, MOVE gives one event per pointer. Events are recycled after the callback.
package org.andengine.input.touch.controller;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class MultiTouchController implements ITouchController {
	protected final ITouchEventCallback mTouchEventCallback;
	protected boolean mMultiTouch = true;

	public MultiTouchController(final ITouchEventCallback pTouchEventCallback) {
		this.mTouchEventCallback = pTouchEventCallback;
	}

	public void setMultiTouch(final boolean pMultiTouch) { this.mMultiTouch = pMultiTouch; }
	public boolean isMultiTouch() { return this.mMultiTouch; }

	@Override
	public void onHandleMotionEvent(final MotionEvent pMotionEvent) {
		final int index = pMotionEvent.getActionIndex();
		switch(pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				this.fire(pMotionEvent, index, TouchEvent.ACTION_DOWN);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				this.fire(pMotionEvent, index, TouchEvent.ACTION_UP);
				break;
			case MotionEvent.ACTION_MOVE:
				for(int i = 0; i < pMotionEvent.getPointerCount(); i++) {
					this.fire(pMotionEvent, i, TouchEvent.ACTION_MOVE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				for(int i = 0; i < pMotionEvent.getPointerCount(); i++) {
					this.fire(pMotionEvent, i, TouchEvent.ACTION_CANCEL);
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				this.fire(pMotionEvent, index, TouchEvent.ACTION_OUTSIDE);
				break;
			default:
				break;
		}
	}

	protected void fire(final MotionEvent pMotionEvent, final int pPointerIndex, final int pAction) {
		final int pointerID = pMotionEvent.getPointerId(pPointerIndex);
		if(!this.mMultiTouch && pointerID != 0) {
			return;
		}
		final TouchEvent touchEvent = TouchEvent.obtain(pMotionEvent.getX(pPointerIndex), pMotionEvent.getY(pPointerIndex), pAction, pointerID, pMotionEvent);
		try {
			// The callback runs at once on the calling thread and gets the caller's own
			// MotionEvent, whereas AndEngine's touch controllers queue the event, with a copy of
			// the MotionEvent, for the update thread.
			this.mTouchEventCallback.onTouchEvent(touchEvent);
		} finally {
			touchEvent.recycle();
		}
	}
}
