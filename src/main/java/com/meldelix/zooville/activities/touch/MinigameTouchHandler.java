/*
 * Sets up minigame input with only click and hold detection, using MinigameClickDetector for
 * clicks.
 */
package com.meldelix.zooville.activities.touch;

import com.meldelix.mobileville.renderer.touch.VilleTouchHandler;
import com.meldelix.mobileville.renderer.touch.detector.DetectorType;

import org.andengine.input.touch.detector.ContinuousHoldDetector;

public class MinigameTouchHandler extends VilleTouchHandler {
    
    public MinigameTouchHandler() {
        this._detectorTypes = new int[] {DetectorType.CLICK, DetectorType.HOLD};
        this._clickDetector = new MinigameClickDetector(this);
        // In AndEngine's ContinuousHoldDetector, these arguments make a hold trigger after 0 ms,
        // allow any movement distance and send updates every 0.1 seconds.
        this._holdDetector = new ContinuousHoldDetector(0, Float.MAX_VALUE, 0.1f, this);
    }

}
