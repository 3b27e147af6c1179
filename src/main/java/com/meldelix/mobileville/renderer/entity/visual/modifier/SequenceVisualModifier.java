/*
 * Runs a list of Visual modifiers one after another by typing AndEngine's SequenceModifier to
 * Visual. Each constructor hands its listeners and modifiers straight to the parent, which does
 * the timing and moves on to the next modifier when one finishes. deepCopy goes through the copy
 * constructor, so a copy stays a SequenceVisualModifier.
 */
package com.meldelix.mobileville.renderer.entity.visual.modifier;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.SequenceModifier;

public class SequenceVisualModifier extends SequenceModifier<Visual<?>> {
    public SequenceVisualModifier(IModifier<Visual<?>>... pModifiers) throws IllegalArgumentException {
        super(pModifiers);
    }

    public SequenceVisualModifier(IModifierListener<Visual<?>> pModifierListener, IModifier<Visual<?>>... pModifiers) throws IllegalArgumentException {
        super(pModifierListener, pModifiers);
    }

    public SequenceVisualModifier(ISubSequenceModifierListener<Visual<?>> pSubSequenceModifierListener, IModifier<Visual<?>>... pModifiers) throws IllegalArgumentException {
        super(pSubSequenceModifierListener, pModifiers);
    }

    public SequenceVisualModifier(ISubSequenceModifierListener<Visual<?>> pSubSequenceModifierListener, IModifierListener<Visual<?>> pModifierListener, IModifier<Visual<?>>... pModifiers) throws IllegalArgumentException {
        super(pSubSequenceModifierListener, pModifierListener, pModifiers);
    }

    /**
     * The parent constructor does the actual copying of the child modifiers; this one only keeps
     * the Visual-typed class.
     */
    public SequenceVisualModifier(final SequenceVisualModifier pSequenceModifier) {
        super(pSequenceModifier);
    }

    @Override
    public SequenceModifier<Visual<?>> deepCopy() {
        // Overriding deepCopy means cloned sequences are created as this subclass rather than as a
        // plain SequenceModifier.
        return new SequenceVisualModifier(this);
    }
}
