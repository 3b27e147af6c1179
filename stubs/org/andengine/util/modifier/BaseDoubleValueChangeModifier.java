// Stand-in for the AndEngine 2D engine (org.andengine.*): changes two values by total amounts spread evenly over the duration.
package org.andengine.util.modifier;

public abstract class BaseDoubleValueChangeModifier<T> extends BaseSingleValueChangeModifier<T> {
	protected final float mValueChangeB;

	public BaseDoubleValueChangeModifier(final float pDuration, final float pValueChangeA, final float pValueChangeB) {
		this(pDuration, pValueChangeA, pValueChangeB, null);
	}

	public BaseDoubleValueChangeModifier(final float pDuration, final float pValueChangeA, final float pValueChangeB, final IModifierListener<T> pModifierListener) {
		super(pDuration, pValueChangeA, pModifierListener);
		this.mValueChangeB = pValueChangeB;
	}

	protected BaseDoubleValueChangeModifier(final BaseDoubleValueChangeModifier<T> pBaseDoubleValueChangeModifier) {
		super(pBaseDoubleValueChangeModifier);
		this.mValueChangeB = pBaseDoubleValueChangeModifier.mValueChangeB;
	}

	protected abstract void onChangeValues(final float pSecondsElapsed, final T pItem, final float pValueA, final float pValueB);

	@Override
	protected void onChangeValue(final float pSecondsElapsed, final T pItem, final float pValueA) {
		this.onChangeValues(pSecondsElapsed, pItem, pValueA, this.getChangeFor(pSecondsElapsed, this.mValueChangeB));
	}
}
