/*
 * Animates a visual's alpha between two values over a fixed duration, using the easing and timing
 * of AndEngine's single-value span modifier. Visuals that do not implement IAlphaVisual are left
 * unchanged, but the modifier still runs for its full duration.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.IAlphaVisual;
import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.BaseSingleValueSpanModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public class AlphaVisualModifier extends BaseSingleValueSpanModifier<Visual<?>> {
	public AlphaVisualModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		// Constructors that take no listener pass null, and those that take no easing use linear
		// interpolation.
		this(pDuration, pFromAlpha, pToAlpha, null, EaseLinear.getInstance());
	}

	public AlphaVisualModifier(float pDuration, float pFromAlpha, float pToAlpha, IEaseFunction pEaseFunction) {
		this(pDuration, pFromAlpha, pToAlpha, null, pEaseFunction);
	}

	public AlphaVisualModifier(float pDuration, float pFromAlpha, float pToAlpha, IModifierListener<Visual<?>> pVisualModifierListener) {
    	super(pDuration, pFromAlpha, pToAlpha, pVisualModifierListener, EaseLinear.getInstance());
	}

	public AlphaVisualModifier(float pDuration, float pFromAlpha, float pToAlpha, IModifierListener<Visual<?>> pVisualModifierListener, IEaseFunction pEaseFunction) {
		super(pDuration, pFromAlpha, pToAlpha, pVisualModifierListener, pEaseFunction);
	}

	protected AlphaVisualModifier(final AlphaVisualModifier pAlphaModifier) {
		super(pAlphaModifier);
	}

	@Override
	public AlphaVisualModifier deepCopy() {
		return new AlphaVisualModifier(this);
	}

	@Override
	protected void onSetInitialValue(final Visual<?> pVisual, final float pAlpha) {
		// The start value is applied on initialisation, so the visual jumps to pFromAlpha before
		// the first step.
		if (pVisual instanceof IAlphaVisual) {
			((IAlphaVisual) pVisual).setAlpha(pAlpha);
		}
	}

	@Override
	protected void onSetValue(final Visual<?> pVisual, final float pPercentageDone, final float pAlpha) {
		if (pVisual instanceof IAlphaVisual) {
			((IAlphaVisual) pVisual).setAlpha(pAlpha);
		}
	}
}
