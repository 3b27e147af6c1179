/*
 * Drives a Visual's offset as a duration modifier. On initialisation the offset is set to point 1,
 * and each update evaluates the cubic curve at the eased fraction of elapsed time over duration.
 * All eight coordinates and the ease function are fixed at construction, and deepCopy duplicates
 * them.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.BaseDurationModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Moves the visual's offset along the cubic Bezier curve from point 1 to point 4, with points 2
 * and 3 as control points.
 */
public class CubicBezierMoveVisualModifier extends BaseDurationModifier<Visual<?>> {
	private final float mX1, mY1, mX2, mY2, mX3, mY3, mX4, mY4;
	private final IEaseFunction mEaseFunction;

	public CubicBezierMoveVisualModifier(float pDuration, float pX1, float pY1, float pX2, float pY2, float pX3, float pY3, float pX4, float pY4, IEaseFunction pEaseFunction) {
		super(pDuration);
		this.mX1 = pX1;
		this.mY1 = pY1;
		this.mX2 = pX2;
		this.mY2 = pY2;
		this.mX3 = pX3;
		this.mY3 = pY3;
		this.mX4 = pX4;
		this.mY4 = pY4;
		// A null ease function means linear timing.
		this.mEaseFunction = pEaseFunction == null ? EaseLinear.getInstance() : pEaseFunction;
	}

	protected CubicBezierMoveVisualModifier(CubicBezierMoveVisualModifier pModifier) {
		super(pModifier);
		this.mX1 = pModifier.mX1;
		this.mY1 = pModifier.mY1;
		this.mX2 = pModifier.mX2;
		this.mY2 = pModifier.mY2;
		this.mX3 = pModifier.mX3;
		this.mY3 = pModifier.mY3;
		this.mX4 = pModifier.mX4;
		this.mY4 = pModifier.mY4;
		this.mEaseFunction = pModifier.mEaseFunction;
	}

	@Override
	public CubicBezierMoveVisualModifier deepCopy() {
		return new CubicBezierMoveVisualModifier(this);
	}

	@Override
	protected void onManagedInitialize(Visual<?> pVisual) {
		// Sets the start point right away, so the visual begins at point 1 before the first
		// update.
		pVisual.setOffset(this.mX1, this.mY1);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, Visual<?> pVisual) {
		// The fraction comes from total elapsed time, not from this frame's pSecondsElapsed.
		final float t = this.mEaseFunction.getPercentage(this.getSecondsElapsed(), this.getDuration());
		pVisual.setOffset(bezier(t, this.mX1, this.mX2, this.mX3, this.mX4), bezier(t, this.mY1, this.mY2, this.mY3, this.mY4));
	}

	/** Point at t (0..1) of the cubic Bezier through p1..p4. */
	static float bezier(float t, float p1, float p2, float p3, float p4) {
		final float u = 1 - t;
		// Bernstein form. Example: at t = 0.5 the weights are 1/8, 3/8, 3/8 and 1/8, so points 0,
		// 0, 10, 10 give 5.
		return u * u * u * p1 + 3 * u * u * t * p2 + 3 * u * t * t * p3 + t * t * t * p4;
	}
}
