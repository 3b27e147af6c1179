/*
 * Animates a Visual's horizontal skew from a start value to an end value over a duration.
 * AndEngine's single-value span modifier tracks elapsed time and applies the ease function, and
 * this class only writes each resulting value through setSkewX. Constructors that take no ease
 * function use linear easing, and those that take no listener pass null.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.BaseSingleValueSpanModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public class SkewXVisualModifier extends BaseSingleValueSpanModifier<Visual<?>> {
    public SkewXVisualModifier(final float pDuration, final float pFromSkewX, final float pToSkewX) {
        this(pDuration, pFromSkewX, pToSkewX, null, EaseLinear.getInstance());
    }

    public SkewXVisualModifier(final float pDuration, final float pFromSkewX, final float pToSkewX, final IEaseFunction pEaseFunction) {
        this(pDuration, pFromSkewX, pToSkewX, null, pEaseFunction);
    }

    public SkewXVisualModifier(final float pDuration, final float pFromSkewX, final float pToSkewX, final IModifierListener<Visual<?>> pVisualModifierListener) {
        super(pDuration, pFromSkewX, pToSkewX, pVisualModifierListener, EaseLinear.getInstance());
    }

    public SkewXVisualModifier(final float pDuration, final float pFromSkewX, final float pToSkewX, final IModifierListener<Visual<?>> pVisualModifierListener, final IEaseFunction pEaseFunction) {
        super(pDuration, pFromSkewX, pToSkewX, pVisualModifierListener, pEaseFunction);
    }

    protected SkewXVisualModifier(final SkewXVisualModifier pSkewXModifier) {
        super(pSkewXModifier);
    }

    /**
     * Returns the concrete type, so code that clones a skew modifier gets a SkewXVisualModifier
     * back without a cast.
     */
    @Override
    public SkewXVisualModifier deepCopy() {
        return new SkewXVisualModifier(this);
    }

    /**
     * Called once with the from value when the modifier starts, so the Visual shows the starting
     * skew before the first eased update.
     */
    @Override
    protected void onSetInitialValue(final Visual<?> pVisual, final float pSkewX) {
        pVisual.setSkewX(pSkewX);
    }

    /**
     * pSkewX is already interpolated and eased by the parent, so pPercentageDone goes unused. With
     * linear easing from 0 to 10, the value at half the duration is 5.
     */
    @Override
    protected void onSetValue(final Visual<?> pVisual, final float pPercentageDone, final float pSkewX) {
        pVisual.setSkewX(pSkewX);
    }
}
