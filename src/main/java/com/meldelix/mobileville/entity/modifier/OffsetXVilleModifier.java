/*
 * Animates only an entity's x offset from one value to another over a duration, shaped by an ease
 * function. Each write rereads the current y offset and passes it back, so y stays as it is, even
 * while an OffsetYVilleModifier changes it at the same time.
 */
package com.meldelix.mobileville.entity.modifier;

import com.meldelix.mobileville.entity.BaseEntity;

import org.andengine.util.modifier.BaseSingleValueSpanModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public class OffsetXVilleModifier extends BaseSingleValueSpanModifier<BaseEntity> {

    //===========================================================
    // Constructors
    //===========================================================

    public OffsetXVilleModifier(OffsetXVilleModifier pEntityModifier) {
        super(pEntityModifier);
    }

    public OffsetXVilleModifier(float pDuration, float pFromValue, float pToValue, IEaseFunction pEaseFunction) {
        super(pDuration, pFromValue, pToValue, pEaseFunction);
    }

    public OffsetXVilleModifier(float pDuration, float pFromValue, float pToValue, IModifier.IModifierListener<BaseEntity> pEntityModifierListener, IEaseFunction pEaseFunction) {
        super(pDuration, pFromValue, pToValue, pEntityModifierListener, pEaseFunction);
    }

    public OffsetXVilleModifier(float pDuration, float pFromValue, float pToValue, IModifier.IModifierListener<BaseEntity> pEntityModifierListener) {
        super(pDuration, pFromValue, pToValue, pEntityModifierListener);
    }

    public OffsetXVilleModifier(float pDuration, float pFromValue, float pToValue) {
        super(pDuration, pFromValue, pToValue);
    }

    //===========================================================
    // Calls
    //===========================================================

    @Override
    protected void onSetInitialValue(BaseEntity pEntity, float pXOffset) {
        // An entity at offset (3, 7) with a run from 0 to 8 starts at (0, 7); with a linear ease
        // it is at (4, 7) halfway through.
        pEntity.setOffset(pXOffset, pEntity.getOffsetY());
    }

    @Override
    protected void onSetValue(BaseEntity pEntity, float pPercentageDone, float pXOffset) {
        // Reading y on every step, not once at the start, keeps this axis from undoing y changes
        // made during the run.
        pEntity.setOffset(pXOffset, pEntity.getOffsetY());
    }

    @Override
    public OffsetXVilleModifier deepCopy() throws DeepCopyNotSupportedException {
        // Builds the copy through the copy constructor from this instance's duration, range and
        // ease.
        return new OffsetXVilleModifier(this);
    }
}
