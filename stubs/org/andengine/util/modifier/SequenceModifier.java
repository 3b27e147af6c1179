// Stand-in for the AndEngine 2D engine (org.andengine.*): runs its sub-modifiers one after the other;
// time left over when one finishes goes on to the next in the same update.
package org.andengine.util.modifier;

public class SequenceModifier<T> extends BaseModifier<T> implements IModifier.IModifierListener<T> {
	private ISubSequenceModifierListener<T> mSubSequenceModifierListener;
	private final IModifier<T>[] mSubSequenceModifiers;
	private int mCurrentSubSequenceModifierIndex;
	private float mSecondsElapsed;
	private final float mDuration;
	private boolean mStarted;

	public SequenceModifier(final IModifier<T>... pModifiers) throws IllegalArgumentException { this(null, null, pModifiers); }

	public SequenceModifier(final ISubSequenceModifierListener<T> pSubSequenceModifierListener, final IModifier<T>... pModifiers) throws IllegalArgumentException {
		this(pSubSequenceModifierListener, null, pModifiers);
	}

	public SequenceModifier(final IModifierListener<T> pModifierListener, final IModifier<T>... pModifiers) throws IllegalArgumentException {
		this(null, pModifierListener, pModifiers);
	}

	public SequenceModifier(final ISubSequenceModifierListener<T> pSubSequenceModifierListener, final IModifierListener<T> pModifierListener, final IModifier<T>... pModifiers) throws IllegalArgumentException {
		super(pModifierListener);
		BaseModifier.assertNoNullModifier(pModifiers);
		this.mSubSequenceModifierListener = pSubSequenceModifierListener;
		this.mSubSequenceModifiers = pModifiers;
		float duration = 0;
		for(final IModifier<T> modifier : pModifiers) {
			duration += modifier.getDuration();
		}
		this.mDuration = duration;
		pModifiers[0].addModifierListener(this);
	}

	/** Deep-copies every sub-modifier (listeners of the original are not copied). */
	@SuppressWarnings("unchecked")
	protected SequenceModifier(final SequenceModifier<T> pSequenceModifier) throws DeepCopyNotSupportedException {
		this.mDuration = pSequenceModifier.mDuration;
		final IModifier<T>[] source = pSequenceModifier.mSubSequenceModifiers;
		this.mSubSequenceModifiers = new IModifier[source.length];
		for(int i = 0; i < source.length; i++) {
			this.mSubSequenceModifiers[i] = source[i].deepCopy();
		}
		this.mSubSequenceModifiers[0].addModifierListener(this);
	}

	@Override public SequenceModifier<T> deepCopy() throws DeepCopyNotSupportedException { return new SequenceModifier<T>(this); }
	public ISubSequenceModifierListener<T> getSubSequenceModifierListener() { return this.mSubSequenceModifierListener; }

	public void setSubSequenceModifierListener(final ISubSequenceModifierListener<T> pSubSequenceModifierListener) {
		this.mSubSequenceModifierListener = pSubSequenceModifierListener;
	}

	public int getCurrentSubSequenceModifierIndex() { return this.mCurrentSubSequenceModifierIndex; }
	@Override public float getSecondsElapsed() { return this.mSecondsElapsed; }
	@Override public float getDuration() { return this.mDuration; }

	@Override
	public float onUpdate(final float pSecondsElapsed, final T pItem) {
		if(this.mFinished) {
			return 0;
		}
		float remaining = pSecondsElapsed;
		do {
			final IModifier<T> current = this.mSubSequenceModifiers[this.mCurrentSubSequenceModifierIndex];
			remaining -= current.onUpdate(remaining, pItem);
			if(!current.isFinished()) {
				break;
			}
		} while(!this.mFinished && remaining > 0);
		final float used = pSecondsElapsed - remaining;
		this.mSecondsElapsed += used;
		return used;
	}

	@Override
	public void reset() {
		if(this.mCurrentSubSequenceModifierIndex < this.mSubSequenceModifiers.length) {
			this.mSubSequenceModifiers[this.mCurrentSubSequenceModifierIndex].removeModifierListener(this);
		}
		this.mCurrentSubSequenceModifierIndex = 0;
		this.mFinished = false;
		this.mStarted = false;
		this.mSecondsElapsed = 0;
		for(final IModifier<T> modifier : this.mSubSequenceModifiers) {
			modifier.reset();
		}
		this.mSubSequenceModifiers[0].addModifierListener(this);
	}

	@Override
	public void onModifierStarted(final IModifier<T> pModifier, final T pItem) {
		if(!this.mStarted) {
			this.mStarted = true;
			this.onModifierStarted(pItem);
		}
		if(this.mSubSequenceModifierListener != null) {
			this.mSubSequenceModifierListener.onSubSequenceStarted(pModifier, pItem, this.mCurrentSubSequenceModifierIndex);
		}
	}

	@Override
	public void onModifierFinished(final IModifier<T> pModifier, final T pItem) {
		if(this.mSubSequenceModifierListener != null) {
			this.mSubSequenceModifierListener.onSubSequenceFinished(pModifier, pItem, this.mCurrentSubSequenceModifierIndex);
		}
		pModifier.removeModifierListener(this);
		this.mCurrentSubSequenceModifierIndex++;
		if(this.mCurrentSubSequenceModifierIndex < this.mSubSequenceModifiers.length) {
			this.mSubSequenceModifiers[this.mCurrentSubSequenceModifierIndex].addModifierListener(this);
		} else {
			this.mFinished = true;
			this.onModifierFinished(pItem);
		}
	}

	public interface ISubSequenceModifierListener<T> {
		public void onSubSequenceStarted(final IModifier<T> pModifier, final T pItem, final int pIndex);

		public void onSubSequenceFinished(final IModifier<T> pModifier, final T pItem, final int pIndex);
	}
}
