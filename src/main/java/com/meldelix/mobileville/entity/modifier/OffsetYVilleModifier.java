/*
 * Animates only an entity's y offset from one value to another over a duration, shaped by an ease
 * function. Each write rereads the current x offset and passes it back, so x stays as it is, even
 * while an OffsetXVilleModifier changes it at the same time.
 */
package com.meldelix.mobileville.entity.modifier;

import com.meldelix.mobileville.entity.BaseEntity;

import org.andengine.util.modifier.BaseSingleValueSpanModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public class OffsetYVilleModifier extends BaseSingleValueSpanModifier<BaseEntity> {

    //===========================================================
    // Constructors
    //===========================================================

    public OffsetYVilleModifier(OffsetYVilleModifier pEntityModifier) {
        super(pEntityModifier);
    }

    public OffsetYVilleModifier(float pDuration, float pFromValue, float pToValue, IEaseFunction pEaseFunction) {
        super(pDuration, pFromValue, pToValue, pEaseFunction);
    }

    public OffsetYVilleModifier(float pDuration, float pFromValue, float pToValue, IModifier.IModifierListener<BaseEntity> pEntityModifierListener, IEaseFunction pEaseFunction) {
        super(pDuration, pFromValue, pToValue, pEntityModifierListener, pEaseFunction);
    }

    public OffsetYVilleModifier(float pDuration, float pFromValue, float pToValue, IModifier.IModifierListener<BaseEntity> pEntityModifierListener) {
        super(pDuration, pFromValue, pToValue, pEntityModifierListener);
    }

    public OffsetYVilleModifier(float pDuration, float pFromValue, float pToValue) {
        super(pDuration, pFromValue, pToValue);
    }

    //===========================================================
    // Calls
    //===========================================================

    @Override
    protected void onSetInitialValue(BaseEntity pEntity, float pYOffset) {
        // An entity at offset (3, 7) with a run from 0 to -6 starts at (3, 0); with a linear ease
        // it is at (3, -3) halfway through.
        pEntity.setOffset(pEntity.getOffsetX(), pYOffset);
    }

    @Override
    protected void onSetValue(BaseEntity pEntity, float pPercentageDone, float pYOffset) {
        // Reading x on every step, not once at the start, keeps this axis from undoing x changes
        // made during the run.
        pEntity.setOffset(pEntity.getOffsetX(), pYOffset);
    }

    @Override
    public OffsetYVilleModifier deepCopy() throws DeepCopyNotSupportedException {
        // Builds the copy through the copy constructor from this instance's duration, range and
        // ease.
        return new OffsetYVilleModifier(this);
    }
}
