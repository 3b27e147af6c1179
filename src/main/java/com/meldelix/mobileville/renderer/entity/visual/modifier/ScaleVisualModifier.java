/*
 * Animates a visual's X and Y scale over a duration through setScale. The visual's scale is what
 * MeshEntityVisual reads for scaled sizes, for the shadow's height fraction and for the enlarged
 * touch test. The overloads either take one from and to pair, applied to both axes, or separate
 * pairs ordered fromX, toX, fromY, toY.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ScaleVisualModifier extends DoubleValueSpanVisualModifier {
	public ScaleVisualModifier(float pDuration, float pFromScale, float pToScale) {
		// Passing null as the listener selects the uniform overload below, so both axes use the
		// same range. Example: (0.5, 1, 2) scales both axes from 1 to 2, reaching 1.5 at a quarter
		// second with linear easing.
		this(pDuration, pFromScale, pToScale, null, EaseLinear.getInstance());
	}

	public ScaleVisualModifier(float pDuration, float pFromScale, float pToScale, IEaseFunction pEaseFunction) {
		this(pDuration, pFromScale, pToScale, null, pEaseFunction);
	}

	public ScaleVisualModifier(float pDuration, float pFromScale, float pToScale, IModifierListener<Visual<?>> pVisualModifierListener) {
		// A uniform scale is expressed as identical X and Y ranges.
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pVisualModifierListener, EaseLinear.getInstance());
	}

	public ScaleVisualModifier(float pDuration, float pFromScale, float pToScale, IModifierListener<Visual<?>> pVisualModifierListener, IEaseFunction pEaseFunction) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pVisualModifierListener, pEaseFunction);
	}

	/**
	 * A per-axis version with no listener and linear easing.
	 */
	public ScaleVisualModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY) {
		this(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, null, EaseLinear.getInstance());
	}

	public ScaleVisualModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY, IEaseFunction pEaseFunction) {
		this(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, null, pEaseFunction);
	}

	public ScaleVisualModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY, IModifierListener<Visual<?>> pVisualModifierListener) {
		super(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, pVisualModifierListener, EaseLinear.getInstance());
	}

	public ScaleVisualModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY, IModifierListener<Visual<?>> pVisualModifierListener, IEaseFunction pEaseFunction) {
		super(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, pVisualModifierListener, pEaseFunction);
	}

	protected ScaleVisualModifier(ScaleVisualModifier pScaleModifier) {
		super(pScaleModifier);
	}

	@Override
	public ScaleVisualModifier deepCopy() {
		return new ScaleVisualModifier(this);
	}

	@Override
	protected void onSetInitialValues(final Visual<?> pVisual, final float pScaleA, final float pScaleB) {
		// The start scale is applied at once on initialisation, so the visual jumps to the from
		// values before any time elapses.
		pVisual.setScale(pScaleA, pScaleB);
	}

	@Override
	protected void onSetValues(final Visual<?> pVisual, final float pPercentageDone, final float pScaleA, final float pScaleB) {
		// Both axes are written on every step, replacing any scale set elsewhere while the
		// modifier runs.
		pVisual.setScale(pScaleA, pScaleB);
	}
}
