// Stand-in for the AndEngine 2D engine (org.andengine.*): eases an entity's alpha.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Writes the eased alpha through setAlpha at start and on each update; constructors given no ease
 * function use linear easing.
 */
public class AlphaModifier extends SingleValueSpanEntityModifier {
	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		this(pDuration, pFromAlpha, pToAlpha, null, EaseLinear.getInstance());
	}

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromAlpha, pToAlpha, null, pEaseFunction);
	}

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifierListener pEntityModifierListener) {
		this(pDuration, pFromAlpha, pToAlpha, pEntityModifierListener, EaseLinear.getInstance());
	}

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromAlpha, pToAlpha, pEntityModifierListener, pEaseFunction);
	}

	protected AlphaModifier(final AlphaModifier pAlphaModifier) { super(pAlphaModifier); }
	@Override public AlphaModifier deepCopy() { return new AlphaModifier(this); }
	@Override protected void onSetInitialValue(final IEntity pEntity, final float pAlpha) { pEntity.setAlpha(pAlpha); }
	@Override protected void onSetValue(final IEntity pEntity, final float pPercentageDone, final float pAlpha) { pEntity.setAlpha(pAlpha); }
}
