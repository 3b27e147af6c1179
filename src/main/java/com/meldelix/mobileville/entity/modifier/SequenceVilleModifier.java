/*
 * Typed form of AndEngine's SequenceModifier for BaseEntity, running its modifiers on an entity
 * one after another in argument order; every constructor forwards to the matching superclass
 * constructor.
 */
package com.meldelix.mobileville.entity.modifier;

import com.meldelix.mobileville.entity.BaseEntity;

import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.SequenceModifier;

public class SequenceVilleModifier extends SequenceModifier<BaseEntity> {

    public SequenceVilleModifier(IModifier<BaseEntity>... pModifiers) throws IllegalArgumentException {
        super(pModifiers);
    }

    public SequenceVilleModifier(IModifier.IModifierListener<BaseEntity> pEntityModifierListener, IModifier<BaseEntity>... pModifiers) {
        super(pEntityModifierListener, pModifiers);
    }

    /**
     * The sub-sequence listener is told as each modifier in the sequence starts and finishes,
     * while a modifier listener covers the sequence as a whole.
     */
    public SequenceVilleModifier(ISubSequenceModifierListener<BaseEntity> pSubSequenceEntityModifierListener, IModifier<BaseEntity>... pModifiers) {
        super(pSubSequenceEntityModifierListener, pModifiers);
    }

    public SequenceVilleModifier(ISubSequenceModifierListener<BaseEntity> pSubSequenceEntityModifierListener, IModifier.IModifierListener<BaseEntity> pEntityModifierListener, IModifier<BaseEntity>... pModifiers) {
        super(pSubSequenceEntityModifierListener, pEntityModifierListener, pModifiers);
    }

    /**
     * Copy constructor, forwarded unchanged to the superclass.
     */
    public SequenceVilleModifier(SequenceVilleModifier pSequenceModifier) {
        super(pSequenceModifier);
    }
}
