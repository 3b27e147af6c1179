/*
 * Animates an entity's x and y offsets together by interpolating two values over one duration.
 * Value A drives the x offset and value B the y offset; the superclass computes both from their
 * from/to pairs and the ease function, and this class only writes them through setOffset, at the
 * start and on every step. With a linear ease, a 2-second run from (0, 0) to (10, -4) sets the
 * offset to (5, -2) after 1 second.
 */
package com.meldelix.mobileville.entity.modifier;

import com.meldelix.mobileville.entity.BaseEntity;

import org.andengine.util.modifier.BaseDoubleValueSpanModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public class OffsetVilleModifier extends BaseDoubleValueSpanModifier<BaseEntity> {

    //===========================================================
    // Constructors
    //===========================================================

    public OffsetVilleModifier(OffsetVilleModifier pEntityModifier) {
        super(pEntityModifier);
    }

    public OffsetVilleModifier(float pDuration, float pFromValueA, float pToValueA, float pFromValueB, float pToValueB, IEaseFunction pEaseFunction) {
        super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, pEaseFunction);
    }

    public OffsetVilleModifier(float pDuration, float pFromValueA, float pToValueA, float pFromValueB, float pToValueB, IModifier.IModifierListener<BaseEntity> pEntityModifierListener, IEaseFunction pEaseFunction) {
        super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, pEntityModifierListener, pEaseFunction);
    }

    public OffsetVilleModifier(float pDuration, float pFromValueA, float pToValueA, float pFromValueB, float pToValueB, IModifier.IModifierListener<BaseEntity> pEntityModifierListener) {
        super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, pEntityModifierListener);
    }

    public OffsetVilleModifier(float pDuration, float pFromValueA, float pToValueA, float pFromValueB, float pToValueB) {
        super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB);
    }

    //===========================================================
    // Calls
    //===========================================================

    @Override
    protected void onSetInitialValues(BaseEntity pEntity, float pXOffset, float pYOffset) {
        // The start values are written at once, so the entity jumps to (fromA, fromB) before the
        // first step.
        pEntity.setOffset(pXOffset, pYOffset);
    }

    @Override
    protected void onSetValues(BaseEntity pEntity, float pPercentageDone, float pXOffset, float pYOffset) {
        // Both axes are written on each step, so any other change to either offset is replaced
        // while this runs.
        pEntity.setOffset(pXOffset, pYOffset);
    }

    @Override
    public OffsetVilleModifier deepCopy() {
        // Builds the copy through the copy constructor, so duration, ranges and ease come from
        // this instance; unlike the single-axis versions it declares no exception.
        return new OffsetVilleModifier(this);
    }
}
