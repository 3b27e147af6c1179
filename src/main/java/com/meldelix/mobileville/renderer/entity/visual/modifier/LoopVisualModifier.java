/*
 * Repeats a wrapped visual modifier, delegating all timing and repetition to AndEngine's
 * LoopModifier. The overloads differ only in which listeners they attach: one listener per loop
 * iteration, one for the whole run, or both.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.LoopModifier;

public class LoopVisualModifier extends LoopModifier<Visual<?>> {
	public LoopVisualModifier(
			IModifier<Visual<?>> pModifier, 
			int pLoopCount, 
			ILoopModifierListener<Visual<?>> pLoopModifierListener, 
			IModifierListener<Visual<?>> pModifierListener) {
		super(pModifier, pLoopCount, pLoopModifierListener, pModifierListener);
	}
	
	public LoopVisualModifier(IModifier<Visual<?>> pModifier, int pLoopCount, ILoopModifierListener<Visual<?>> pLoopModifierListener) {
		super(pModifier, pLoopCount, pLoopModifierListener);
	}

	public LoopVisualModifier(IModifier<Visual<?>> pModifier, int pLoopCount, IModifierListener<Visual<?>> pModifierListener) {
		super(pModifier, pLoopCount, pModifierListener);
	}

	public LoopVisualModifier(IModifier<Visual<?>> pModifier, int pLoopCount) {
		super(pModifier, pLoopCount);
	}
	
	/**
	 * Without a count, the base class's default loop count applies.
	 */
	public LoopVisualModifier(final IModifier<Visual<?>> pModifier) {
		super(pModifier);
	}
	
	public LoopVisualModifier(final LoopVisualModifier pLoopModifier) throws DeepCopyNotSupportedException {
		super(pLoopModifier);
	}
	
	@Override
	public LoopModifier<Visual<?>> deepCopy() throws DeepCopyNotSupportedException {
		return new LoopVisualModifier(this);
	}
}
