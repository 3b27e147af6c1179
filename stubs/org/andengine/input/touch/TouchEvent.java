// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.*): one pointer's touch (action, pointer id,
// x/y first in surface then in scene coordinates) with the MotionEvent it came from; pooled (obtain/recycle).
package org.andengine.input.touch;

import java.util.ArrayDeque;

import android.view.MotionEvent;

public class TouchEvent {
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_OUTSIDE = MotionEvent.ACTION_OUTSIDE;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;

	private static final ArrayDeque<TouchEvent> POOL = new ArrayDeque<TouchEvent>();

	protected int mPointerID;
	protected float mX;
	protected float mY;
	protected int mAction;
	protected MotionEvent mMotionEvent;

	public static TouchEvent obtain(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent) {
		TouchEvent touchEvent;
		synchronized(POOL) {
			touchEvent = POOL.poll();
		}
		if(touchEvent == null) {
			touchEvent = new TouchEvent();
		}
		touchEvent.set(pX, pY, pAction, pPointerID, pMotionEvent);
		return touchEvent;
	}

	public static void recycle(final TouchEvent pTouchEvent) {
		pTouchEvent.mMotionEvent = null;
		synchronized(POOL) {
			// This stub keeps at most 32 pooled events, drops the rest and skips an event already
			// in the pool, whereas AndEngine's own TouchEvent pool sets no such cap by default.
			if(POOL.size() < 32 && !POOL.contains(pTouchEvent)) {
				POOL.add(pTouchEvent);
			}
		}
	}

	public void recycle() {
		TouchEvent.recycle(this);
	}

	public void set(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent) {
		this.mX = pX;
		this.mY = pY;
		this.mAction = pAction;
		this.mPointerID = pPointerID;
		this.mMotionEvent = pMotionEvent;
	}

	public void set(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public void offset(final float pDeltaX, final float pDeltaY) {
		this.mX += pDeltaX;
		this.mY += pDeltaY;
	}

	public float getX() { return this.mX; }
	public float getY() { return this.mY; }
	public int getPointerID() { return this.mPointerID; }
	public int getAction() { return this.mAction; }
	public boolean isActionDown() { return this.mAction == ACTION_DOWN; }
	public boolean isActionUp() { return this.mAction == ACTION_UP; }
	public boolean isActionMove() { return this.mAction == ACTION_MOVE; }
	public boolean isActionCancel() { return this.mAction == ACTION_CANCEL; }
	public boolean isActionOutside() { return this.mAction == ACTION_OUTSIDE; }

	// The MotionEvent this touch was made from (all pointers; in surface pixels).
	public MotionEvent getMotionEvent() { return this.mMotionEvent; }

	@Override
	public String toString() {
		return "TouchEvent[action=" + this.mAction + ", pointer=" + this.mPointerID + ", x=" + this.mX + ", y=" + this.mY + "]";
	}
}
