/*
 * Adapts the engine's two-value span modifier to Visual targets. Every constructor hands its
 * arguments straight to the base class, which interpolates value A and value B together over the
 * duration. A concrete subclass decides what those two values mean for the visual.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.BaseDoubleValueSpanModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Spans two values over a duration on a Visual; subclasses apply them in onSetInitialValues and
 * onSetValues.
 */
public abstract class DoubleValueSpanVisualModifier extends BaseDoubleValueSpanModifier<Visual<?>> {
	public DoubleValueSpanVisualModifier(float pDuration, float pFromValueA, float pToValueA, float pFromValueB, float pToValueB) {
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB);
	}

	public DoubleValueSpanVisualModifier(float pDuration, float pFromValueA, float pToValueA, float pFromValueB, float pToValueB, IEaseFunction pEaseFunction) {
		// The ease function shapes the progress of both values in the same way.
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, pEaseFunction);
	}

	/**
	 * IModifierListener is used unqualified, as a member type inherited through the modifier base
	 * type.
	 */
	public DoubleValueSpanVisualModifier(float pDuration, float pFromValueA, float pToValueA, float pFromValueB, float pToValueB, IModifierListener<Visual<?>> pModifierListener) {
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, pModifierListener);
	}

	public DoubleValueSpanVisualModifier(float pDuration, float pFromValueA, float pToValueA, float pFromValueB, float pToValueB, IModifierListener<Visual<?>> pModifierListener, IEaseFunction pEaseFunction) {
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, pModifierListener, pEaseFunction);
	}

	/**
	 * Copy constructor for subclasses' deepCopy implementations.
	 */
	protected DoubleValueSpanVisualModifier(DoubleValueSpanVisualModifier pDoubleValueSpanVisualModifier) {
		super(pDoubleValueSpanVisualModifier);
	}
}
