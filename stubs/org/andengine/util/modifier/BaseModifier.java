// Stand-in for the AndEngine 2D engine (org.andengine.*): finished flag, auto-unregister flag and listeners.
package org.andengine.util.modifier;

import java.util.ArrayList;

public abstract class BaseModifier<T> implements IModifier<T> {
	protected boolean mFinished;
	private boolean mAutoUnregisterWhenFinished = true;
	private final ArrayList<IModifierListener<T>> mModifierListeners = new ArrayList<IModifierListener<T>>(2);

	public BaseModifier() {
	}

	public BaseModifier(final IModifierListener<T> pModifierListener) { this.addModifierListener(pModifierListener); }
	@Override public boolean isFinished() { return this.mFinished; }
	@Override public final boolean isAutoUnregisterWhenFinished() { return this.mAutoUnregisterWhenFinished; }

	@Override
	public final void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
		this.mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	@Override
	public void addModifierListener(final IModifierListener<T> pModifierListener) {
		if(pModifierListener != null) {
			this.mModifierListeners.add(pModifierListener);
		}
	}

	@Override
	public boolean removeModifierListener(final IModifierListener<T> pModifierListener) {
		return pModifierListener != null && this.mModifierListeners.remove(pModifierListener);
	}

	@Override
	public abstract IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	/** Tells every listener (a snapshot, so listeners may add or remove listeners) that this modifier started. */
	@SuppressWarnings("unchecked")
	protected void onModifierStarted(final T pItem) {
		// Listeners are told in the order they were added here; AndEngine walks its listener list
		// from the last added to the first.
		for(final Object listener : this.mModifierListeners.toArray()) {
			((IModifierListener<T>) listener).onModifierStarted(this, pItem);
		}
	}

	@SuppressWarnings("unchecked")
	protected void onModifierFinished(final T pItem) {
		for(final Object listener : this.mModifierListeners.toArray()) {
			((IModifierListener<T>) listener).onModifierFinished(this, pItem);
		}
	}

	protected static <T> void assertNoNullModifier(final IModifier<T>[] pModifiers) {
		if(pModifiers == null || pModifiers.length == 0) {
			throw new IllegalArgumentException("pModifiers must not be empty!");
		}
		for(final IModifier<T> modifier : pModifiers) {
			if(modifier == null) {
				throw new IllegalArgumentException("Illegal 'null' IModifier detected!");
			}
		}
	}
}
