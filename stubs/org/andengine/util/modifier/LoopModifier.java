// Stand-in for the AndEngine 2D engine (org.andengine.*): repeats one modifier pLoopCount times
// (LOOP_CONTINUOUS = forever), resetting it after each pass.
package org.andengine.util.modifier;

public class LoopModifier<T> extends BaseModifier<T> implements IModifier.IModifierListener<T> {
	public static final int LOOP_CONTINUOUS = -1;

	private final IModifier<T> mModifier;
	private ILoopModifierListener<T> mLoopModifierListener;
	private final int mLoopCount;
	private int mLoop;
	private float mSecondsElapsed;
	private final float mDuration;
	private boolean mStarted;
	private boolean mModifierFinished;

	public LoopModifier(final IModifier<T> pModifier) { this(pModifier, LOOP_CONTINUOUS); }
	public LoopModifier(final IModifier<T> pModifier, final int pLoopCount) { this(pModifier, pLoopCount, null, (IModifierListener<T>) null); }

	public LoopModifier(final IModifier<T> pModifier, final int pLoopCount, final IModifierListener<T> pModifierListener) {
		this(pModifier, pLoopCount, null, pModifierListener);
	}

	public LoopModifier(final IModifier<T> pModifier, final int pLoopCount, final ILoopModifierListener<T> pLoopModifierListener) {
		this(pModifier, pLoopCount, pLoopModifierListener, (IModifierListener<T>) null);
	}

	public LoopModifier(final IModifier<T> pModifier, final int pLoopCount, final ILoopModifierListener<T> pLoopModifierListener, final IModifierListener<T> pModifierListener) {
		super(pModifierListener);
		if(pModifier == null) {
			throw new IllegalArgumentException("pModifier must not be null!");
		}
		this.mModifier = pModifier;
		this.mLoopCount = pLoopCount;
		this.mLoopModifierListener = pLoopModifierListener;
		this.mDuration = (pLoopCount == LOOP_CONTINUOUS) ? Float.POSITIVE_INFINITY : pModifier.getDuration() * pLoopCount;
		this.mModifier.addModifierListener(this);
	}

	protected LoopModifier(final LoopModifier<T> pLoopModifier) throws DeepCopyNotSupportedException {
		this(pLoopModifier.mModifier.deepCopy(), pLoopModifier.mLoopCount);
	}

	@Override public LoopModifier<T> deepCopy() throws DeepCopyNotSupportedException { return new LoopModifier<T>(this); }
	public ILoopModifierListener<T> getLoopModifierListener() { return this.mLoopModifierListener; }
	public void setLoopModifierListener(final ILoopModifierListener<T> pLoopModifierListener) { this.mLoopModifierListener = pLoopModifierListener; }
	public int getLoop() { return this.mLoop; }
	public int getLoopCount() { return this.mLoopCount; }
	@Override public float getSecondsElapsed() { return this.mSecondsElapsed; }
	@Override public float getDuration() { return this.mDuration; }

	@Override
	public float onUpdate(final float pSecondsElapsed, final T pItem) {
		if(this.mFinished) {
			return 0;
		}
		float remaining = pSecondsElapsed;
		do {
			final float used = this.mModifier.onUpdate(remaining, pItem);
			remaining -= used;
			if(!this.mModifierFinished) {
				break;
			}
			this.mModifierFinished = false;
			this.mLoop++;
			if(this.mLoopCount != LOOP_CONTINUOUS && this.mLoop >= this.mLoopCount) {
				this.mFinished = true;
				this.mSecondsElapsed += pSecondsElapsed - remaining;
				this.onModifierFinished(pItem);
				return pSecondsElapsed - remaining;
			}
			this.mModifier.reset();
			if(used <= 0) {
				break; // a zero-length pass: go on next update rather than spin
			}
		} while(remaining > 0);
		this.mSecondsElapsed += pSecondsElapsed - remaining;
		return pSecondsElapsed - remaining;
	}

	@Override
	public void reset() {
		this.mLoop = 0;
		this.mFinished = false;
		this.mStarted = false;
		this.mModifierFinished = false;
		this.mSecondsElapsed = 0;
		this.mModifier.reset();
	}

	@Override
	public void onModifierStarted(final IModifier<T> pModifier, final T pItem) {
		if(!this.mStarted) {
			this.mStarted = true;
			this.onModifierStarted(pItem);
		}
		if(this.mLoopModifierListener != null) {
			this.mLoopModifierListener.onLoopStarted(this, this.mLoop, this.mLoopCount);
		}
	}

	@Override
	public void onModifierFinished(final IModifier<T> pModifier, final T pItem) {
		if(this.mLoopModifierListener != null) {
			this.mLoopModifierListener.onLoopFinished(this, this.mLoop, this.mLoopCount);
		}
		this.mModifierFinished = true;
	}

	public interface ILoopModifierListener<T> {
		public void onLoopStarted(final LoopModifier<T> pLoopModifier, final int pLoop, final int pLoopCount);

		public void onLoopFinished(final LoopModifier<T> pLoopModifier, final int pLoop, final int pLoopCount);
	}
}
