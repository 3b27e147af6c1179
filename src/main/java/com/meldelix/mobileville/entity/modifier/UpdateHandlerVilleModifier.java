/*
 * Lets an update handler run as a continuous entity modifier: each modifier tick is forwarded to
 * the handler's onUpdate(float), which subclasses implement along with reset, activate and
 * deactivate.
 */
package com.meldelix.mobileville.entity.modifier;

import com.meldelix.mobileville.entity.BaseEntity;

import org.andengine.engine.handler.IUpdateHandler;

public abstract class UpdateHandlerVilleModifier extends ContinuousVilleModifer implements IUpdateHandler {

    //===========================================================
    // Methods from UpdateHandler
    //===========================================================

    @Override
    public float onUpdate(float pSecondsElapsed, BaseEntity pEntity) {
        // The entity is not passed on; the whole elapsed time is reported as used.
        this.onUpdate(pSecondsElapsed);
        return pSecondsElapsed;
    }
}
