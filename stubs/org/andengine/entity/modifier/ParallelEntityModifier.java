// Stand-in for the AndEngine 2D engine (org.andengine.*): entity modifiers run side by side.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ParallelModifier;

/**
 * Entity-typed wrapper that passes its listener and modifiers straight to ParallelModifier.
 */
public class ParallelEntityModifier extends ParallelModifier<IEntity> implements IEntityModifier {
	public ParallelEntityModifier(final IEntityModifier... pEntityModifiers) throws IllegalArgumentException { super(pEntityModifiers); }

	public ParallelEntityModifier(final IEntityModifierListener pEntityModifierListener, final IEntityModifier... pEntityModifiers) throws IllegalArgumentException {
		super(pEntityModifierListener, pEntityModifiers);
	}

	protected ParallelEntityModifier(final ParallelEntityModifier pParallelEntityModifier) throws DeepCopyNotSupportedException {
		super(pParallelEntityModifier);
	}

	@Override public ParallelEntityModifier deepCopy() throws DeepCopyNotSupportedException { return new ParallelEntityModifier(this); }
}
