/*
 * Recognises a click: a touch released close to where it went down and, optionally, within a time
 * limit. ACTION_DOWN always records the pointer, its time and position, replacing any touch
 * already tracked. ACTION_MOVE cancels the candidate through reset once distance or time is
 * exceeded. ACTION_UP or ACTION_CANCEL fires onClick only if neither is exceeded. Events from any
 * other pointer are reported as unhandled.
 */
package com.meldelix.mobileville.renderer.touch.detector;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ClickDetector;

/**
 * The {@link VilleClickDetector} checks if the {@link TouchEvent}s form a click. In order to not trigger a click
 * when you only wanted to move or zoom the camera, you can specify a maximum moved distance between down and up.
 *
 */
public class VilleClickDetector extends ClickDetector {
    /**
     * Reference to the listener, used directly when a click fires.
     */
    protected final IClickDetectorListener _clickDetectorListener;

    protected float _downX;
    protected float _downY;
    /**
     * Maximum per-axis movement, in MotionEvent coordinates, allowed between down and up.
     */
    protected float _triggerClickMaximumDistance;

    /**
     * -1 means no touch is being tracked.
     */
    protected int _pointerID = -1;
    /**
     * Long.MIN_VALUE marks that no down time is held.
     */
    protected long _downTimeMilliseconds = Long.MIN_VALUE;

    // ===========================================================
    // Constructors
    // ===========================================================
    public VilleClickDetector(final long pTriggerClickMaximumMilliseconds, float pTriggerClickMaximumDistance, final ClickDetector.IClickDetectorListener pClickDetectorListener) {
        super(pTriggerClickMaximumMilliseconds, pClickDetectorListener);

        _triggerClickMaximumDistance = pTriggerClickMaximumDistance;
        _clickDetectorListener = pClickDetectorListener;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public float getTriggerClickMaximumDistance() {
        return _triggerClickMaximumDistance;
    }

    @Override
    public void reset() {
        // Clearing the pointer makes later MOVE and UP events for the abandoned touch go
        // unhandled, so no click can fire until the next down.
        this._downTimeMilliseconds = Long.MIN_VALUE;
        this._pointerID = -1;
    }

    @Override
    public boolean onManagedTouchEvent(final TouchEvent pTouchEvent) {
        boolean handled = true;

        final MotionEvent motionEvent = pTouchEvent.getMotionEvent();

        switch (pTouchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prepareClick(pTouchEvent);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(this._pointerID == pTouchEvent.getPointerID()) {
                    // Per-axis check: with a limit of 20 and a down at (50,50), an up at (65,40)
                    // gives dx 15 and dy 10, which is a click. An up at (75,50) gives dx 25, which
                    // is not.
                    final boolean maximumDistanceExceeded = Math.abs(this._downX - motionEvent.getX()) > this._triggerClickMaximumDistance
                        || Math.abs(this._downY - motionEvent.getY()) > this._triggerClickMaximumDistance;
                    // Compares the event time with the gesture's down time from the same
                    // MotionEvent clock. With a limit of Long.MAX_VALUE this test can never pass.
                    final boolean maximumTimeExceeded = pTouchEvent.getMotionEvent().getEventTime() - this._downTimeMilliseconds > this.getTriggerClickMaximumMilliseconds();
                    if(!maximumDistanceExceeded && !maximumTimeExceeded) {
                        this._downTimeMilliseconds = Long.MIN_VALUE;
                        // The listener gets scene coordinates, while the distance test above used
                        // MotionEvent coordinates.
                        _clickDetectorListener.onClick(this, pTouchEvent.getPointerID(), pTouchEvent.getX(), pTouchEvent.getY());
                    }

                    this._pointerID = -1;
                } else {
                    handled = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if(this._pointerID == pTouchEvent.getPointerID()) {
                    final boolean maximumDistanceExceeded = Math.abs(this._downX - motionEvent.getX()) > this._triggerClickMaximumDistance
                        || Math.abs(this._downY - motionEvent.getY()) > this._triggerClickMaximumDistance;
                    final boolean maximumTimeExceeded = pTouchEvent.getMotionEvent().getEventTime() - this._downTimeMilliseconds > this.getTriggerClickMaximumMilliseconds();
                    // Abandons the click as soon as a move leaves the allowed area or time,
                    // instead of waiting for release.
                    if(maximumDistanceExceeded || maximumTimeExceeded) {
                        this.reset();
                    }
                } else {
                    handled = false;
                }

                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void prepareClick(final TouchEvent pTouchEvent) {
        final MotionEvent motionEvent = pTouchEvent.getMotionEvent();

        this._downTimeMilliseconds = pTouchEvent.getMotionEvent().getDownTime();
        this._pointerID = pTouchEvent.getPointerID();

        this._downX = motionEvent.getX();
        this._downY = motionEvent.getY();
    }
}
