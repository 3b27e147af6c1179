// Stand-in for the AndEngine 2D engine (org.andengine.*): changes nothing; only uses up its duration (a pause in a sequence).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration) { super(pDuration); }
	public DelayModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) { super(pDuration, pEntityModifierListener); }
	protected DelayModifier(final DelayModifier pDelayModifier) { super(pDelayModifier); }
	@Override public DelayModifier deepCopy() { return new DelayModifier(this); }

	@Override
	protected void onManagedInitialize(final IEntity pEntity) {
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
	}
}
