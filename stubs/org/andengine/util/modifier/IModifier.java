// Stand-in for the AndEngine 2D engine (org.andengine.*): a time-driven change applied to an item.
package org.andengine.util.modifier;

import org.andengine.util.IMatcher;
import org.andengine.util.exception.AndEngineRuntimeException;

public interface IModifier<T> {
	public void reset();

	public boolean isFinished();

	public boolean isAutoUnregisterWhenFinished();

	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished);

	public IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	public float getSecondsElapsed();

	public float getDuration();

	/** Advances by up to pSecondsElapsed and returns the seconds actually used. */
	public float onUpdate(final float pSecondsElapsed, final T pItem);

	public void addModifierListener(final IModifierListener<T> pModifierListener);

	public boolean removeModifierListener(final IModifierListener<T> pModifierListener);

	public interface IModifierMatcher<T> extends IMatcher<IModifier<T>> {
	}

	public interface IModifierListener<T> {
		public void onModifierStarted(final IModifier<T> pModifier, final T pItem);

		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}

	public static class DeepCopyNotSupportedException extends AndEngineRuntimeException {
		private static final long serialVersionUID = -5838035434002587320L;

		public DeepCopyNotSupportedException() { super(); }
		public DeepCopyNotSupportedException(final String pMessage) { super(pMessage); }
	}
}
