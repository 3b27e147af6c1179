/*
 * Tracks a press-and-hold scrub for the cleaning minigame and drives a CleaningProgressBar, which
 * must be set through setProgressBar before a hold begins. onHoldStarted records the start point
 * and starts scrubbing. onHold keeps the hold alive only while the finger keeps moving, and
 * onHoldFinished stops scrubbing. resetListener clears the bar and the started flag between uses.
 */
package com.meldelix.zooville.activities.touch;

import android.util.Log;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.touch.listener.BaseVilleTouchListener;
import com.meldelix.zooville.visual.minigames.CleaningProgressBar;

public class CleaningTouchListener extends BaseVilleTouchListener {
    private static final String TAG = CleaningTouchListener.class.getSimpleName();
    /**
     * Movement of at most 2 scene units on both axes between two onHold calls counts as standing
     * still.
     */
    private static final float STATIC_HOLD_AREA_THRESHOLD = 2.0f;
    /**
     * Milliseconds of standing still, measured from the last movement, after which onHold ends the
     * hold.
     */
    private static final long STATIC_HOLD_TIME_THRESHOLD = 500L;
    
    /**
     * Set when a hold starts and cleared by resetListener. onHoldFinished stops scrubbing only for
     * a hold that began since the last reset.
     */
    private boolean _firstHold;
    private float _lastX;
    private float _lastY;
    private long _lastMoveTime;
    
    private CleaningProgressBar _progressBar;
    
    public CleaningTouchListener(VilleController controller) {
        super(controller);
    }
    
    public CleaningProgressBar getProgressBar() {
        return _progressBar;
    }
    
    public void setProgressBar(CleaningProgressBar progressBar) {
        _progressBar = progressBar;
    }
    
    public void resetListener() {
        _progressBar = null;
        _firstHold = false;
    }
    
    @Override
    public boolean onHoldStarted(VisualData visual, VilleScene villeScene, float pSceneX, float pSceneY, int pPointerID) {
        boolean bStarted = true;
        _firstHold = true;
        _lastX = pSceneX;
        _lastY = pSceneY;
        // Zero makes the still time count from the start of the hold, so a finger that never moves
        // is dropped once holdMs passes 500.
        _lastMoveTime = 0;
        
        if (_progressBar == null) {
            Log.wtf(TAG, "onHoldStarted: Progress bar data is null!");
            // With no bar set the hold is refused, although _firstHold has already been set to
            // true.
            bStarted = false;
        } else {
            _progressBar.startScrubbing();
        }
        return bStarted;
    }

    @Override
    public boolean onHold(VisualData visual, VilleScene villeScene, long holdMs,
            float pSceneX, float pSceneY, int pPointerID) {
        // Distances are taken from the previous sample, not from the hold's start. A slow drift of
        // 2 units or less per event therefore still counts as standing still.
        float xDifference = Math.abs(pSceneX - _lastX);
        float yDifference = Math.abs(pSceneY - _lastY);
        
        if (xDifference > STATIC_HOLD_AREA_THRESHOLD || yDifference > STATIC_HOLD_AREA_THRESHOLD) {
            // Touch moved, reset movement timer and continue
            _lastMoveTime = holdMs;
        } else if (holdMs - _lastMoveTime > STATIC_HOLD_TIME_THRESHOLD) {
            // Touch hasn't moved in a while, stop.
            return false;
        }
        
        _lastX = pSceneX;
        _lastY = pSceneY;
        return true;
    }
    
    @Override
    public void onHoldFinished(VisualData visual, VilleScene villeScene, long holdMs,
            float pSceneX, float pSceneY, int pPointerID) {
        if (_firstHold) {
            if (_progressBar == null) {
                Log.wtf(TAG, "onHoldFinished: Progress bar data is null!");
            } else {
                _progressBar.stopScrubbing();
            }
        }
    }

}
