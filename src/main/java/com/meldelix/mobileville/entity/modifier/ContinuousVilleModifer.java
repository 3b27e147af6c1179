/*
 * Base for entity modifiers with no fixed length: elapsed time and duration both report 0, copying
 * is refused, and subclasses supply activate and deactivate to switch their effect on and off.
 */
package com.meldelix.mobileville.entity.modifier;

import com.meldelix.mobileville.entity.BaseEntity;

import org.andengine.util.modifier.BaseModifier;
import org.andengine.util.modifier.IModifier;

public abstract class ContinuousVilleModifer extends BaseModifier<BaseEntity> {

    //===========================================================
    // Calls
    //===========================================================

    public abstract void activate();

    public abstract void deactivate();

    @Override
    public float getSecondsElapsed() {
        return 0;
    }

    @Override
    public float getDuration() {
        return 0;
    }

    @Override
    public ContinuousVilleModifer deepCopy() throws DeepCopyNotSupportedException {
        // Copies are refused for this class and for every subclass that does not override
        // deepCopy.
        throw new IModifier.DeepCopyNotSupportedException();
    }
}
