/*
 * Waits for a set duration without touching the visual. Both hooks are empty, so only the base
 * class's timing and listener notification take effect, which makes it usable as a pause between
 * steps of a composed modifier.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.BaseDurationModifier;
import org.andengine.util.modifier.IModifier;

public class DelayVisualModifier extends BaseDurationModifier<Visual<? >> {
	public DelayVisualModifier(DelayVisualModifier pBaseModifier) {
		super(pBaseModifier);
	}

	public DelayVisualModifier(float pDuration, IModifierListener<Visual<? >> pModifierListener) {
		super(pDuration, pModifierListener);
	}

	public DelayVisualModifier(float pDuration) {
		super(pDuration);
	}

	@Override
	protected void onManagedInitialize(Visual<? > pVisual) {
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, Visual<? > pVisual) {
	}


	@Override
	public IModifier<Visual<? >> deepCopy() throws DeepCopyNotSupportedException {
		// Copies the duration and listener through the base copy constructor.
		return new DelayVisualModifier(this);
	}
}
