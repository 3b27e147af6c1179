// Stand-in for the AndEngine 2D engine (org.andengine.*): eases an entity's x position (y is kept).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Eases only x. Each write reads the current y back through getY, so y changes made elsewhere
 * during the run are kept.
 */
public class MoveXModifier extends SingleValueSpanEntityModifier {
	public MoveXModifier(final float pDuration, final float pFromX, final float pToX) { this(pDuration, pFromX, pToX, null, EaseLinear.getInstance()); }

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromX, pToX, null, pEaseFunction);
	}

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEntityModifierListener pEntityModifierListener) {
		this(pDuration, pFromX, pToX, pEntityModifierListener, EaseLinear.getInstance());
	}

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromX, pToX, pEntityModifierListener, pEaseFunction);
	}

	protected MoveXModifier(final MoveXModifier pMoveXModifier) { super(pMoveXModifier); }
	@Override public MoveXModifier deepCopy() { return new MoveXModifier(this); }
	@Override protected void onSetInitialValue(final IEntity pEntity, final float pX) { pEntity.setPosition(pX, pEntity.getY()); }
	@Override protected void onSetValue(final IEntity pEntity, final float pPercentageDone, final float pX) { pEntity.setPosition(pX, pEntity.getY()); }
}
