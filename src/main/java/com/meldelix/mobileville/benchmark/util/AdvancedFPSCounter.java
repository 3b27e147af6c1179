/*
 * Extends the engine's FPS counter so that frames are only counted between start() and stop(), and
 * tracks the longest and shortest frame in that window alongside the inherited frame count and
 * elapsed time. registerWithEngine attaches it as an update handler and moves it off any engine it
 * was on before. start() resets all counters before enabling updates. getFPS and the millisecond
 * getters report -1 until some time has been counted.
 */
package com.meldelix.mobileville.benchmark.util;

import org.andengine.engine.Engine;
import org.andengine.entity.util.FPSCounter;

public class AdvancedFPSCounter extends FPSCounter {

    // ===========================================================
    // Constants
    // ===========================================================

    // ===========================================================
    // Fields
    // ===========================================================

    private Engine mEngine = null;
    private boolean mRunning = false;
    /**
     * Seeded with extreme values so the first counted frame after a reset replaces both; reset()
     * restores the same seeds.
     */
    private float mLongestFrame = Float.MIN_VALUE;
    private float mShortestFrame = Float.MAX_VALUE;

    // ===========================================================
    // Constructors
    // ===========================================================

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onUpdate(float pSecondsElapsed) {
        // Before start() or after stop(), frames are ignored entirely, including by the inherited
        // counters, so the FPS average covers only the running window.
        if(mRunning) {
            super.onUpdate(pSecondsElapsed);
            if (pSecondsElapsed > mLongestFrame) {
                mLongestFrame = pSecondsElapsed;
            }
            if (pSecondsElapsed < mShortestFrame) {
                mShortestFrame = pSecondsElapsed;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        mLongestFrame = Float.MIN_VALUE;
        mShortestFrame = Float.MAX_VALUE;
    }

    @Override
    public float getFPS() {
        // Average over the counted window, e.g. 120 frames in 2.0 seconds gives 60; -1 when no
        // time has been counted, which also avoids dividing by zero.
        return (this.mSecondsElapsed == 0) ? -1 : (this.mFrames / this.mSecondsElapsed);
    }

    /**
     * One engine at a time: the previous engine, if any, drops this handler before the new one
     * registers it, so frames are not counted twice.
     */
    public void registerWithEngine(Engine engine) {
        if(mEngine != null) {
            mEngine.unregisterUpdateHandler(this);
        }
        engine.registerUpdateHandler(this);
        mEngine = engine;
    }

    public void start() {
        // Resetting first makes each start() measure a fresh window instead of adding to the last
        // one.
        reset();
        mRunning = true;
    }

    public void stop() {
        mRunning = false;
    }

    public int getLongestFrameMs() {
        // Frame lengths are in seconds, so 0.0167 becomes 16 ms after the int cast truncates; -1
        // before any time has been counted.
        return (this.mSecondsElapsed == 0) ? -1 : (int)(mLongestFrame * 1000);
    }

    public int getShortestFrameMs() {
        return (this.mSecondsElapsed == 0) ? -1 : (int)(mShortestFrame * 1000);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
}
