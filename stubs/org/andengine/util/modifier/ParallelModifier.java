// Stand-in for the AndEngine 2D engine (org.andengine.*): runs its sub-modifiers side by side; it is
// finished when all of them are (its duration is the longest one's).
package org.andengine.util.modifier;

public class ParallelModifier<T> extends BaseModifier<T> implements IModifier.IModifierListener<T> {
	private final IModifier<T>[] mModifiers;
	private float mSecondsElapsed;
	private final float mDuration;
	private boolean mStarted;

	public ParallelModifier(final IModifier<T>... pModifiers) throws IllegalArgumentException { this(null, pModifiers); }

	public ParallelModifier(final IModifierListener<T> pModifierListener, final IModifier<T>... pModifiers) throws IllegalArgumentException {
		super(pModifierListener);
		BaseModifier.assertNoNullModifier(pModifiers);
		this.mModifiers = pModifiers;
		this.mDuration = ParallelModifier.maxDuration(pModifiers);
	}

	@SuppressWarnings("unchecked")
	protected ParallelModifier(final ParallelModifier<T> pParallelModifier) throws DeepCopyNotSupportedException {
		final IModifier<T>[] source = pParallelModifier.mModifiers;
		this.mModifiers = new IModifier[source.length];
		for(int i = 0; i < source.length; i++) {
			this.mModifiers[i] = source[i].deepCopy();
		}
		this.mDuration = pParallelModifier.mDuration;
	}

	private static <T> float maxDuration(final IModifier<T>[] pModifiers) {
		float max = 0;
		for(final IModifier<T> modifier : pModifiers) {
			max = Math.max(max, modifier.getDuration());
		}
		return max;
	}

	@Override public ParallelModifier<T> deepCopy() throws DeepCopyNotSupportedException { return new ParallelModifier<T>(this); }
	@Override public float getSecondsElapsed() { return this.mSecondsElapsed; }
	@Override public float getDuration() { return this.mDuration; }

	@Override
	public float onUpdate(final float pSecondsElapsed, final T pItem) {
		if(this.mFinished) {
			return 0;
		}
		if(!this.mStarted) {
			this.mStarted = true;
			this.onModifierStarted(pItem);
		}
		float used = 0;
		boolean allFinished = true;
		for(final IModifier<T> modifier : this.mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
			allFinished &= modifier.isFinished();
		}
		this.mSecondsElapsed += used;
		if(allFinished) {
			this.mFinished = true;
			this.onModifierFinished(pItem);
		}
		return used;
	}

	@Override
	public void reset() {
		this.mFinished = false;
		this.mStarted = false;
		this.mSecondsElapsed = 0;
		for(final IModifier<T> modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	public void onModifierStarted(final IModifier<T> pModifier, final T pItem) {
	}

	/**
	 * Empty in this stub, which never registers itself on its sub-modifiers and finishes once all
	 * of them report finished; AndEngine listens to its longest sub-modifier and finishes on that
	 * one's finish event.
	 */
	@Override
	public void onModifierFinished(final IModifier<T> pModifier, final T pItem) {
	}
}
