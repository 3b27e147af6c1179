// Stand-in for the AndEngine 2D engine (org.andengine.*): base of the entity modifiers that run for a fixed time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseDurationModifier;

public abstract class DurationEntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	public DurationEntityModifier(final float pDuration) { super(pDuration); }
	public DurationEntityModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) { super(pDuration, pEntityModifierListener); }
	protected DurationEntityModifier(final DurationEntityModifier pDurationEntityModifier) { super(pDurationEntityModifier); }
}
