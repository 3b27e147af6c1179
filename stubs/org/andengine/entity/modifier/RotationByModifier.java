// Stand-in for the AndEngine 2D engine (org.andengine.*): turns an entity by a number of degrees spread evenly over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationByModifier extends SingleValueChangeEntityModifier {
	public RotationByModifier(final float pDuration, final float pRotation) { this(pDuration, pRotation, null); }

	public RotationByModifier(final float pDuration, final float pRotation, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pRotation, pEntityModifierListener);
	}

	protected RotationByModifier(final RotationByModifier pRotationByModifier) { super(pRotationByModifier); }
	@Override public RotationByModifier deepCopy() { return new RotationByModifier(this); }

	@Override
	protected void onChangeValue(final float pSecondsElapsed, final IEntity pEntity, final float pRotation) {
		pEntity.setRotation(pEntity.getRotation() + pRotation);
	}
}
