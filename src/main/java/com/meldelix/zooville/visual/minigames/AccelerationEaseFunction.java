/*
 * Eases along a constant-acceleration curve and ignores the modifier's duration. The curve is
 * computed on a 0 to 100 scale and then divided down to a fraction.
 */
package com.meldelix.zooville.visual.minigames;

import org.andengine.util.modifier.ease.IEaseFunction;

public class AccelerationEaseFunction implements IEaseFunction
{
	private float _length;
	private float _velocity;
	private float _acceleration;
	private float _initialProgress;
	
	// Progress follows (acceleration * time^2)/2 + velocity * time + initialProgress
	public AccelerationEaseFunction(float length, float velocity, float acceleration, float initialProgress) 
	{
		_length = length;
		_velocity = velocity;
		_acceleration = acceleration;
		_initialProgress = initialProgress;
	}
	
	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		// For example, acceleration 200, velocity 0 and initial 0 at 0.5 s give 25, which returns
		// 0.25.
		return ((_acceleration*pSecondsElapsed*pSecondsElapsed/2.0f + pSecondsElapsed * _velocity) + _initialProgress)/100.0f;
	}
}
