/*
 * Runs several visual modifiers at the same time on one visual, delegating all scheduling to
 * AndEngine's ParallelModifier. This class only fixes the target type to Visual and returns its
 * own type from deepCopy.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ParallelModifier;

public class ParallelVisualModifier extends ParallelModifier<Visual<?>> {
	public ParallelVisualModifier(IModifier<Visual<?>> ... pVisualModifiers) throws IllegalArgumentException {
		super(pVisualModifiers);
	}

	/**
	 * The optional listener is attached to the combined modifier, not to each child.
	 */
	public ParallelVisualModifier(IModifierListener<Visual<?>> pVisualModifierListener, IModifier<Visual<?>> ... pVisualModifiers) throws IllegalArgumentException {
		super(pVisualModifierListener, pVisualModifiers);
	}

	protected ParallelVisualModifier(final ParallelVisualModifier pParallelShapeModifier) throws DeepCopyNotSupportedException {
		super(pParallelShapeModifier);
	}

	@Override
	public ParallelVisualModifier deepCopy() throws DeepCopyNotSupportedException {
		return new ParallelVisualModifier(this);
	}
}
