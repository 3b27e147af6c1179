/*
 * Animates a visual's altitude from one value to another over a duration, writing each
 * interpolated value through setAltitude. Constructors that take no easing rely on the
 * superclass's default.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.BaseSingleValueSpanModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public class AltitudeModifier extends BaseSingleValueSpanModifier<Visual<?>> {

	public AltitudeModifier(final float pDuration, final float pFromValueA, final float pToValueA, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromValueA, pToValueA, pEaseFunction);
	}

	public AltitudeModifier(final float pDuration, final float pFromValueA, final float pToValueA) {
		super(pDuration, pFromValueA, pToValueA);
	}

	/**
	 * Unlike the copy constructors of the other modifiers here, this one is public.
	 */
	public AltitudeModifier(final AltitudeModifier pAltitudeModifier) {
		super(pAltitudeModifier);
	}

	@Override
	protected void onSetInitialValue(final Visual<?> pVisual, final float pAltitude) {
		// The start altitude is set at once on initialisation, before any time has elapsed.
		pVisual.setAltitude(pAltitude);
	}

	@Override
	protected void onSetValue(final Visual<?> pVisual, final float pPercentageDone, final float pAltitude) {
		pVisual.setAltitude(pAltitude);
	}

	@Override
	public AltitudeModifier deepCopy() {
		return new AltitudeModifier(this);
	}
}
