// Stand-in for the AndEngine 2D engine (org.andengine.*): eases an entity's alpha from 1 to 0.
package org.andengine.entity.modifier;

import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * An AlphaModifier fixed to run alpha from 1 to 0; the ease function defaults to linear.
 */
public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(final float pDuration) { super(pDuration, 1, 0, null, EaseLinear.getInstance()); }
	public FadeOutModifier(final float pDuration, final IEaseFunction pEaseFunction) { super(pDuration, 1, 0, null, pEaseFunction); }

	public FadeOutModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, 1, 0, pEntityModifierListener, EaseLinear.getInstance());
	}

	public FadeOutModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, 1, 0, pEntityModifierListener, pEaseFunction);
	}

	protected FadeOutModifier(final FadeOutModifier pFadeOutModifier) { super(pFadeOutModifier); }
	@Override public FadeOutModifier deepCopy() { return new FadeOutModifier(this); }
}
