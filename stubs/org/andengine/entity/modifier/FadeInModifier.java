// Stand-in for the AndEngine 2D engine (org.andengine.*): eases an entity's alpha from 0 to 1.
package org.andengine.entity.modifier;

import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * An AlphaModifier fixed to run alpha from 0 to 1; the ease function defaults to linear.
 */
public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(final float pDuration) { super(pDuration, 0, 1, null, EaseLinear.getInstance()); }
	public FadeInModifier(final float pDuration, final IEaseFunction pEaseFunction) { super(pDuration, 0, 1, null, pEaseFunction); }

	public FadeInModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, 0, 1, pEntityModifierListener, EaseLinear.getInstance());
	}

	public FadeInModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, 0, 1, pEntityModifierListener, pEaseFunction);
	}

	protected FadeInModifier(final FadeInModifier pFadeInModifier) { super(pFadeInModifier); }
	@Override public FadeInModifier deepCopy() { return new FadeInModifier(this); }
}
