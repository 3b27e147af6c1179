/*
 * Moves a visual by interpolating its X and Y offsets together over a duration. The values are
 * written through setOffset, not as a world position. The arguments are ordered fromX, toX, fromY,
 * toY, not as start and end points. Example: (1, 0, 10, 0, 20) with linear easing gives an offset
 * of (5, 10) at half a second.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveVisualModifier extends DoubleValueSpanVisualModifier {
	public MoveVisualModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY) {
		// With null as the listener, this resolves to the overload that takes both a listener and
		// an easing.
		this(pDuration, pFromX, pToX, pFromY, pToY, null, EaseLinear.getInstance());
	}

	public MoveVisualModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEaseFunction pEaseFunction) {
		this(pDuration, pFromX, pToX, pFromY, pToY, null, pEaseFunction);
	}

	public MoveVisualModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IModifierListener<Visual<?>> pVisualModifierListener) {
		super(pDuration, pFromX, pToX, pFromY, pToY, pVisualModifierListener, EaseLinear.getInstance());
	}

	public MoveVisualModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IModifierListener<Visual<?>> pVisualModifierListener, IEaseFunction pEaseFunction) {
		super(pDuration, pFromX, pToX, pFromY, pToY, pVisualModifierListener, pEaseFunction);
	}

	protected MoveVisualModifier(MoveVisualModifier pMoveModifier) {
		super(pMoveModifier);
	}

	@Override
	public MoveVisualModifier deepCopy() {
		return new MoveVisualModifier(this);
	}

	@Override
	protected void onSetInitialValues(final Visual<?> pVisual, final float pX, final float pY) {
		// The start offset is applied immediately on initialisation.
		pVisual.setOffset(pX, pY);
	}

	@Override
	protected void onSetValues(final Visual<?> pVisual, final float pPercentageDone, final float pX, final float pY) {
		pVisual.setOffset(pX, pY);
	}
}
