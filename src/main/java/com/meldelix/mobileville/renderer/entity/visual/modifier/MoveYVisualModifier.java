/*
 * Animates only a visual's Y offset over a duration. On each step the current X offset is read
 * back and passed through unchanged. Because of that, a separate X animation running at the same
 * time, for example in a ParallelVisualModifier, is not overwritten.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.BaseSingleValueSpanModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveYVisualModifier extends BaseSingleValueSpanModifier<Visual<?>> {
	public MoveYVisualModifier(float pDuration, float pFromY, float pToY) {
		// Defaults to no listener and linear easing.
		this(pDuration, pFromY, pToY, null, EaseLinear.getInstance());
	}

	public MoveYVisualModifier(float pDuration, float pFromY, float pToY, IEaseFunction pEaseFunction) {
		this(pDuration, pFromY, pToY, null, pEaseFunction);
	}

	public MoveYVisualModifier(float pDuration, float pFromY, float pToY, IModifierListener<Visual<?>> pVisualModifierListener) {
    	super(pDuration, pFromY, pToY, pVisualModifierListener, EaseLinear.getInstance());
	}

	public MoveYVisualModifier(float pDuration, float pFromY, float pToY, IModifierListener<Visual<?>> pVisualModifierListener, IEaseFunction pEaseFunction) {
		super(pDuration, pFromY, pToY, pVisualModifierListener, pEaseFunction);
	}

	protected MoveYVisualModifier(MoveYVisualModifier pMoveYModifier) {
		super(pMoveYModifier);
	}

	@Override
	public MoveYVisualModifier deepCopy() {
		return new MoveYVisualModifier(this);
	}

	@Override
	protected void onSetInitialValue(final Visual<?> pVisual, final float pY) {
		// Writing the current X offset back keeps setOffset's two-value form while leaving X as it
		// is.
		pVisual.setOffset(pVisual.getOffsetX(), pY);
	}

	@Override
	protected void onSetValue(final Visual<?> pVisual, final float pPercentageDone, final float pY) {
		pVisual.setOffset(pVisual.getOffsetX(), pY);
	}
}
