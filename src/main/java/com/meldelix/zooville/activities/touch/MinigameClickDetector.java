/*
 * Replaces AndEngine's click detection for minigames so that a click fires on the touch-down
 * itself.
 */
package com.meldelix.zooville.activities.touch;

import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ClickDetector;

public class MinigameClickDetector extends ClickDetector {
    /**
     * Kept separately so the override can call the listener directly.
     */
    private final IClickDetectorListener mClickDetectorListener;

    public MinigameClickDetector(IClickDetectorListener pClickDetectorListener) {
        super(pClickDetectorListener);
        mClickDetectorListener = pClickDetectorListener;
    }
    
    public boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
        final float touchX = pSceneTouchEvent.getX();
        final float touchY = pSceneTouchEvent.getY();
        boolean touchProcessed = false;

        // A click is reported as soon as the touch goes down
        if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
            this.mClickDetectorListener.onClick(MinigameClickDetector.this, pSceneTouchEvent.getPointerID(), touchX, touchY);
            touchProcessed = true;
        }

        // Moves and releases return false and report nothing, so each touch yields at most one
        // click, from its ACTION_DOWN.
        return touchProcessed;
    }
}
