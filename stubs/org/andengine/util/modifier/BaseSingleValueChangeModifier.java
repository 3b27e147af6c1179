// Stand-in for the AndEngine 2D engine (org.andengine.*): changes one value by a total amount spread evenly over the duration.
package org.andengine.util.modifier;

public abstract class BaseSingleValueChangeModifier<T> extends BaseDurationModifier<T> {
	protected final float mValueChange;

	public BaseSingleValueChangeModifier(final float pDuration, final float pValueChange) { this(pDuration, pValueChange, null); }

	public BaseSingleValueChangeModifier(final float pDuration, final float pValueChange, final IModifierListener<T> pModifierListener) {
		super(pDuration, pModifierListener);
		this.mValueChange = pValueChange;
	}

	protected BaseSingleValueChangeModifier(final BaseSingleValueChangeModifier<T> pBaseSingleValueChangeModifier) {
		super(pBaseSingleValueChangeModifier);
		this.mValueChange = pBaseSingleValueChangeModifier.mValueChange;
	}

	protected abstract void onChangeValue(final float pSecondsElapsed, final T pItem, final float pValue);

	/** The part of a total change that pSecondsElapsed of this modifier's time stands for. */
	protected float getChangeFor(final float pSecondsElapsed, final float pTotalChange) {
		// A zero or negative duration applies the whole change at once in this stub; AndEngine
		// divides the change by the duration when the modifier is built.
		return (this.mDuration <= 0) ? pTotalChange : pTotalChange * pSecondsElapsed / this.mDuration;
	}

	@Override
	protected void onManagedInitialize(final T pItem) {
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		this.onChangeValue(pSecondsElapsed, pItem, this.getChangeFor(pSecondsElapsed, this.mValueChange));
	}
}
