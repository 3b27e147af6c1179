// Stand-in for the AndEngine 2D engine (org.andengine.*): moves an entity by (x, y) spread evenly over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveByModifier extends DoubleValueChangeEntityModifier {
	public MoveByModifier(final float pDuration, final float pX, final float pY) { this(pDuration, pX, pY, null); }

	public MoveByModifier(final float pDuration, final float pX, final float pY, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pX, pY, pEntityModifierListener);
	}

	protected MoveByModifier(final MoveByModifier pMoveByModifier) { super(pMoveByModifier); }
	@Override public MoveByModifier deepCopy() { return new MoveByModifier(this); }

	@Override
	protected void onChangeValues(final float pSecondsElapsed, final IEntity pEntity, final float pX, final float pY) {
		pEntity.setPosition(pEntity.getX() + pX, pEntity.getY() + pY);
	}
}
