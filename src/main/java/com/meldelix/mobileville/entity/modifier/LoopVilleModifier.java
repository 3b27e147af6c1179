/*
 * Typed form of AndEngine's LoopModifier for BaseEntity, repeating one wrapped modifier on an
 * entity. Each constructor hands its arguments straight to the matching superclass constructor, so
 * loop counts and listener callbacks behave exactly as in the library.
 */
package com.meldelix.mobileville.entity.modifier;

import com.meldelix.mobileville.entity.BaseEntity;

import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.LoopModifier;

public class LoopVilleModifier extends LoopModifier<BaseEntity> {

    /**
     * The loop listener is told as each pass starts and ends, while the modifier listener covers
     * the loop as a whole.
     */
    public LoopVilleModifier(IModifier<BaseEntity> pModifier, int pLoopCount, LoopModifier.ILoopModifierListener<BaseEntity> pLoopModifierListener, IModifier.IModifierListener<BaseEntity> pModifierListener) {
        super(pModifier, pLoopCount, pLoopModifierListener, pModifierListener);
    }

    public LoopVilleModifier(IModifier<BaseEntity> pModifier, int pLoopCount, LoopModifier.ILoopModifierListener<BaseEntity> pLoopModifierListener) {
        super(pModifier, pLoopCount, pLoopModifierListener);
    }

    public LoopVilleModifier(IModifier<BaseEntity> pModifier, int pLoopCount, IModifier.IModifierListener<BaseEntity> pModifierListener) {
        super(pModifier, pLoopCount, pModifierListener);
    }

    public LoopVilleModifier(IModifier<BaseEntity> pModifier, int pLoopCount) {
        super(pModifier, pLoopCount);
    }

    public LoopVilleModifier(IModifier<BaseEntity> pModifier) {
        super(pModifier);
    }

    /**
     * Copy constructor; it passes the superclass's DeepCopyNotSupportedException on to the caller.
     */
    public LoopVilleModifier(LoopVilleModifier pLoopModifier) throws DeepCopyNotSupportedException {
        super(pLoopModifier);
    }
}
