// Stand-in for the AndEngine 2D engine (org.andengine.*): eases one value from a start to an end value.
package org.andengine.util.modifier;

import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class BaseSingleValueSpanModifier<T> extends BaseDurationModifier<T> {
	protected float mFromValue;
	protected float mValueSpan;
	protected final IEaseFunction mEaseFunction;

	public BaseSingleValueSpanModifier(final float pDuration, final float pFromValue, final float pToValue) {
		this(pDuration, pFromValue, pToValue, null, EaseLinear.getInstance());
	}

	public BaseSingleValueSpanModifier(final float pDuration, final float pFromValue, final float pToValue, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromValue, pToValue, null, pEaseFunction);
	}

	public BaseSingleValueSpanModifier(final float pDuration, final float pFromValue, final float pToValue, final IModifierListener<T> pModifierListener) {
		this(pDuration, pFromValue, pToValue, pModifierListener, EaseLinear.getInstance());
	}

	public BaseSingleValueSpanModifier(final float pDuration, final float pFromValue, final float pToValue, final IModifierListener<T> pModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pModifierListener);
		this.mFromValue = pFromValue;
		this.mValueSpan = pToValue - pFromValue;
		this.mEaseFunction = (pEaseFunction != null) ? pEaseFunction : EaseLinear.getInstance();
	}

	protected BaseSingleValueSpanModifier(final BaseSingleValueSpanModifier<T> pBaseSingleValueSpanModifier) {
		super(pBaseSingleValueSpanModifier);
		this.mFromValue = pBaseSingleValueSpanModifier.mFromValue;
		this.mValueSpan = pBaseSingleValueSpanModifier.mValueSpan;
		this.mEaseFunction = pBaseSingleValueSpanModifier.mEaseFunction;
	}

	public float getFromValue() { return this.mFromValue; }
	public float getToValue() { return this.mFromValue + this.mValueSpan; }

	protected abstract void onSetInitialValue(final T pItem, final float pValue);

	protected abstract void onSetValue(final T pItem, final float pPercentageDone, final float pValue);

	/** The eased percentage of the time passed; a zero duration counts as done. */
	protected float getPercentageDone() { return (this.mDuration <= 0) ? 1 : this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration); }
	@Override protected void onManagedInitialize(final T pItem) { this.onSetInitialValue(pItem, this.mFromValue); }

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		// This stub treats a zero or negative duration as fully done; AndEngine hands the elapsed
		// time and duration straight to the ease function with no such guard.
		final float percentageDone = this.getPercentageDone();
		this.onSetValue(pItem, percentageDone, this.mFromValue + percentageDone * this.mValueSpan);
	}

	public void reset(final float pDuration, final float pFromValue, final float pToValue) {
		super.reset();
		this.mDuration = pDuration;
		this.mFromValue = pFromValue;
		this.mValueSpan = pToValue - pFromValue;
	}
}
