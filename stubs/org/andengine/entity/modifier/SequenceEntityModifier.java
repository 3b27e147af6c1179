// Stand-in for the AndEngine 2D engine (org.andengine.*): entity modifiers run one after the other.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.SequenceModifier;

/**
 * Entity-typed wrapper that passes its modifiers and listeners, including the sub-sequence
 * listener, straight to SequenceModifier.
 */
public class SequenceEntityModifier extends SequenceModifier<IEntity> implements IEntityModifier {
	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) throws IllegalArgumentException { super(pEntityModifiers); }

	public SequenceEntityModifier(final IEntityModifierListener pEntityModifierListener, final IEntityModifier... pEntityModifiers) throws IllegalArgumentException {
		super(pEntityModifierListener, pEntityModifiers);
	}

	public SequenceEntityModifier(final ISubSequenceModifierListener<IEntity> pSubSequenceModifierListener, final IEntityModifier... pEntityModifiers) throws IllegalArgumentException {
		super(pSubSequenceModifierListener, pEntityModifiers);
	}

	public SequenceEntityModifier(final ISubSequenceModifierListener<IEntity> pSubSequenceModifierListener, final IEntityModifierListener pEntityModifierListener, final IEntityModifier... pEntityModifiers) throws IllegalArgumentException {
		super(pSubSequenceModifierListener, pEntityModifierListener, pEntityModifiers);
	}

	protected SequenceEntityModifier(final SequenceEntityModifier pSequenceEntityModifier) throws DeepCopyNotSupportedException {
		super(pSequenceEntityModifier);
	}

	@Override public SequenceEntityModifier deepCopy() throws DeepCopyNotSupportedException { return new SequenceEntityModifier(this); }
}
