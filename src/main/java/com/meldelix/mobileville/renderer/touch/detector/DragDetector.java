/*
 * Detects a drag: a touch that moves far enough from where it went down, without waiting for
 * release. prepareHold records the starting point on ACTION_DOWN. ACTION_MOVE starts the drag once
 * the distance is exceeded and reports each later move. ACTION_UP or ACTION_CANCEL finishes it and
 * frees the pointer. Only one pointer is tracked at a time, using the inherited pointer ID, where
 * -1 means idle. A second finger is left unhandled until the first lifts.
 */
package com.meldelix.mobileville.renderer.touch.detector;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.HoldDetector;

/**
 * Triggers a drag when the minimum is reached, as opposed to the HoldDetector which waits for
 * the touch to be released first (unless the minimum distance is also specified).
 */
public class DragDetector extends HoldDetector {
    /**
     * Minimum per-axis movement, in MotionEvent coordinates, that turns a touch into a drag. It is
     * kept here because the superclass is given a maximum distance of 0.
     */
    protected float _triggerHoldMinimumDistance;

    public DragDetector(long triggerHoldMinimumMilliseconds, float triggerHoldMinimumDistance, final HoldDetector.IHoldDetectorListener holdDetectorListener) {
        // Passes 0 as the superclass distance so that only this class's own distance test decides
        // when a drag starts.
        super(triggerHoldMinimumMilliseconds, 0, holdDetectorListener);

        _triggerHoldMinimumDistance = triggerHoldMinimumDistance;
    }

    @Override
    protected void prepareHold(final TouchEvent pSceneTouchEvent) {
        final MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();

        this.mDownTimeMilliseconds = System.currentTimeMillis();
        // The start point uses MotionEvent (view) coordinates for the distance test. The hold
        // point below uses scene coordinates, which are what the listener receives.
        this.mDownX = motionEvent.getX();
        this.mDownY = motionEvent.getY();
        this.mMaximumDistanceExceeded = false;
        this.mPointerID = pSceneTouchEvent.getPointerID();

        this.mHoldX = pSceneTouchEvent.getX();
        this.mHoldY = pSceneTouchEvent.getY();

        // With both thresholds at 0, the drag starts on touch-down. Otherwise it waits for a move
        // to pass the thresholds.
        if(this.mTriggerHoldMinimumMilliseconds == 0 && _triggerHoldMinimumDistance == 0) {
            this.triggerOnHoldStarted();
        }
    }

    @Override
    public boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
        boolean handled = true;

        final MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();

        switch (pSceneTouchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down while another pointer is tracked is ignored and reported as unhandled.
                if(this.mPointerID == -1) {
                    prepareHold(pSceneTouchEvent);
                } else {
                    handled = false;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(this.mPointerID == pSceneTouchEvent.getPointerID()) {
                    this.mHoldX = pSceneTouchEvent.getX();
                    this.mHoldY = pSceneTouchEvent.getY();

                    final long holdTimeMilliseconds = System.currentTimeMillis() - this.mDownTimeMilliseconds;
                    if(holdTimeMilliseconds >= this.mTriggerHoldMinimumMilliseconds) {
                        if(this.mTriggering) {
                            this.triggerOnHoldFinished(holdTimeMilliseconds);
                        } else {
                            // The distance is exceeded if either axis moves past the limit; this
                            // is not a straight-line distance. With a limit of 20 and a down at
                            // (100,100), an up at (115,125) exceeds it because dy = 25. A release
                            // that moved this far finishes the drag even if no move event started
                            // it.
                            final boolean maximumDistanceExceeded = Math.abs(this.mDownX - motionEvent.getX()) > this._triggerHoldMinimumDistance
                                || Math.abs(this.mDownY - motionEvent.getY()) > this._triggerHoldMinimumDistance;
                            if(maximumDistanceExceeded) {
                                this.triggerOnHoldFinished(holdTimeMilliseconds);
                            }
                        }
                    }

                    // The pointer is freed on every release or cancel of the tracked pointer,
                    // whether or not a drag fired, so the next down can start afresh.
                    this.mPointerID = -1;
                } else {
                    handled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(this.mPointerID == pSceneTouchEvent.getPointerID()) {
                    this.mHoldX = pSceneTouchEvent.getX();
                    this.mHoldY = pSceneTouchEvent.getY();

                    final long holdTimeMilliseconds = System.currentTimeMillis() - this.mDownTimeMilliseconds;
                    if(holdTimeMilliseconds >= this.mTriggerHoldMinimumMilliseconds) {
                        if(this.mTriggering) {
                            this.triggerOnHold(holdTimeMilliseconds);
                        } else {
                            // Same per-axis test as on release. The first move past the limit
                            // starts the drag, and later moves go to triggerOnHold.
                            final boolean maximumDistanceExceeded = Math.abs(this.mDownX - motionEvent.getX()) > this._triggerHoldMinimumDistance
                                || Math.abs(this.mDownY - motionEvent.getY()) > this._triggerHoldMinimumDistance;
                            if(maximumDistanceExceeded) {
                                this.triggerOnHoldStarted();
                            }
                        }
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
}
