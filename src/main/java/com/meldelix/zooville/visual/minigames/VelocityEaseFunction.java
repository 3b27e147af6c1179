/*
 * Eases a modifier at a constant speed from a starting progress, both given in percent.
 */
package com.meldelix.zooville.visual.minigames;

import org.andengine.util.modifier.ease.IEaseFunction;

public class VelocityEaseFunction implements IEaseFunction {

    private float _initialProgress;
    private float _velocity;

    public VelocityEaseFunction(float initialProgress, float velocity) {
        _initialProgress = initialProgress;
        _velocity = velocity;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        // The duration is ignored and the result is not clamped; initial 20 and velocity 10 give
        // 0.5 after 3 seconds.
        return (_velocity * pSecondsElapsed + _initialProgress) / 100f;
    }
}
