// Stand-in for the AndEngine 2D engine (org.andengine.*): repeats an entity modifier (forever unless a loop count is given).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.LoopModifier;

/**
 * Entity-typed wrapper; every constructor passes its modifier, loop count and listeners straight
 * to LoopModifier.
 */
public class LoopEntityModifier extends LoopModifier<IEntity> implements IEntityModifier {
	public LoopEntityModifier(final IEntityModifier pEntityModifier) { super(pEntityModifier); }
	public LoopEntityModifier(final IEntityModifier pEntityModifier, final int pLoopCount) { super(pEntityModifier, pLoopCount); }

	public LoopEntityModifier(final IEntityModifier pEntityModifier, final int pLoopCount, final IEntityModifierListener pEntityModifierListener) {
		super(pEntityModifier, pLoopCount, pEntityModifierListener);
	}

	public LoopEntityModifier(final IEntityModifier pEntityModifier, final int pLoopCount, final ILoopModifierListener<IEntity> pLoopModifierListener, final IEntityModifierListener pEntityModifierListener) {
		super(pEntityModifier, pLoopCount, pLoopModifierListener, pEntityModifierListener);
	}

	protected LoopEntityModifier(final LoopEntityModifier pLoopEntityModifier) throws DeepCopyNotSupportedException { super(pLoopEntityModifier); }
	@Override public LoopEntityModifier deepCopy() throws DeepCopyNotSupportedException { return new LoopEntityModifier(this); }
}
