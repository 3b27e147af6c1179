// Stand-in for the AndEngine 2D engine (org.andengine.*): moves an entity along a cubic Bezier curve (points 1 to 4) at the eased fraction of the time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Each update sets the entity's position on the cubic Bezier curve of the four points, taken at
 * the eased time fraction t.
 */
public class CubicBezierMoveModifier extends DurationEntityModifier {
	private final float mX1, mY1, mX2, mY2, mX3, mY3, mX4, mY4;
	private final IEaseFunction mEaseFunction;

	public CubicBezierMoveModifier(final float pDuration, final float pX1, final float pY1, final float pX2, final float pY2, final float pX3, final float pY3, final float pX4, final float pY4, final IEaseFunction pEaseFunction) {
		this(pDuration, pX1, pY1, pX2, pY2, pX3, pY3, pX4, pY4, null, pEaseFunction);
	}

	public CubicBezierMoveModifier(final float pDuration, final float pX1, final float pY1, final float pX2, final float pY2, final float pX3, final float pY3, final float pX4, final float pY4, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pEntityModifierListener);
		this.mX1 = pX1;
		this.mY1 = pY1;
		this.mX2 = pX2;
		this.mY2 = pY2;
		this.mX3 = pX3;
		this.mY3 = pY3;
		this.mX4 = pX4;
		this.mY4 = pY4;
		this.mEaseFunction = (pEaseFunction != null) ? pEaseFunction : EaseLinear.getInstance();
	}

	protected CubicBezierMoveModifier(final CubicBezierMoveModifier pModifier) {
		this(pModifier.mDuration, pModifier.mX1, pModifier.mY1, pModifier.mX2, pModifier.mY2, pModifier.mX3, pModifier.mY3, pModifier.mX4, pModifier.mY4, pModifier.mEaseFunction);
	}

	@Override public CubicBezierMoveModifier deepCopy() { return new CubicBezierMoveModifier(this); }
	@Override protected void onManagedInitialize(final IEntity pEntity) { pEntity.setPosition(this.mX1, this.mY1); }

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		final float t = (this.mDuration <= 0) ? 1 : this.mEaseFunction.getPercentage(this.getSecondsElapsed(), this.mDuration);
		final float u = 1 - t;
		// These are the Bernstein weights. At t = 0.5 they are 0.125, 0.375, 0.375 and 0.125.
		final float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
		pEntity.setPosition(a * this.mX1 + b * this.mX2 + c * this.mX3 + d * this.mX4, a * this.mY1 + b * this.mY2 + c * this.mY3 + d * this.mY4);
	}
}
